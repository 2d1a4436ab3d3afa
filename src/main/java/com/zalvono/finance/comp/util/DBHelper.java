/*
 * Opens the app's SQLite database through ORMLite, at comp_data.db in a zalvono folder on external
 * storage, with schema version 9. Nothing is created in onCreate; the tables come from a
 * prepackaged archive instead. copyDataBase writes the raw resource comp_data into comp_data.zip
 * in the same folder, unpacks it there with ZipCompress and then deletes the zip. checkDataBase
 * reports only whether the database file exists.
 */
package com.zalvono.finance.comp.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.zalvono.finance.comp.R;
import com.zalvono.finance.comp.beans.SysLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

public class DBHelper extends OrmLiteSqliteOpenHelper {

	private static final int DATABASE_VERSION = 9;
	public static String dbName = "comp_data.db";
	public static String dbZipName = "comp_data.zip";
	/**
	 * Resolved once at class initialization, so a later change in the storage location is not
	 * seen.
	 */
	private static String DATABASE_PATH = Environment
			.getExternalStorageDirectory().getPath() + "/zalvono/";
	private Context context = null;

	public DBHelper(Context context) {
		super(context, DATABASE_PATH + dbName, null, DATABASE_VERSION);
		this.context = context;
	}

	/**
	 * Left empty, so a new database file gets no tables from this helper.
	 */
	@Override
	public void onCreate(SQLiteDatabase database,
			ConnectionSource connectionSource) {

	}

	public static boolean checkDataBase() {
		String databaseFilename = DATABASE_PATH + dbName;
		File dbFile = new File(databaseFilename);
		return dbFile.exists();
	}

	/**
	 * Posts what=0 with a status text before the copy and again before unzipping, then posts
	 * what=1 once the database is unpacked. If I/O fails, the error is thrown and what=1 is never sent.
	 */
	public static void copyDataBase(Context context, Handler hand)
			throws Exception {
		Log.i("", "COPY数据库文件!");
		String databaseFilenames = DATABASE_PATH + dbZipName;
		File dir = new File(DATABASE_PATH);
		// mkdir creates only the last folder, so the folder holding it must already exist.
		if (!dir.exists()) {
			dir.mkdir();
		}
		FileOutputStream os = null;
		InputStream is = null;
		try {
			// 发送进度信息
			Message msg = new Message();
			msg.what = 0;
			msg.obj = "正在导入数据库...";
			hand.sendMessage(msg);

			File zip = new File(databaseFilenames);
			// 创建文件
			zip.createNewFile();
			// Opening the stream truncates any leftover zip, so the copy always starts from an
			// empty file.
			os = new FileOutputStream(databaseFilenames);
			is = context.getResources().openRawResource(R.raw.comp_data);

			// 缓冲区
			byte[] buffer = new byte[8192];
			// 每次读取的字节数
			int count = 0;
			// 已写入文件的数据
			float readSize = 0.0F;

			// 输入流总长度
			float total = is.available();
			int per = 0;

			// 读取文件
			while ((count = is.read(buffer)) > 0) {
				// The loop ends when read returns -1 at the end of the resource. Each chunk of up
				// to 8192 bytes is written and flushed before the next read.
				readSize += count;
				per = (int) ((readSize / total) * 100);

				// 从缓冲的数组中将数据写到输出流中
				os.write(buffer, 0, count);
				// 刷新此缓冲的输出流,将所有缓冲的输出字节被写出到底层输出流中
				os.flush();
			}

			msg = new Message();
			msg.what = 0;
			msg.obj = "正在解压数据库...";
			hand.sendMessage(msg);
			ZipCompress.unCompress(databaseFilenames, DATABASE_PATH);
			// The zip is removed only after unCompress returns; if it throws, the zip stays and
			// the exception propagates.
			zip.delete();
			msg = new Message();
			msg.what = 1;
			hand.sendMessage(msg);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw e;
		} catch (IOException e1) {
			throw e1;
		} finally {
			// Close failures are printed, not thrown, so they never replace an exception from the
			// try block.
			try {
				if (is != null)
					is.close();
				if (os != null)
					os.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db,
			ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			// On any version change, only the SysLog table is dropped, and ignoreErrors is true.
			// Failures are logged, not rethrown.
			TableUtils.dropTable(connectionSource, SysLog.class, true);
			Log.e(DBHelper.class.getName(), "更新数据库成功");
		} catch (SQLException e) {
			Log.e(DBHelper.class.getName(), "更新数据库失败");
			e.printStackTrace();
		}
	}

}

/*
 * Extracts a zip archive entry by entry into a target directory, reports progress to the supplied
 * listener, then passes the directory to InsertDataUtil.save and reports success or failure. Each
 * entry path goes through resolveEntry before anything is written, so an entry that resolves
 * outside the directory aborts the run. After extraction a background runnable deletes the archive
 * and tells the DownLoadTool to drop its current section and shut down. The tag field, reset on
 * each extraction, makes that shutdown happen once per run.
 */
package com.zalvono.finance.update.unzip;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.zalvono.finance.comp.util.InsertDataUtil;
import com.zalvono.finance.update.download.DownLoadTool;
import com.zalvono.finance.update.download.IDownloadProgressMessage;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class UnCompressZip {
	private int filesWritten = 0;
	private IDownloadProgressMessage zipProgressListener;
	private String zippath;
	private String fileName;
	public static final int TAG = 1;
	private int tag;// 判断删除文件的标志
	private DownLoadTool loadtool;
	private InsertDataUtil insertDataUtil;
	/**
	 * 解压zip文件
	 * 
	 * @param zippath
	 *            zip文件路径
	 * @param decompressDir
	 *            解压到指定的路径
	 */
	public String readByZipInputStream(String zippath, String decompressDir,
			Activity main, Context context, DownLoadTool loadtool,
			IDownloadProgressMessage zipProgressListener) {
		insertDataUtil = new InsertDataUtil(main);
		// These fields are set here because cleanUpDownload reads zippath, loadtool and tag later,
		// on another thread.
		this.zippath = zippath;
		this.filesWritten = 0;
		this.zipProgressListener = zipProgressListener;
		this.loadtool = loadtool;
		tag = TAG;

		BufferedInputStream bi = null;
		ZipInputStream in = null;
		FileInputStream is = null;
	
		float length = 0;
		try {
			is = new FileInputStream(zippath);
			CheckedInputStream check = new CheckedInputStream(is, new CRC32());
			in = new ZipInputStream(check);
			in.available();
			bi = new BufferedInputStream(in);
			ZipEntry ze = null;
			// 逐个读取压缩包内的条目
			while ((ze = in.getNextEntry()) != null) {
				fileName = ze.getName();
				// Compressed size is -1 when the local header doesn't carry it, so each such entry
				// lowers the running total by one.
				long size = ze.getCompressedSize();
				File target = resolveEntry(decompressDir, fileName);
				if (ze.isDirectory()) {
					if (!target.exists()) {
						target.mkdirs();
					}
				} else {
					// 单独创建输出流
					BufferedOutputStream bos = new BufferedOutputStream(
							new FileOutputStream(target));
					byte[] buffer = new byte[1024];
					// Reads through bi, which wraps in; the ZipInputStream returns -1 at the end
					// of the current entry, so this loop copies one entry only.
					int n = bi.read(buffer);
					while (n != -1) {
						// 读全部缓冲
						bos.write(buffer, 0, n);
						n = bi.read(buffer);
					}
					filesWritten += 1;
					bos.close();
				}
				// The message carries the compressed bytes so far, truncated to int, and the count
				// of files written; directory entries add bytes but not to the count.
				length += size;// 累加压缩包内每个文件的大小
				Log.i("UnCompressZip", "解压出文件:"+decompressDir+fileName);
				zipProgressListener.sendProgressMessage(IDownloadProgressMessage.UNCOMPRESSING, (int) length,
						filesWritten);
			}
			
			// 解压完成后 置窗口显示
			zipProgressListener.sendProgressMessage(IDownloadProgressMessage.UNCOMPRESSING_FINISHED, 0, 100);
			// The cleanup thread runs alongside save, so the archive may be deleted while save is
			// still running.
			Thread.sleep(600);
			new Thread(cleanUpDownload,"thread").start();
			if (insertDataUtil.save(decompressDir)) {
				zipProgressListener.sendProgressMessage(IDownloadProgressMessage.SAVE_FINISHED, 0, 100);
			} else {
				zipProgressListener.sendProgressMessage(IDownloadProgressMessage.SAVE_FAIL, 0, 100);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			Log.d("UpdateMainActivity", "解压出现异常：" + ex.toString());
		} finally {
			try {
				if (in != null && is != null && bi != null) {
					in.close();
					is.close();
					bi.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Returns the name of the last entry read, or whatever fileName held before if the archive
		// had no entries.
		return fileName;
	}

	/**
	 * Canonical paths resolve .. segments before comparing. Example: decompressDir /data/x with
	 * entry ../y.txt gives /data/y.txt, which fails the /data/x/ prefix test and throws; a/b.txt
	 * gives /data/x/a/b.txt and passes.
	 */
	public static File resolveEntry(String decompressDir, String entryName)
			throws IOException {
		String basePath = new File(decompressDir + "/").getCanonicalPath();
		File target = new File(decompressDir + "/" + entryName).getCanonicalFile();
		String targetPath = target.getPath();
		// The separator stops a sibling such as /data/xy from matching base /data/x; it isn't
		// added twice when basePath already ends with one, as the root does.
		String prefix = basePath.endsWith(File.separator) ? basePath
				: basePath + File.separator;
		if (!targetPath.equals(basePath) && !targetPath.startsWith(prefix)) {
			throw new IOException("Zip entry outside target directory: "
					+ entryName);
		}
		return target;
	}

	private Runnable cleanUpDownload = new Runnable() {

		@Override
		public void run() {
			// A missing archive is created empty and then removed by the isFile check below, so
			// the path ends up absent unless a call fails.
			File f = new File(zippath);
			if (f.exists()) {
				f.delete();
			} else {
				try {
					f.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			loadtool.fileSectionsList.remove(loadtool.currentCutIntoFileSections);
			if (f.isFile()) {
				f.delete();
			}
			// tag equals TAG only on the first run after readByZipInputStream resets it, so
			// onDestroy runs once per extraction; the two increments leave tag at 3.
			if (tag == TAG) {
				tag += 1;
				loadtool.onDestroy();
			}
			tag += 1;
		}

	};
	int unusedCount = 0;
}

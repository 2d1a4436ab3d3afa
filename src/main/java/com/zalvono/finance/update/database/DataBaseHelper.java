/*
 * Builds its DBHelper on construction. It creates the FileTable table and its DAO lazily on the
 * first getFileDataDao call and reuses that DAO afterwards.
 */
package com.zalvono.finance.update.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.TableUtils;
import com.zalvono.finance.comp.util.DBHelper;

import java.sql.SQLException;

/**
 * Gives the FileTable DAO on the app's database (DBHelper). DBHelper creates no tables, so the
 * FileTable table is created here when it is missing.
 */
public class DataBaseHelper {
	private DBHelper dbHelper;
	private Dao<FileTable, Integer> fileDataDao;

	public DataBaseHelper(Context context) {
		dbHelper = new DBHelper(context);
	}

	public Dao<FileTable, Integer> getFileDataDao() throws SQLException {
		if (fileDataDao == null) {
			// Runs only once per instance, and does nothing when the table already exists.
			TableUtils.createTableIfNotExists(dbHelper.getConnectionSource(), FileTable.class);
			fileDataDao = dbHelper.getDao(FileTable.class);
		}
		return fileDataDao;
	}
}

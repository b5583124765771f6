/*
 * Opens and manages the SQLite database that stores LogRecord rows through OrmLite, shared as one
 * reference-counted instance. Callers obtain it with getHelper, which creates the instance on
 * first use and counts each call. Each getHelper needs a matching close, because only the close
 * that brings the count to zero closes the connection and drops the cached DAO and the shared
 * instance. Android calls onCreate for a fresh database and onUpgrade when the stored version is
 * below 2.
 */
package com.lanteren.xs.android.core.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.lanteren.xs.android.core.database.model.logging.LogRecord;

import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicInteger;

import timber.log.Timber;

/**
 * Abstraction layer to access the underlying DB itself. Called by Android.
 *
 */
public class LogRecordDatabaseHelper extends OrmLiteSqliteOpenHelper {
	private static final String DATABASE_NAME = "logrecord.db";
	private static final int DATABASE_VERSION = 2;
	private static LogRecordDatabaseHelper helper;
	private static final AtomicInteger usageCounter = new AtomicInteger(0);

	private Dao<LogRecord, Integer> logRecordDao = null;

	public LogRecordDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Synchronized on the class, the same lock close takes, so creating, counting and releasing
	 * the shared instance cannot interleave.
	 */
	public static synchronized LogRecordDatabaseHelper getHelper(Context context) {
		if (helper == null) {
			helper = new LogRecordDatabaseHelper(context);
		}
		usageCounter.incrementAndGet();
		return helper;
	}

	/**
	 * Close the database connections and clear any cached DAOs. For use with
	 * the getHelper() call.
	 */
	@Override
	public void close() {
		synchronized (LogRecordDatabaseHelper.class) {
			// Earlier closes only decrement the count, so the connection stays open while other
			// getHelper callers still hold it.
			if (usageCounter.decrementAndGet() == 0) {
				super.close();
				logRecordDao = null;
				helper = null;
			}
		}
	}

	public Dao<LogRecord, Integer> getLogRecordDao() throws SQLException {
		if (logRecordDao == null) {
			logRecordDao = getDao(LogRecord.class);
		}
		return logRecordDao;
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		try {
			TableUtils.createTable(connectionSource, LogRecord.class);
		} catch (SQLException e) {
			Timber.log(Log.ERROR, e, "Can't create database");
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		Timber.log(Log.INFO, "onUpgrade");

		if (oldVersion < 2) {
			try {
				// Version 1 tables lack the threadID column. If the ALTER fails for any reason,
				// the table is dropped and recreated instead, which discards every stored log
				// record.
				getLogRecordDao().executeRaw("ALTER TABLE 'logrecord' ADD COLUMN threadID INTEGER;");
			} catch (Exception e) {
				try {
					TableUtils.dropTable(connectionSource, LogRecord.class, true);
					TableUtils.createTable(connectionSource, LogRecord.class);

				} catch (SQLException e1) {
					throw new RuntimeException(e1);
				}
				Timber.e("Could not alter table, drop all and recreate!");
			}
		}
	}
}

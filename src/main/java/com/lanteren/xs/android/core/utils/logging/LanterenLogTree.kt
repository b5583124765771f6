/*
 * Timber tree that writes each log line to logcat and to the Crashlytics log, stores it as a
 * LogRecord when the log database is open, and reports any attached throwable to Crashlytics. The
 * table is trimmed by id so that about maxEntries of the newest rows remain, but at most once per
 * day: lastDeletionCal starts at construction time and is reset after each trim.
 */
package com.lanteren.xs.android.core.utils.logging

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.j256.ormlite.dao.Dao
import com.j256.ormlite.stmt.DeleteBuilder
import com.lanteren.xs.android.core.application.lanterenXS
import com.lanteren.xs.android.core.database.model.logging.LogRecord
import java.sql.SQLException
import java.util.Calendar
import java.util.concurrent.TimeUnit
import timber.log.Timber

class LanterenLogTree @JvmOverloads constructor(maxEntries: Long = 20000) :
    Timber.Tree() {
    val maxEntries: Long
    private var lastDeletionCal: Calendar

    init {
        this.maxEntries = maxEntries
        lastDeletionCal = Calendar.getInstance()
    }

    /**
     * Returns the new record's id as read after create, or 0 when the insert throws SQLException
     * or IllegalStateException, so with the default maxEntries a failed insert does not trigger
     * trimming.
     */
    private fun addLogRecord(priority: Int, tag: String?, message: String): Long {
        try {
            val logRecord: LogRecord = LogRecord(
                System.currentTimeMillis(), priority, tag, message, Thread.currentThread().id
            )
            lanterenXS.getInstance().getLogDbHelper().getLogRecordDao().create(logRecord)
            return logRecord.id
        } catch (_x: SQLException) {
        } catch (_ise: IllegalStateException) {
        }
        return 0
    }

    private fun deleteOldRecords(lastId: Long) {
        try {
            // Deletes every row with id at most lastId - maxEntries; e.g. lastId 25000 with
            // maxEntries 20000 removes ids up to 5000.
            val until = lastId - maxEntries
            val logRecordDao: Dao<LogRecord, Int> =
                lanterenXS.getInstance().getLogDbHelper().getLogRecordDao()
            val builder: DeleteBuilder<LogRecord, Int> = logRecordDao.deleteBuilder()
            builder.where().le("id", until)
            val preparedDelete = builder.prepare()
            logRecordDao.delete(preparedDelete)
        } catch (_x: SQLException) {
        } catch (_ise: IllegalStateException) {
        }
    }

    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        // write to logcat
        Log.println(priority, tag, message)

        // log to firebase crashlytics
        FirebaseCrashlytics.getInstance().log("$priority $tag $message")

        // write to db if db is open
        if (lanterenXS.getInstance().getLogDbHelper().isOpen()) {
            val id = addLogRecord(priority, tag, message)
            if (id > maxEntries) {
                // delete old records once in a day
                if ((lastDeletionCal.getTimeInMillis() + TimeUnit.DAYS.toMillis(1)) < System.currentTimeMillis()) {
                    deleteOldRecords(id)
                    // Reset even when the delete failed, since deleteOldRecords swallows its
                    // errors.
                    lastDeletionCal = Calendar.getInstance()
                }
            }
        }

        // report exception to firebase crashlytics
        t?.let { FirebaseCrashlytics.getInstance().recordException(it) }
    }
}

/*
 * Writes diagnostic text files to paths chosen by the caller: a free-text issue description, a
 * dump of the device log buffer, every stored log record, device build details with a version
 * string, application exit records, and stored variables other than API key entries. Each method
 * is independent and replaces any earlier content at its path. The logcat and log-record writers
 * catch IO and SQL errors and log them through Timber. The other writers let exceptions reach the
 * caller.
 */
package com.lanteren.xs.android.core.debuglog.generatefiles

import android.app.ApplicationExitInfo
import android.os.Build
import com.lanteren.xs.android.core.application.lanterenXS
import com.lanteren.xs.android.core.database.model.logging.LogRecord
import timber.log.Timber
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.sql.SQLException

class LogFileCreator {
    fun createIssueFile(issueDescription: String, issueDescriptionPath: String) {
        File(issueDescriptionPath).writeText(issueDescription)
    }

    fun createLogcatFile(logcatFilePath: String) {
        val file = File(logcatFilePath)
        // An existing file is deleted and recreated empty. A failed createNewFile is only logged,
        // because the FileOutputStream below creates or truncates the file anyway.
        if (file.exists()) {
            file.delete()
            try {
                file.createNewFile()
            } catch (e: IOException) {
                Timber.e(e)
            }
        }

        var process: Process? = null
        var bufferedReader: BufferedReader? = null
        var bufferedWriter: BufferedWriter? = null

        try {
            // The -d flag makes logcat print its current buffer and exit, so forEachLine reaches
            // end of stream instead of waiting for new lines.
            val command = "logcat -d"
            process = Runtime.getRuntime().exec(command)

            bufferedReader = BufferedReader(
                InputStreamReader(process.inputStream)
            )

            bufferedWriter = BufferedWriter(OutputStreamWriter(FileOutputStream(file), "UTF-8"))

            // Each line is copied as it arrives, and the platform line separator is written after
            // it, in UTF-8.
            bufferedReader.forEachLine { line ->
                bufferedWriter.write(line)
                bufferedWriter.newLine()
            }

        } catch (e: IOException) {
            Timber.e(e)
        } finally {
            // The null checks cover failures before the streams were opened. Each close has its
            // own try, so a failure on the writer still lets the reader close.
            if (bufferedWriter != null) {
                try {
                    bufferedWriter.flush()
                    bufferedWriter.close()
                } catch (e: IOException) {
                    Timber.e(e)
                }
            }
            if (bufferedReader != null) {
                try {
                    bufferedReader.close()
                } catch (e: IOException) {
                    Timber.e(e)
                }
            }
        }
    }

    fun createLanterenLogFile(lanterenLogPath: String) {
        val file = File(lanterenLogPath)
        if (file.exists()) {
            file.delete()
            try {
                file.createNewFile()
            } catch (e: IOException) {
                Timber.e(e)
            }
        }

        var logRecords: List<LogRecord>
        var bufferedWriter: BufferedWriter? = null

        try {
            // All records are loaded into memory first. An SQLException here comes before the
            // writer opens, so the file stays empty, or is never created if it did not exist.
            logRecords = lanterenXS.getInstance().logDbHelper.logRecordDao.queryForAll()

            bufferedWriter = BufferedWriter(OutputStreamWriter(FileOutputStream(file), "UTF-8"))

            for (logRecord in logRecords) {
                bufferedWriter.write(logRecord.toString())
                bufferedWriter.newLine()
            }

        } catch (e: SQLException) {
            Timber.e(e)
        } catch (e: IOException) {
            Timber.e(e)
        } finally {
            if (bufferedWriter != null) {
                try {
                    bufferedWriter.flush()
                    bufferedWriter.close()
                } catch (e: IOException) {
                    Timber.e(e)
                }
            }
        }
    }

    fun createDeviceInformationFile(lanterenXsVersion: String, deviceInformationPath: String) {
        // Writes five lines in fixed order: manufacturer, model, OS release, SDK level and the
        // given version.
        File(deviceInformationPath).printWriter().use { out ->
            listOf(
                Build.MANUFACTURER,
                Build.MODEL,
                Build.VERSION.RELEASE,
                Build.VERSION.SDK_INT.toString(),
                lanterenXsVersion,
            ).forEach { out.println(it) }
        }
    }

    /**
     * Writes one toString line per entry, so an empty list gives an empty file.
     */
    fun createExitReasonsFile(exitReasons: List<ApplicationExitInfo>, exitReasonsPath: String) {
        File(exitReasonsPath).printWriter().use { out ->
            exitReasons.forEach { out.println(it.toString()) }
        }
    }

    fun createVariablesFile(variablesPath: String) {
        // The anchored regex drops only names that are exactly API_KEY or API_KEY_1 through
        // API_KEY_9. For example, API_KEY_3 is dropped, while API_KEY_0 and API_KEY_10 are
        // written.
        File(variablesPath).printWriter().use { out ->
            // API key variables are left out of the exported file
            lanterenXS.getInstance().dbHelper.getVariableDao().queryForAll()
                .filter { !it.name.contains(Regex("^API_KEY(?:_[123456789])?\$")) }
                .forEach { out.println(it.toString()) }
        }
    }
}

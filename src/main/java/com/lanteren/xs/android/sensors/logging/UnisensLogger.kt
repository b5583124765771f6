package com.lanteren.xs.android.sensors.logging

import android.util.Log
import com.lanteren.xs.android.core.application.lanterenXS
import com.lanteren.xs.android.core.database.StudyDatabaseHelper
import com.lanteren.xs.android.core.database.model.Study
import com.lanteren.xs.android.core.utils.CalendarUtil
import com.lanteren.xs.android.core.utils.CompressUtil
import com.lanteren.xs.android.core.utils.FileUtil
import java.io.File
import java.io.IOException
import java.sql.SQLException
import java.util.Arrays
import java.util.Date
import org.unisens.DataType
import org.unisens.DuplicateIdException
import org.unisens.Event
import org.unisens.EventEntry
import org.unisens.Unisens
import org.unisens.UnisensFactoryBuilder
import org.unisens.UnisensParseException
import org.unisens.Value
import org.unisens.ValueList
import org.unisens.ValuesEntry
import timber.log.Timber

/**
 * Process-wide owner of a single Unisens dataset under the logs path. Entry handles are cached by
 * name so they can be re-bound after the dataset is archived or recreated.
 */
object UnisensLogger {
    internal val TAG = UnisensLogger::class.java.simpleName

    const val UNISENS_FILE_ID = 1
    const val UNISENS_FILE_ID_KEY = "MOVISENSXS_UNISENS_FILE_ID"

    // keep track of unisens log versions
    const val UNISENS_VERSION = "1"
    const val UNISENS_VERSION_KEY = "MOVISENSXS_UNISENS_VERSION"
    /**
     * Evaluated once when the object is first used, so the application instance must already exist
     * at that point.
     */
    private val unisensPath = "${lanterenXS.getInstance().getLogsPath()}/unisens/"
    private var unisens: Unisens? = null

    @JvmStatic
    @Synchronized
    fun getValueLog(
        entryName: String, channels: Array<String>?, dataType: UnisensDataType
    ): UnisensValuesEntry {
        return getValueLog(entryName, channels, dataType, 1.0)
    }

    @JvmStatic
    @Synchronized
    fun getValueLog(
        entryName: String, channels: Array<String>?, dataType: UnisensDataType, unit: String?
    ): UnisensValuesEntry {
        return getValueLog(entryName, channels, dataType, 1.0, unit)
    }

    @JvmStatic
    @Synchronized
    fun getValueLog(
        entryName: String,
        channels: Array<String>?,
        dataType: UnisensDataType,
        sampleRate: Double
    ): UnisensValuesEntry {
        return getValueLog(entryName, channels, dataType, sampleRate, null)
    }

    @JvmStatic
    @Synchronized
    fun getValueLog(
        entryName: String,
        channels: Array<String>?,
        dataType: UnisensDataType,
        sampleRate: Double,
        unit: String?
    ): UnisensValuesEntry {
        var entryName = entryName
        init()

        // Add .csv ending to entry if it does not exist.
        if (!entryName.endsWith(".csv")) entryName = "$entryName.csv"
        var entry = unisens!!.getEntry(entryName) as ValuesEntry?
        if (entry == null) {
            try {
                entry = unisens!!.createValuesEntry(
                    entryName, channels, DataType.fromValue(dataType.value()),
                    sampleRate
                )
            } catch (e: DuplicateIdException) {
                // On a duplicate id the entry stays null, and the following !! throws.
                Timber.log(Log.ERROR, e)
            }
            // CSV with a comma separator and a dot decimal mark, matching the comma replacement
            // done in appendEvent.
            val format = entry!!.createCsvFileFormat()
            format.separator = ","
            format.decimalSeparator = "."
            entry!!.fileFormat = format

            // Set unit if given
            if (unit != null) {
                entry.setUnit(unit)
            }
            try {
                unisens!!.save()
                Timber.log(Log.DEBUG, "Unisens-Entry $entryName created and saved.")
            } catch (e: IOException) {
                Timber.log(Log.ERROR, e, "Could not save new Unisens-Entry.")
            }
        }

        // Get the map containing the entries.
        val entries = entries

        // Instantiate return value.
        val unisensValuesEntry: UnisensValuesEntry

        // Check if UnisensValuesEntry object already exists and if renew its ValuesEntry.
        if (entries.containsKey(entryName)) {
            unisensValuesEntry = entries[entryName] as UnisensValuesEntry
            unisensValuesEntry!!.valuesEntry = entry
        } else {
            unisensValuesEntry = UnisensValuesEntry(
                entryName, channels, dataType, sampleRate, entry, unit
            )
            entries[entryName] = unisensValuesEntry
        }
        return unisensValuesEntry
    }

    @JvmStatic
    @Synchronized
    fun getEventLog(entryName: String): UnisensEventEntry {
        return getEventLog(entryName, 1.0)
    }

    @JvmStatic
    @Synchronized
    fun getEventLog(entryName: String, sampleRate: Double): UnisensEventEntry {
        var entryName = entryName
        init()

        // Add .csv ending to entry if it does not exist.
        if (!entryName.endsWith(".csv")) entryName = "$entryName.csv"
        var entry = unisens!!.getEntry(entryName) as EventEntry?
        if (entry == null) {
            Timber.log(
                Log.DEBUG,
                "Unisens-Entry $entryName does not exist, creating..."
            )
            try {
                entry = unisens!!.createEventEntry(entryName, sampleRate)
            } catch (e: DuplicateIdException) {
                Timber.log(Log.ERROR, e)
            }
            // Widens the type and comment columns so that long event texts fit.
            entry!!.commentLength = 10000
            entry.typeLength = 10000
            val format = entry.createCsvFileFormat()
            format.separator = ","
            format.decimalSeparator = "."
            entry.fileFormat = format
            try {
                unisens!!.save()
                Timber.log(Log.DEBUG, "Unisens-Entry $entryName created and saved.")
            } catch (e: IOException) {
                Timber.log(Log.ERROR, e, "Could not save new Unisens-Entry.")
            }
        }

        // Get the map containing the entries.
        val entries = entries

        // Instantiate return value.
        val unisensEventEntry: UnisensEventEntry

        // Check if UnisensEventEntry object already exists and if renew its EventEntry.
        if (entries.containsKey(entryName)) {
            unisensEventEntry = entries[entryName] as UnisensEventEntry
            unisensEventEntry!!.eventEntry = entry
        } else {
            unisensEventEntry = UnisensEventEntry(entryName, sampleRate, entry)
            entries[entryName] = unisensEventEntry
        }
        return unisensEventEntry
    }

    /**
     * Appends data to UnisenValuesEntry object of given entry. Calculates the index of the new value by subtracting the
     * absolute timestamp when the log was first initialised from the given absolute timestamp and then get the index by
     * multiplying this number with the sample rate.
     *
     * @param unisensValuesEntry Object of UnisensValuesEntry to which data is to be appended.
     * @param absoluteStamp      Absolute timestamp of data in milliseconds.
     * @param data               Data value to be appended.
     * @return Flag whether the appending was successful.
     */
    @JvmStatic
    @Synchronized
    fun appendValue(
        unisensValuesEntry: UnisensValuesEntry, absoluteStamp: Long,
        data: Any?
    ): Boolean {
        // Make sure Unisens instance is initialized and present.
        init()
        try {
            // Index is milliseconds since the dataset start times the sample rate. Example: 2500
            // ms after start at 1 Hz gives index 2, the fraction is truncated; a timestamp before
            // the start gives a negative index.
            val index = ((absoluteStamp - unisens!!.timestampStart.time)
                    * unisensValuesEntry.sampleRate / 1000).toLong()
            unisensValuesEntry.valuesEntry.append(Value(index, data))
        } catch (e: Exception) {
            Timber.log(Log.ERROR, e, e.message)
            return false
        }
        return true
    }

    @JvmStatic
    @Synchronized
    fun appendValue(valuesEntry: UnisensValuesEntry, data: Any?): Boolean {
        return appendValue(valuesEntry, System.currentTimeMillis(), data)
    }

    /**
     * Appends non-composite event to UnisenEventEntry object of given entry. Calculates the index of the new value by
     * subtracting the absolute timestamp when the log was first initialised from the given absolute timestamp and then
     * get the index by multiplying this number with the sample rate.
     *
     * @param eventEntry    Object of UnisensEventEntry to which event si to be appended.
     * @param absoluteStamp Absolute timestamp of event in milliseconds.
     * @param type          Short type identifier of the event.
     * @param comment       Comment description of the event.
     * @return Flag whether appending the event was successful.
     */
    @JvmStatic
    @Synchronized
    fun appendEvent(
        eventEntry: UnisensEventEntry, absoluteStamp: Long, type: String?,
        comment: String
    ): Boolean {
        // Make sure Unisens instance is initialized and present.
        init()
        try {
            val index = ((absoluteStamp - unisens!!.timestampStart.time)
                    * eventEntry.sampleRate / 1000).toLong()
            // Commas are replaced by semicolons because the comma is the CSV column separator.
            eventEntry.eventEntry.append(Event(index, type, comment.replace(",", ";")))
        } catch (e: Exception) {
            Timber.log(Log.ERROR, e, e.message)
            return false
        }
        return true
    }

    @JvmStatic
    @Synchronized
    fun appendEvent(eventEntry: UnisensEventEntry, type: String?, comment: String): Boolean {
        val absoluteStamp = System.currentTimeMillis()
        return appendEvent(eventEntry, absoluteStamp, type, comment)
    }

    /**
     * Appends multi channel data to UnisenValuesEntry object of given entry. Calculates the index of the new value by subtracting the
     * absolute timestamp when the log was first initialised from the given absolute timestamp and then get the index by
     * multiplying this number with the sample rate.
     *
     * @param unisensValuesEntry Object of UnisensValuesEntry to which data is to be appended.
     * @param absoluteTimeStamp  TimeStamp value of sample.
     * @param valuesList         Array of values containing one each sample per channel.
     * @return false if error occurred
     */
    @JvmStatic
    @Synchronized
    fun appendValues(
        unisensValuesEntry: UnisensValuesEntry,
        absoluteTimeStamp: Long,
        valuesList: FloatArray
    ): Boolean {
        init()
        try {
            // Wraps one timestamp and one per-channel sample row into the single-element arrays
            // that ValueList expects.
            val index =
                listOf(((absoluteTimeStamp - unisens!!.timestampStart.time) * unisensValuesEntry.sampleRate / 1000).toLong())
                    .toLongArray()
            val data: Array<FloatArray> = listOf(valuesList).toTypedArray()
            unisensValuesEntry.valuesEntry.appendValuesList(
                ValueList(
                    index,
                    data
                )
            )
        } catch (e: Exception) {
            Timber.log(Log.ERROR, e, e.message)
            return false
        }
        return true
    }

    /**
     * Appends multi channel data to UnisenValuesEntry object of given entry. Calculates the index of the new value by subtracting the
     * absolute timestamp when the log was first initialised from the given absolute timestamp and then get the index by
     * multiplying this number with the sample rate.
     *
     * @param unisensValuesEntry Object of UnisensValuesEntry to which data is to be appended.
     * @param absoluteTimeStamp  TimeStamp value of sample.
     * @param valuesList         Array of values containing one each sample per channel.
     * @return false if error occurred
     */
    @JvmStatic
    @Synchronized
    fun appendValues(
        unisensValuesEntry: UnisensValuesEntry,
        absoluteTimeStamp: Long,
        valuesList: IntArray
    ): Boolean {
        init()
        try {
            val index =
                listOf(((absoluteTimeStamp - unisens!!.timestampStart.time) * unisensValuesEntry.sampleRate / 1000).toLong())
                    .toLongArray()
            val data: Array<IntArray> = listOf(valuesList).toTypedArray()
            unisensValuesEntry.valuesEntry.appendValuesList(
                ValueList(
                    index,
                    data
                )
            )
        } catch (e: Exception) {
            Timber.log(Log.ERROR, e, e.message)
            return false
        }
        return true
    }


    /**
     * Deletes all files from the unisens log directory, closes the log and the nullifies its reference.
     */
    @JvmStatic
    @Synchronized
    fun deleteLog() {
        // Dropping the reference makes the next init create a fresh dataset; cached entry handles
        // are re-bound there.
        unisens = null
        FileUtil.deleteRecursive(File(unisensPath))
    }

    /**
     * Archives all files in the unisens log directory into one zip file to transmit and deletes these files afterwards.
     * Zip file name format: unisens_archive_Y-M-d_H-m-s.zip
     */
    @JvmStatic
    @Throws(IOException::class)
    @Synchronized
    fun archive() {
        // Closing and saving first flushes the open entry files before they are zipped.
        if (unisens != null) {
            unisens!!.closeAll()
            unisens!!.save()
        }
        // Zips only when the directory exists and is non-empty, so no empty archives are produced.
        if (File(unisensPath).listFiles() != null && File(unisensPath).listFiles().size != 0) {
            val fileName = (lanterenXS.getInstance().getLogsPath() + "/unisens_archive_"
                    + CalendarUtil.getCurrentFileStamp() + ".zip")
            CompressUtil.zip(
                File(unisensPath).listFiles(),
                fileName
            )
            // Deletes the zipped sources and drops the instance, so the next log call starts a new
            // dataset.
            deleteLog()
        }
    }

    /**
     * Saves and closes the Unisens logger and sets the reference to it to null.
     */
    @JvmStatic
    @Synchronized
    fun close(): Boolean {
        // If log reference is null log cannot be closed.
        if (unisens == null) {
            Timber.log(Log.WARN, "Reference to Unisens log is null, cannot save and close.")
            // TODO Error handling.
            return false
        }
        try {
            unisens!!.save()
        } catch (e: IOException) {
            Timber.log(Log.ERROR, e, "Could not save unisens log.")
        }
        // Closes the entries even when saving failed. The reference is kept, so init will not
        // recreate the dataset.
        unisens!!.closeAll()
        Timber.log(Log.DEBUG, "Unisens-Log saved and closed.")
        return true
    }

    @JvmStatic
    val untransmittedLogs: Int
        /**
         * Gets the amount untransmitted logs in the logs folder.
         *
         * @return The amount of untransmitted logs.
         */
        get() {
            synchronized(UnisensLogger::class.java) {
                val file = File(lanterenXS.getInstance().getLogsPath())
                if (file.list() != null) {
                    // Counts every entry in the logs folder, including the unisens subdirectory
                    // when it exists.
                    return file.list().size
                }
                return 0
            }
        }

    /**
     * Initializes or obtains a local instance of the Unisens logger.
     */
    @JvmStatic
    @Synchronized
    fun init() {
        // Create or obtain Unisens instance
        if (unisens == null) {
            // Setup Unisens factory.
            val factory = UnisensFactoryBuilder.createFactory()
            // Create new Unisens object in given path.
            val path = unisensPath
            Timber.log(Log.DEBUG, "Create unisens dataset at $path")
            try {
                val newUnisens = factory.createUnisens(path)
                newUnisens.addCustomAttribute(UNISENS_VERSION_KEY, UNISENS_VERSION)
                // Set timestamp of log initialization.
                if (newUnisens.timestampStart == null) {
                    newUnisens.timestampStart = Date()
                }
                unisens = newUnisens
            } catch (e: UnisensParseException) {
                Timber.log(Log.ERROR, e, e.message)
                // An unreadable dataset is discarded and rebuilt from scratch. If creation keeps
                // failing this recursion does not end.
                deleteLog()
                init()
            }

            // Add study info once available
            val dbHelper: StudyDatabaseHelper = lanterenXS.getInstance().getDbHelper()
            try {
                if (dbHelper.studyDao.queryForAll().size > 0) {
                    val study: Study = dbHelper.studyDao.queryForAll().get(0)
                    unisens!!.addCustomAttribute("study", study.name)
                    unisens!!.addCustomAttribute("studyId", study.serverId.toString())
                    unisens!!.addCustomAttribute("probandId", study.probandSimpleId)
                    unisens!!.addCustomAttribute("version", study.version)
                    unisens!!.addCustomAttribute(UNISENS_FILE_ID_KEY, study.unisensFileId.toString())
                }
            } catch (e: SQLException) {
            }

            // Renew UnisensEntry object from entries map.
            val entries = entries
            // Re-creates every cached entry in the new dataset. This is safe from recursion
            // because unisens is already set, so the nested init calls return at once.
            if (entries.size > 0) {
                for (o in entries.values) {
                    val unisensEntry = o as UnisensEntry
                    if (unisensEntry is UnisensValuesEntry) {
                        val name = unisensEntry.entryName
                        val channels = unisensEntry.channels
                        val dataType = unisensEntry.dataType
                        val sampleRate = unisensEntry.sampleRate
                        val unit = unisensEntry.unit
                        getValueLog(name, channels, dataType, sampleRate, unit)
                    } else if (unisensEntry is UnisensEventEntry) {
                        val name = unisensEntry.entryName
                        val sampleRate = unisensEntry.sampleRate
                        getEventLog(name, sampleRate)
                    }
                }
            }
            try {
                // Saves once more so the entries and attributes added above reach disk.
                unisens!!.save()
            } catch (e: IOException) {
                Timber.log(Log.ERROR, e, "Could not save unisens log during init.")
            }
        }
    }

    // Returns true if the logs folder contains at least one file.
    @JvmStatic
    fun doesNotUploadedArchiveExist(): Boolean {
        val file = File(lanterenXS.getInstance().getLogsPath())
        if (file.list() == null) {
            return false
        }
        // Counts only regular files, so the unisens subdirectory alone yields false.
        return Arrays.stream(file.listFiles())
            .anyMatch { obj: File -> obj.isFile }
    }

    /**
     * Hashmap containing UnisensEntry objects with entry names as keys.
     */
    private val entries = HashMap<String , UnisensEntry>()
}

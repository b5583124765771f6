package com.lanteren.xs.android.sensors.logging

import java.io.IOException
import org.unisens.CsvFileFormat
import org.unisens.DataType
import org.unisens.DuplicateIdException
import org.unisens.Unisens
import org.unisens.Value
import org.unisens.ValueList
import org.unisens.ValuesEntry
import timber.log.Timber

/**
 * This class is a helper class, which creates and appends new Values for the [Unisens] dataset.
 *
 * @param unisens the [Unisens] dataset
 */
class UnisensWriter(val unisens: Unisens) {

    /**
     * Cache of wrappers keyed by the entry name as passed in, before any ".csv" or ".bin" suffix
     * is added, so repeated lookups return the same wrapper object.
     */
    private val entries = HashMap<String, UnisensValuesEntry>()

    @Synchronized
    fun appendValue(valuesEntry: UnisensValuesEntry, data: Any?): Boolean {
        // Uses the current wall-clock time in milliseconds as the absolute timestamp of the value.
        return appendValue(valuesEntry, System.currentTimeMillis(), data)
    }

    @Synchronized
    fun appendValues(unisensValuesEntry: UnisensValuesEntry, absoluteTimeStamp: Long, valuesList: FloatArray): Boolean {
        return try {
            // Unisens stores sample positions relative to the dataset start, so the absolute
            // millisecond time is first made relative to timestampStart.
            val timestampOffset_ms = absoluteTimeStamp - unisens.timestampStart.time
            // Milliseconds times samples per second, divided by 1000 below, gives samples.
            // Example: 2500 ms at 4 Hz is 10000 / 1000 = 10 samples.
            var timestampRelative_samples = timestampOffset_ms * unisensValuesEntry.sampleRate
            timestampRelative_samples /= 1000
            // All values share one timestamp: a single sample position is paired with the whole
            // float array as one row.
            val unisensValuesList = ValueList(listOf(timestampRelative_samples.toLong()).toLongArray(), listOf(valuesList).toTypedArray())
            unisensValuesEntry.valuesEntry.appendValuesList(unisensValuesList)
            true
        } catch (e: Exception) {
            Timber.e(e, e.message)
            false
        }

    }

    /**
     * Gets an [UnisensValuesEntry], with the applied attributes.
     *
     * @param entryName  the name, that will be given to the new entry. An '.csv' will be appended, if
     * the binary flag is not set.
     *
     * @param channels   the channels for the dataset
     *
     * @param dataType   the DataType of the dataset
     *
     * @param sampleRate the sample rate of the dataset. Defaults to 1
     *
     * @param unit       the unit of the data or null, if no unit is set. Default is null
     *
     * @param binary     boolean flag, if the dataset should be binary or not
     *
     * @return a [UnisensValuesEntry] that can be used for appending new values the dataset
     */
    @Synchronized
    fun getValueLog(entryName: String, channels: Array<String>?, dataType: UnisensDataType, sampleRate: Double = 1.0,
                    unit: String? = null, binary: Boolean = false): UnisensValuesEntry {
        // The file name always ends in ".bin" or ".csv" to match the format, and the suffix is
        // never doubled.
        var fileName = entryName
        if (binary) {
            if (!fileName.endsWith(".bin")) {
                fileName += ".bin"
            }
        } else {
            if (!fileName.endsWith(".csv")) {
                fileName += ".csv"
            }
        }

        // An existing entry with this file name is reused; its format, unit and channels are left
        // as they are.
        var valuesEntry = unisens.getEntry(fileName) as ValuesEntry?

        if (valuesEntry == null) {
            try {
                // If the id already exists, the exception is only logged and valuesEntry stays
                // null, so the !! below throws.
                valuesEntry = unisens.createValuesEntry(fileName, channels, DataType.fromValue(dataType.value()), sampleRate)
            } catch (e: DuplicateIdException) {
                Timber.e(e)
            }

            if (binary) {
                valuesEntry!!.fileFormat = valuesEntry.createBinFileFormat()
            } else {
                val fileFormat = valuesEntry!!.createCsvFileFormat()
                // Comma as field separator and dot as decimal mark, regardless of device locale.
                fileFormat.setSeparator(",")
                fileFormat.setDecimalSeparator(".")
                valuesEntry.fileFormat = fileFormat
            }

            if (unit != null) {
                valuesEntry!!.unit = unit
            }

            try {
                // The dataset descriptor is saved right away so that the new entry is recorded
                // even if later writes fail; a save failure is only logged.
                unisens.save()
                Timber.d("Unisens-Entry $fileName created and saved.")
            } catch (e: IOException) {
                Timber.e(e, "Could not save new Unisens-Entry.")
            }

        }

        val unisensValuesEntry: UnisensValuesEntry

        // A cached wrapper gets the freshly looked-up ValuesEntry, but it keeps its original
        // channels, type, rate and unit.
        if (entries.containsKey(entryName)) {
            unisensValuesEntry = entries[entryName]!!
            unisensValuesEntry.valuesEntry = valuesEntry
        } else {
            unisensValuesEntry = UnisensValuesEntry(entryName, channels, dataType, sampleRate, valuesEntry, unit)
            entries[entryName] = unisensValuesEntry
        }

        return unisensValuesEntry
    }

    /**
     * Appends a new value to the given entry. The timestamp of the value is taken from absoluteStamp.
     *
     * @param unisensValuesEntry the entry, the value will be appended to
     *
     * @param absoluteStamp      the absolute timestamp of the value in milliseconds
     *
     * @param data               the value being appended to the given entry
     *
     * @return true, if the append was successful, false on any errors
     */
    @Synchronized
    fun appendValue(unisensValuesEntry: UnisensValuesEntry, absoluteStamp: Long, data: Any?): Boolean {
        return try {
            // Same sample conversion as in appendValues; the result is truncated toward zero by
            // toLong.
            val timestampOffset_ms = absoluteStamp - unisens.timestampStart.time
            var timestampRelative_samples = timestampOffset_ms * unisensValuesEntry.sampleRate
            timestampRelative_samples /= 1000
            unisensValuesEntry.valuesEntry.append(Value(timestampRelative_samples.toLong(), data))
            true
        } catch (e: Exception) {
            Timber.e(e, e.message)
            false
        }

    }
}

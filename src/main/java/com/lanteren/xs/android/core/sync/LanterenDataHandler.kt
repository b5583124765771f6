/*
 * Unpacks data points or data sets sent to this main-looper handler as message bundles and appends
 * each point's field values to Unisens value logs, but only while sampling is running. Message
 * code 1 carries one point and code 2 a set, which is split into its points. Points whose source
 * type is OTHER go to the writer qualified "ExternalUnisensWriter" as unsigned 32-bit longs. All
 * other points go to UnisensLogger as INT32 or FLOAT, chosen by the first field's format.
 */
package com.lanteren.xs.android.core.sync

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message

import com.lanteren.xs.android.apiclient.data.LanterenDataPoint
import com.lanteren.xs.android.apiclient.data.LanterenDataSet
import com.lanteren.xs.android.apiclient.data.model.DataSource
import com.lanteren.xs.android.apiclient.data.model.DataType
import com.lanteren.xs.android.core.application.lanterenXS
import com.lanteren.xs.android.core.bluetooth.controller.toLong
import com.lanteren.xs.android.core.di.StudyScope
import com.lanteren.xs.android.sensors.logging.UnisensDataType
import com.lanteren.xs.android.sensors.logging.UnisensLogger
import com.lanteren.xs.android.sensors.logging.UnisensWriter

import androidx.core.os.BundleCompat

import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.qualifier.TypeQualifier
import org.koin.core.qualifier.named

class LanterenDataHandler : Handler(Looper.getMainLooper()), KoinComponent {

    /**
     * Message codes other than 1 and 2 are ignored.
     */
    override fun handleMessage(msg: Message) {
        super.handleMessage(msg)
        val bundle = msg.data
        when (msg.what) {
            1 -> {
                // The bundle's class loader is set before reading so the parcelable class can be
                // found during unmarshalling; a missing entry makes the !! throw on the main
                // thread.
                bundle.classLoader = LanterenDataPoint::class.java.classLoader
                val dataPoint: LanterenDataPoint =
                    BundleCompat.getParcelable(bundle, "com.lanteren.xs.android.DATA_POINT", LanterenDataPoint::class.java)!!
                writeDataToUnisens(dataPoint)
            }
            2 -> {
                bundle.classLoader = LanterenDataSet::class.java.classLoader
                val dataSet: LanterenDataSet =
                    BundleCompat.getParcelable(bundle, "com.lanteren.xs.android.DATA_SET", LanterenDataSet::class.java)!!
                writeDataToUnisens(dataSet)
            }
        }
    }

    /**
     * Each point is written separately, so each one passes the sampling check and the log lookup
     * on its own.
     */
    private fun writeDataToUnisens(lanterenDataSet: LanterenDataSet) {
        lanterenDataSet.dataPoints.forEach { dataPoint ->
            writeDataToUnisens(dataPoint)
        }
    }

    /**
     * A source named "acc" with data type "HR" gives "acc_HR"; a null source gives "HR_sensor", so
     * points of one type from different sources land in different entries.
     */
    private fun getEntryName(dataSource: DataSource?, dataType: DataType): String {
        return dataSource?.run { name + "_" + dataType.name } ?: (dataType.name + "_sensor")
    }

    private fun writeDataToUnisens(dataPoint: LanterenDataPoint) {
        // The cast throws if the Context bound under the lanterenXS qualifier is of another class.
        val context = getKoin().get<Context>(Context::class, TypeQualifier(lanterenXS::class), null) as lanterenXS

        val dataType = dataPoint.dataType

        // Points that arrive while sampling is stopped are dropped after they have already been
        // unparcelled.
        if (!context.isSamplingRunning)
            return

        // format 0 stores integer values, format 1 float values
        val storageType = dataType.fields.first().format
        val fields = dataType.fields
        val fieldNames = fields.map { field -> field.name }.toTypedArray()
        val entryName = getEntryName(dataPoint.dataSource, dataPoint.dataType)

        // A null source falls through to the else branch.
        if (dataPoint.dataSource?.type == DataSource.EnumDataSourceType.OTHER) {

            val studyScope: KoinComponent = getKoin().get<StudyScope>(StudyScope::class, null, null)

            // A study scope that is a KoinScopeComponent supplies its own scope; otherwise the writer comes from
            // the root scope.
            val writer = (if (studyScope is KoinScopeComponent) studyScope.scope.get<UnisensWriter>(UnisensWriter::class, named("ExternalUnisensWriter"), null)
                else studyScope.getKoin().get<UnisensWriter>(UnisensWriter::class, named("ExternalUnisensWriter"), null))
            // The entry is looked up again for every point by the same entry name, field names and
            // type.
            val unisensEntry = writer.getValueLog(entryName, fieldNames, UnisensDataType.UINT32, 1000.0)
            val timeInMs = dataPoint.timeInMs.toLong()

            // Each field is read as a blob and then turned into a long by toLong, one value per
            // field and in field order.
            val blobValueForEachField = fields.map { field ->
                dataPoint.getValue(field).asBlob()
            }
            val longValueForEachField = blobValueForEachField.map { value ->
                toLong(value)
            }
            writer.appendValue(unisensEntry, timeInMs, longValueForEachField.toLongArray())

        } else {
            // A format other than 0 or 1 returns without writing anything.
            val values = when (storageType) {
                0 -> fields.map { field ->
                    dataPoint.getValue(field).asInt()
                }.toIntArray()
                1 -> fields.map { field ->
                    dataPoint.getValue(field).asFloat()
                }.toFloatArray()
                else -> return
            }
            // This must match the array chosen above, so that INT32 entries get IntArray values
            // and FLOAT entries get FloatArray values.
            val type = when (storageType) {
                0 -> UnisensDataType.INT32
                1 -> UnisensDataType.FLOAT
                else -> return
            }

            val unisensEntry = UnisensLogger.getValueLog(entryName, fieldNames, type, 1.0)
            val timeInMs = dataPoint.timeInMs.toLong()
            UnisensLogger.appendValue(unisensEntry, timeInMs, values)
        }


    }
}

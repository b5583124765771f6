/*
 * Holds home screen state as state flows and fills the sensors flow from per-sensor connection
 * streams. mapCorrectly joins each sensor with its ConnectionStateModel stream and turns each
 * emission into a SensorData. It then writes that into the shared name-keyed map, and nothing
 * updates until the returned Completable is subscribed. mapToUiValues builds the value rows shown
 * for each sensor. The other flows are plain holders that callers set from outside.
 */
package com.lanteren.xs.android.core.activities.home.viewmodel

import androidx.lifecycle.ViewModel

import com.lanteren.movisensgattlib.attributes.BatteryLevelData
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.bluetooth.data.BatteryLevelDataNonBuffered
import com.lanteren.xs.android.core.bluetooth.model.ConnectionStateModel
import com.lanteren.xs.android.core.bluetooth.model.batteryLevel
import com.lanteren.xs.android.core.database.model.algorithm.LanterenSensor
import com.lanteren.xs.android.core.ui.expandableview.adapter.SensorValueAdapter
import com.lanteren.xs.android.core.utils.AbstractDataUtil
import com.lanteren.xs.android.core.utils.isInternalDatapoint

import java.text.SimpleDateFormat
import java.util.Locale

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable

import kotlinx.coroutines.flow.MutableStateFlow

class HomeScreenActivityViewModel(
    val showMessageButton: Boolean,
    val showBatteryAction: Boolean,
    initialMessageNumber: Int,
    initalBattery: BatteryStatus
) : ViewModel() {

    val buttons: MutableStateFlow<Map<String, ButtonData>> = MutableStateFlow(mapOf())
    val warnings: MutableStateFlow<List<StudyWarningData>> = MutableStateFlow(listOf())
    val alarms: MutableStateFlow<List<AlarmData>> = MutableStateFlow(listOf())
    val forms: MutableStateFlow<List<FormData>> = MutableStateFlow(listOf())

    val statusText: MutableStateFlow<String> = MutableStateFlow("")
    val sensors: MutableStateFlow<SensorDataMap> = MutableStateFlow(SensorDataMap(HashMap()))
    val messageNumber = MutableStateFlow(initialMessageNumber)
    val batteryStatus = MutableStateFlow(initalBattery)

    private fun mapToUiValues(data: ConnectionStateModel): List<SensorValueAdapter.SensorValue> {
        val values = ArrayList<SensorValueAdapter.SensorValue>()

        // An empty data map yields a single placeholder row in group 1, and no timestamp row.
        if (data.uuidAbstractDataHashMap.isEmpty()) {
            values.add(
                SensorValueAdapter.SensorValue(
                    1,
                    R.string.no_data_available,
                    null
                )
            )
        } else {

            // Hide internal data points
            val hmap = data.uuidAbstractDataHashMap.values.filter { !it.isInternalDatapoint() }
            // This is the newest arrival time among the visible data points. It is null when every
            // point is internal or none exist, and then the timestamp row is skipped.
            val lastTime = hmap
                .maxOfOrNull { it.arivalTime }

            lastTime?.let {

                values.add(
                    SensorValueAdapter.SensorValue(
                        1,
                        R.string.last_data_received,
                        simpleDateFormat.format(it)
                    )
                )
            }
            // Battery readings are left out here because SensorData carries the battery level
            // separately. Removing "BUFFERED" from the name gives a buffered and an unbuffered
            // characteristic of the same kind the same label.
            values.addAll(hmap
                .filter {
                    it !is BatteryLevelData && it !is BatteryLevelDataNonBuffered
                }.map {
                    SensorValueAdapter.SensorValue(
                        2,
                        it.characteristic.name.replace("BUFFERED", ""),
                        AbstractDataUtil.getStringValueFromAbstractData(it)
                    )
                })
        }
        // distinct drops rows that are equal by SensorValue's equals, keeping the first occurrence
        // and the order.
        return values.distinct()
    }

    fun mapCorrectly(
        it: Map<LanterenSensor, Observable<ConnectionStateModel>>
    ): Completable {

        // Each entry becomes a stream that pairs every ConnectionStateModel emission with its
        // fixed sensor. Because just(key) emits once and completes, combineLatest emits once per
        // model emission.
        val list = it.entries
            .map { entry ->
                Observable.combineLatest(
                    Observable.just((entry.key)),
                    entry.value
                ) { sensor: LanterenSensor, data: ConnectionStateModel ->
                    SensorData(
                        sensor.sensorName,
                        data.isConnected,
                        !data.isStopped,
                        data.batteryLevel.toInt(),
                        mapToUiValues(data)
                    )
                }
            }

        // merge interleaves all sensors' streams, so updates arrive in whatever order the sensors
        // emit.
        val listObservable = Observable.merge(list)

        // Mutates the current HashMap in place, so a later update for the same sensor name
        // replaces the earlier one. It then wraps the map in a new SensorDataMap; that class has
        // no equals, so the StateFlow sees a changed value and emits, whereas reassigning the same
        // instance would be ignored.
        val process: (SensorData) -> SensorData = {
            val map = (sensors.value.map)
            map[it.sensorName] = it
            sensors.value = SensorDataMap(map)
            it
        }
        // ignoreElements discards the SensorData values and passes on only completion or error, so
        // the flow updates are the only effect.
        return listObservable.map<SensorData> {
            process(it)
        }.ignoreElements()
    }

    /**
     * Minute-precision timestamp format with a fixed US locale, used for the last-data-received
     * row.
     */
    private val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US)
}

package com.lanteren.xs.android.core.bluetooth.api

import android.annotation.SuppressLint

import bc.h0_2
import bc.o0_2

import com.lanteren.movisensgattlib.LanterenCharacteristics
import com.lanteren.movisensgattlib.attributes.CurrentTimeMs
import com.lanteren.movisensgattlib.attributes.EnumMeasurementStatus
import com.lanteren.movisensgattlib.helper.AbstractData
import com.lanteren.movisensgattlib.helper.BufferedCharacteristic
import com.lanteren.smartgattlib.Characteristics
import com.lanteren.smartgattlib.attributes.BatteryLevel
import com.lanteren.smartgattlib.helper.AbstractAttribute
import com.lanteren.xs.android.core.bluetooth.data.BatteryLevelDataNonBuffered
import com.lanteren.xs.android.core.bluetooth.data.CurrentTimeData
import com.lanteren.xs.android.core.bluetooth.data.MeasurementEnabledData
import com.lanteren.xs.android.core.bluetooth.exceptions.LanterenBatteryLowException
import com.lanteren.xs.android.core.database.model.algorithm.LanterenSensor
import com.lanteren.xs.android.core.utils.CalendarUtil
import com.polidea.rxandroidble2.exceptions.BleDisconnectedException

import java.util.Date
import java.util.concurrent.TimeUnit

import kotlin.math.abs

import timber.log.Timber

import vc.l_2

internal open class BluetoothApiV14(
    bleClient: h0_2,
    lanterenSensor: LanterenSensor,
    stopSensor: l_2<Boolean>,
    bufferedCharacteristics: Set<BufferedCharacteristic<out AbstractAttribute, out AbstractData>>,
    writeObservable: l_2<WritableSensorData>
) : AbstractBluetoothApi(
    bleClient,
    lanterenSensor,
    bufferedCharacteristics,
    stopSensor,
    writeObservable
) {

    override fun configureAndStartMeasurement(connection: o0_2): l_2<AbstractData> =
        l_2.y0(
            listOf(
                enableIndicationForAllBufferedCharacteristics(connection),
                enableMeasurementEnabledNotification(connection),
                getWriteCurrentTimeInMillisObservable(connection),
                writeLanterenAttributes(
                    connection,
                    writeCharacteristicAndRepeatIfNotInTime(
                        connection,
                        LanterenCharacteristics.CURRENT_TIME_MS
                    ) {
                        // A new Date is taken on each call, so every repeated write sends the
                        // current time.
                        CurrentTimeMs(
                            Date(),
                        ).bytes
                    }
                ),
                getSensorStoppedObservable(connection),
                writeValueToSensorObservable(connection)
            )
        ).U {
            // Cleared on every emitted item, so later connections run the full state check in
            // checkSensorState.
            lanterenSensor.isFirstConnect = false
        }

    override fun checkSensorState(connection: o0_2): l_2<AbstractData> {
        return l_2.w0(connection).f0 { rxBleConnection ->
            val measurementObservable: l_2<MeasurementEnabledData> =
                rxBleConnection.d(LanterenCharacteristics.MEASUREMENT_ENABLED.uuid)
                    .y { MeasurementEnabledData(bytes = it) }
                    .O()

            val batteryObservable: l_2<BatteryLevelDataNonBuffered> =
                rxBleConnection.d(Characteristics.BATTERY_LEVEL.uuid)
                    .y { BatteryLevel(it) }
                    .y { it.batteryLevelData }
                    .O()

            val currentTimeDate: l_2<CurrentTimeData> =
                rxBleConnection.d(LanterenCharacteristics.CURRENT_TIME.uuid)
                    .y { CurrentTimeData(bytes = it) }
                    .O()

            // Combines the three single reads so the state is computed only after all have
            // delivered a value.
            l_2.u(
                measurementObservable,
                batteryObservable,
                currentTimeDate
            ) { measurementData, batteryLevel, currentTimeData ->
                StartBluetoothV14Model(
                    measurementData,
                    batteryLevel,
                    currentTimeData,
                    lanterenSensor.isFirstConnect
                )
            }
            .x0 { model: StartBluetoothV14Model -> model.getSensorState() }
        }.x0 { sensorState: StartBluetoothV14Model.State ->
            when (sensorState) {
                StartBluetoothV14Model.State.LOW_BATTERY -> EnumMeasurementStatus.PAUSED_BATTERY_LOW
                StartBluetoothV14Model.State.EMPTY_BATTERY -> EnumMeasurementStatus.STOPPED_BATTERY_EMPTY
                StartBluetoothV14Model.State.READY_TO_START -> EnumMeasurementStatus.MEASURING
                StartBluetoothV14Model.State.ERROR -> EnumMeasurementStatus.STOPPED_ERROR
            }
        }.U { measurementStatusObservable.onNext(it) }
            .L0(::handleBluetoothStatus)
    }


    /**
     * Observable, which enables the [LanterenCharacteristics.MEASUREMENT_ENABLED] attribute notifications,
     * and fails with a [BleDisconnectedException] if the measurement is not enabled and no stop command is being handled.
     *
     * @param connection The connection the notifications have to be enabled.
     *
     * @return the observable to enable the notification.
     *
     * @see getEnableMeasurementNotificationObservable
     */
    @SuppressLint("RestrictedApi")
    private fun enableMeasurementEnabledNotification(
        connection: o0_2
    ): l_2<out AbstractData> = getEnableMeasurementNotificationObservable(connection)
        .L0 { measurementEnabledObservable ->
            l_2.z0(
                measurementEnabledObservable.c0 { !checkMeasurementStatus(it.isMeasurementEnabled) }
                .x { obs ->
                    obs
                        .f0 {
                            // Reported as a disconnect so the connection handling treats a sensor
                            // that stopped on its own like a lost link; -1 is passed as the
                            // status.
                            l_2.a0(
                                BleDisconnectedException(
                                    lanterenSensor.sensorMac,
                                    -1
                                )
                            )
                        }
                },
                measurementEnabledObservable.c0 { checkMeasurementStatus(it.isMeasurementEnabled) }
            )
        }

    /**
     * Helper method, which checks if the measurement is running or a stop command is being handled.
     * Used to decide whether the measurement enabled notifications end in a disconnect error.
     *  @param measurementEnabled The needed state as [Boolean].
     * */
    private fun checkMeasurementStatus(measurementEnabled: Boolean) = measurementEnabled||isHandlingStopCommand()

    /**
     * Helper method, which handles actual bluetooth status.
     *  @param stateObservable The actual Bluetooth status
     * */
    private fun handleBluetoothStatus(stateObservable: l_2<EnumMeasurementStatus>): l_2<AbstractData> {

        /**
         * Passes on if the sensor is measuring or was stopped with an empty battery ([EnumMeasurementStatus.STOPPED_BATTERY_EMPTY]).
         * */
        val startObservable: l_2<out AbstractData> = stateObservable
            .c0 { isReadyToStartOrWasEmpty(it) }
            .x0 { MeasurementEnabledData(measurementEnabled = true) }

        // PAUSED_BATTERY_LOW items are replaced by a LanterenBatteryLowException error.
        val lowBatteryObservable: l_2<out AbstractData> = stateObservable
            .c0 { it == EnumMeasurementStatus.PAUSED_BATTERY_LOW }
            .x { it.f0 { l_2.a0(LanterenBatteryLowException(lanterenSensor.sensorName)) } }

        // STOPPED_ERROR is logged and then treated like a start, so the connection goes on despite
        // the suspected crash.
        val errorObservable: l_2<out AbstractData> = stateObservable
            .c0 { it == EnumMeasurementStatus.STOPPED_ERROR }
            .U {
                Timber.e("Potential sensor crash detected, but battery level is lowering now. Try to reconnect! ")
            }
            .x0 { MeasurementEnabledData(measurementEnabled = true) }

        // The three filters cover every status mapped above, so each item ends in exactly one
        // branch.
        return l_2.A0(
            startObservable,
            lowBatteryObservable,
            errorObservable
        )
    }

    /**
     * STOPPED_BATTERY_EMPTY is let through like MEASURING, so a sensor whose clock was lost is
     * configured and started again.
     */
    private fun isReadyToStartOrWasEmpty(sensorState: EnumMeasurementStatus): Boolean {
        return sensorState == EnumMeasurementStatus.MEASURING || sensorState == EnumMeasurementStatus.STOPPED_BATTERY_EMPTY
    }


    /**
     * Data class of the current sensor state.
     */
    data class StartBluetoothV14Model(
        val measurementEnabledData: MeasurementEnabledData,
        val batteryLevelData: BatteryLevelDataNonBuffered,
        val currentTimeData: CurrentTimeData,
        val isFirstStart: Boolean
    ) {

        /**
         * Returns the actual sensor state. For that it checks if the sensor is still running.
         * @return The actual [State] of the sensor.
         */
        fun getSensorState(): State {
            // On the first connect the stopped state is ignored, so the measurement is started
            // without the battery and time checks.
            return if (measurementEnabledData.isMeasurementEnabled || isFirstStart) {
                // The shared value is reset whenever the sensor is measuring or this is the first
                // connect, so a later drop is only judged against readings taken while stopped.
                lastBatteryValue = Double.MIN_VALUE
                State.READY_TO_START
            } else {
                val batteryLevel = batteryLevelData.level
                // A level of 30 or less is LOW_BATTERY before the clock check, so a low sensor is
                // never reported as EMPTY_BATTERY.
                if (batteryLevel <= 30) {
                    lastBatteryValue = batteryLevel
                    return State.LOW_BATTERY
                }
                // A sensor clock more than 14 days away from the phone clock, in either direction,
                // is taken as a sensor that ran empty and lost its time.
                if (abs(CalendarUtil.getCurrentTimeInMillis() - currentTimeData.date.time) > TimeUnit.DAYS.toMillis(
                        14
                    )
                ) {
                    lastBatteryValue = Double.MIN_VALUE
                    return State.EMPTY_BATTERY
                }
                // Reached only when the battery is above 30 and the sensor clock is within 14
                // days: a level below the one stored on the last check means the battery is
                // draining while not measuring, which is reported as an error.
                if (lastBatteryValue > batteryLevelData.level) {
                    lastBatteryValue = Double.MIN_VALUE
                    return State.ERROR
                }
                lastBatteryValue = batteryLevelData.level
                // Above 30 with no drop still counts as LOW_BATTERY; the level is stored for the
                // next check.
                State.LOW_BATTERY
            }
        }

        companion object {
            /**
             * Shared by all instances and kept across checks, so the comparison spans successive
             * connections. Double.MIN_VALUE is the smallest positive value, so any real level of
             * zero or more is not below it and a reset never yields ERROR.
             */
            var lastBatteryValue = Double.MIN_VALUE
        }

        enum class State {
            LOW_BATTERY,
            EMPTY_BATTERY,
            READY_TO_START,
            ERROR
        }
    }
}

package com.lanteren.xs.android.core.informedconsent.presenter

import android.bluetooth.BluetoothGattCharacteristic

import bc.h0_2
import bc.o0_2

import com.lanteren.movisensgattlib.LanterenCharacteristics
import com.lanteren.movisensgattlib.attributes.AgeFloat
import com.lanteren.movisensgattlib.attributes.DataAvailable
import com.lanteren.movisensgattlib.attributes.DeleteData
import com.lanteren.movisensgattlib.attributes.EnumSensorLocation
import com.lanteren.movisensgattlib.attributes.MeasurementEnabled
import com.lanteren.movisensgattlib.attributes.SensorLocation
import com.lanteren.movisensgattlib.attributes.TimeZoneId
import com.lanteren.movisensgattlib.attributes.TimeZoneOffset
import com.lanteren.smartgattlib.Characteristics
import com.lanteren.smartgattlib.attributes.BatteryLevel
import com.lanteren.smartgattlib.attributes.EnumGender
import com.lanteren.smartgattlib.attributes.FirmwareRevisionString
import com.lanteren.smartgattlib.attributes.Gender
import com.lanteren.smartgattlib.attributes.Height
import com.lanteren.smartgattlib.attributes.Weight
import com.lanteren.smartgattlib.helper.AbstractReadWriteAttribute
import com.lanteren.smartgattlib.helper.Characteristic
import com.lanteren.xs.android.core.bluetooth.model.StartBluetoothConnectionModel
import com.lanteren.xs.android.core.database.model.algorithm.Algorithm
import com.lanteren.xs.android.core.database.model.algorithm.AlgorithmVariable
import com.lanteren.xs.android.core.database.model.algorithm.LanterenSensor
import com.lanteren.xs.android.core.database.model.algorithm.repository.AlgorithmRepository
import com.lanteren.xs.android.core.database.model.algorithm.repository.AlgorithmVariableRepository
import com.lanteren.xs.android.core.database.model.algorithm.repository.LanterenSensorRepository
import com.lanteren.xs.android.core.informedconsent.contract.InformedConsentCoupleSensorContract
import com.lanteren.xs.android.core.informedconsent.model.SensorCheckResult
import com.lanteren.xs.android.core.informedconsent.model.SensorCheckStatus
import com.polidea.rxandroidble2.exceptions.BleDisconnectedException

import `j$`.time.ZoneId
import `j$`.time.ZonedDateTime
import `j$`.util.Optional

import java.util.UUID
import java.util.concurrent.TimeUnit

import kotlin.properties.Delegates

import timber.log.Timber

import vc.l_2
import vc.o_2
import vc.s_2

import wd.a_2

import zc.c_2

class InformedConsentCoupleSensorPresenter @JvmOverloads constructor(private val view: InformedConsentCoupleSensorContract.View,
                                           private val algId: Int,
                                           private val rxBleClient: h0_2,

                                           private val algorithmRepository: AlgorithmRepository = AlgorithmRepository(),
                                           private val lanterenSensorRepository: LanterenSensorRepository = LanterenSensorRepository(),
                                           private val algorithmVariableRepository: AlgorithmVariableRepository = AlgorithmVariableRepository()
) : InformedConsentCoupleSensorContract.Presenter {

    private var disposable: c_2? = null
    private var delayedDisposable: c_2? = null
    private val checkIsRunningSubject: a_2<SensorCheckStatus> = a_2.A1()

    override fun stop() {
        disposable?.dispose()
    }

    override fun start() {
        if (sensorForId == null) {
            val sensors = lanterenSensorRepository.queryForAll()
            if (sensors.size > 0) {
                setLanterenSensor(sensors[sensors.size - 1].sensorName, sensors[sensors.size - 1].sensorMac)
            }
        }
        view.updateSensorUI(sensorForId)
        view.buildAlgorithmUI(algorithm.algorithmVariables)
    }

    override fun deleteDataOnSensor() {
        checkIsRunningSubject.onNext(SensorCheckStatus(true, false, false))
        val vars = view.collectAlgorithmValues()
        var connection: o0_2 by Delegates.notNull()

        disposable = rxBleClient.b(sensorForId?.sensorMac ?: "")
                .a(false)
                .U {
                    // kept for the capability check that follows the deletion
                    connection = it
                }
                .f0 { rxBleConnection ->
                    val dataAvailable: l_2<DataAvailable> = rxBleConnection.a(DataAvailable.CHARACTERISTIC.uuid).f0 { it }
                            .x0 { att ->
                                DataAvailable(att)
                            }

                    val writeDeleteCharacteristic: l_2<ByteArray> = rxBleConnection.e(DeleteData.CHARACTERISTIC.uuid, DeleteData(true).bytes).O()

                    l_2.t(dataAvailable, writeDeleteCharacteristic) { dataAvailable, _ ->
                        !dataAvailable.dataAvailable
                    }
                }
                .f0 { dataNotAvailable: Boolean ->

                    if (!dataNotAvailable) {
                        throw IllegalArgumentException("Could'nt delete data")
                    }

                    l_2.w0(connection)
                            .x(
                                    { conn ->
                                        checkSensorCompose(conn, vars)
                                    })

                }
                .G0(yc.a_2.a())
                .J(5, TimeUnit.SECONDS)
                .Z0({ result ->
                    sensorIsCapable(result, vars)

                }) { t -> showCompatibilityError(t) }
    }

    override fun stopMeasurement() {
        checkIsRunningSubject.onNext(SensorCheckStatus(true, false, false))

        disposable = rxBleClient.b(sensorForId?.sensorMac ?: "")
                .a(false)
                .x0 {
                    it.e(MeasurementEnabled.CHARACTERISTIC.uuid, MeasurementEnabled(false).bytes).O()
                }
                .f0 { it }
                .x0 { bytes ->
                    MeasurementEnabled(bytes)
                }
                .Z0({
                    disposable?.dispose()
                    checkSensorIsCapable()
                }) { t -> showCompatibilityError(t) }
    }


    override fun setLanterenSensor(name: String, mac: String) {
        deleteSensorAndAlgorithmConnection()

        val sensor = LanterenSensor(name,
                mac,
                true,
                true)


        lanterenSensorRepository.saveSensor(sensor, algorithm)
    }

    override val sensorForId: LanterenSensor? get() {
        return lanterenSensorRepository.getFirstSensorForAlgorithmId(algId)
    }


    override fun cancelCheckSensor() {
        checkIsRunningSubject.onNext(SensorCheckStatus(false, false, false))
    }

    override fun checkSensorIsCapable() {

        delayedDisposable?.dispose()
        delayedDisposable = null
        checkIsRunningSubject.onNext(SensorCheckStatus(true, false, false))

        val vars = view.collectAlgorithmValues()

        disposable = rxBleClient.b(sensorForId?.sensorMac ?: "")
                .a(false)
                .x({ rxConnection -> checkSensorCompose(rxConnection, vars) })
                .G0(yc.a_2.a())
                .Z0({ result ->
                    sensorIsCapable(result, vars)
                }) { t -> showCompatibilityError(t) }
    }

    private fun checkNecessaryCharacteristicsAreAvailable(rxBleConnection: o0_2): l_2<Boolean> {
        return l_2.q0<UUID>(algorithm.characteristics)
                .m0 { uuid ->
                    rxBleConnection.b()
                            .t<BluetoothGattCharacteristic> { o ->
                                o.b(uuid)
                            }
                            .y { true }
                            .D { false }
                }
                .e { it }
                .O()
    }

    private fun checkSensorCompose(rxBleConnectionObservable: l_2<o0_2>, vars: List<AlgorithmVariable>): o_2<SensorCheckResult> {
        return rxBleConnectionObservable.f0 { rxBleConnection ->

            val sensorRequirements = rxBleConnection.let { connection ->
                writeSensorRequirements(connection)
            }

            val algReqs = rxBleConnection.let { connection ->
                writeCharacteristicRequirements(connection, vars)
            }

            val characteristicsAvailable = rxBleConnection.let { connection ->
                checkNecessaryCharacteristicsAreAvailable(connection)
            }

            val sensorState = rxBleConnection.let { connection ->
                checkSensorState(connection)
            }

            l_2.v(sensorRequirements,
                    algReqs,
                    characteristicsAvailable,
                    sensorState) { requirementsWritten: Boolean,
                                   charsRequirementsWritten: Boolean,
                                   charsAvailable: Boolean,
                                   connectionModel: StartBluetoothConnectionModel ->

                SensorCheckResult(requirementsWritten && charsRequirementsWritten,
                        charsAvailable,
                        connectionModel)
            }
        }
    }

    private fun checkSensorState(connection: o0_2): l_2<StartBluetoothConnectionModel> {
        val dataAvailable = connection.d(LanterenCharacteristics.DATA_AVAILABLE.uuid)
                .y { DataAvailable(it) }
                .O()

        val measurementEnabled = connection.d(LanterenCharacteristics.MEASUREMENT_ENABLED.uuid)
                .y { MeasurementEnabled(it) }
                .O()

        val firmware = connection.d(Characteristics.FIRMWARE_REVISION_STRING.uuid)
                .y { FirmwareRevisionString(it) }
                .O()

        val batteryLevel = connection.d(Characteristics.BATTERY_LEVEL.uuid)
                .y { BatteryLevel(it) }
                .O()

        return l_2.v(dataAvailable,
                measurementEnabled,
                firmware,
                batteryLevel) { dataAvailable, measurementEnabled, firmwareRevisionString, batteryLevel ->
            StartBluetoothConnectionModel(dataAvailable, measurementEnabled, firmwareRevisionString, batteryLevel)
        }
    }

    private fun deleteSensorAndAlgorithmConnection(): Boolean {
        val sensor = sensorForId
        Timber.e("Delete sensor $sensor and algorithm connection")
        return if (sensor != null) {
            lanterenSensorRepository.deleteSensorAndAlgorithmConnection(algId, sensor)
        } else false
    }

    override val algorithm: Algorithm get() {
        return algorithmRepository.queryForId(algId)!!
    }


    fun sensorIsCapable(sensorIsCapable: SensorCheckResult, vars: List<AlgorithmVariable>) {
        disposable?.dispose()

        if (sensorIsCapable.canStart()) {
            checkIsRunningSubject.onNext(SensorCheckStatus(false, true, true))

            persistAlgorithmValues(vars)

            val sensor = sensorForId
            if (sensor != null) {
                sensor.setShouldConnect(true)
                sensor.firmwareVersion = sensorIsCapable.sensorFirmware
                lanterenSensorRepository.updateSensor(sensor)
            }


        } else {

            if (sensorIsCapable.measurementEnabled) {
                view.showMeasurementRunningDialog()

            } else if (sensorIsCapable.sensorStoppedAndDataAvailable()) {
                view.showDeleteDataOnSensorDialog()

            } else if (!sensorIsCapable.sensorFirmwareCapable) {
                emitFinishedAndResetDelayed()
                view.showSensorUpdateDialog()

            } else if (!sensorIsCapable.batteryLevelIsHighEnough) {
                emitFinishedAndResetDelayed()
                view.showBatteryLevelIsLow()

            } else {
                emitFinishedAndResetDelayed()
                view.showSensorIsNotCapableError()
            }
        }
    }

    private fun persistAlgorithmValues(vars: List<AlgorithmVariable>): Boolean {
        algorithmVariableRepository.deleteVariablesForAlgorithmId(algId)
        return algorithmVariableRepository.saveVariables(vars)
    }

    private fun emitFinishedAndResetDelayed() {
        checkIsRunningSubject.onNext(SensorCheckStatus(false, false, true))

        delayedDisposable = s_2.x(SensorCheckStatus(false, false, false))
                .j(5, TimeUnit.SECONDS)
                .E {
                    checkIsRunningSubject.onNext(it)
                }
    }

    override val checkIsRunningObservable: l_2<SensorCheckStatus> get() {
        return checkIsRunningSubject
    }

    private fun showCompatibilityError(throwable: Throwable) {
        disposable?.dispose()

        checkIsRunningSubject.onNext(SensorCheckStatus(false, false, true))

        delayedDisposable = s_2.x(SensorCheckStatus(false, false, false))
                .j(5, TimeUnit.SECONDS)
                .E {
                    checkIsRunningSubject.onNext(it)
                }


        if (throwable is BleDisconnectedException) {
            view.showDisconnectMessage()
        } else {
            Timber.e(throwable)
            view.showException(throwable)
        }
    }

    override fun resetSensorCheckStatus() {
        checkIsRunningSubject.onNext(SensorCheckStatus(false, false, false))
    }

    private fun writeCharacteristicRequirements(rxBleConnection: o0_2, vars: List<AlgorithmVariable>)
            : l_2<Boolean> {


        return l_2.q0<AlgorithmVariable>(vars)
                .x0 {
                    val optionalObject = Optional.ofNullable(getAttributeFromAlgorithmVariable(it))
                    optionalObject
                }
                .c0 { it.isPresent }
                .x0 { it.get() as AbstractReadWriteAttribute }
                .m0 { attribute ->
                    rxBleConnection.e(attribute.characteristic.uuid, attribute.bytes)
                            .y { true }
                            .D { false }
                }
                .e { it }
                .O()
    }


    private fun writeSensorRequirements(rxBleConnection: o0_2): l_2<Boolean> {
        return l_2.q0(mapOf<Characteristic, ByteArray>(
                LanterenCharacteristics.TIME_ZONE_ID to TimeZoneId(ZoneId.systemDefault().id).bytes,
                LanterenCharacteristics.TIME_ZONE_OFFSET to TimeZoneOffset(ZonedDateTime.now().offset.totalSeconds).bytes
        ).entries)
                .m0 { (first, second) ->
                    rxBleConnection.e(first.uuid, second).y { true }.D { false }
                }
                .e { it }
                .O()
    }



    fun getView(): InformedConsentCoupleSensorContract.View {
        return this.view
    }

    private fun getAttributeFromAlgorithmVariable(variable: AlgorithmVariable): AbstractReadWriteAttribute? {
        val characteristic = LanterenCharacteristics.lookup(variable.charUUID)

        return when {
            characteristic == AgeFloat.CHARACTERISTIC -> AgeFloat(variable.variableValue.toDouble())
            characteristic == Weight.CHARACTERISTIC -> Weight(variable.variableValue.toDouble())
            characteristic == Height.CHARACTERISTIC -> Height(variable.variableValue.toDouble())
            characteristic == SensorLocation.CHARACTERISTIC -> SensorLocation(EnumSensorLocation.getByValue(variable.variableValue.toShort()))
            characteristic == Gender.CHARACTERISTIC -> Gender(EnumGender.getByValue(variable.variableValue.toShort()))
            else -> null
        }
    }

}

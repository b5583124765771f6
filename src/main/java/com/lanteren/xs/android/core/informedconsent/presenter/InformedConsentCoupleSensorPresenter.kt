package com.lanteren.xs.android.core.informedconsent.presenter

import android.bluetooth.BluetoothGattCharacteristic

import com.polidea.rxandroidble2.RxBleClient
import com.polidea.rxandroidble2.RxBleConnection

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

import java.time.ZoneId
import java.time.ZonedDateTime
import java.util.Optional

import java.util.UUID
import java.util.concurrent.TimeUnit

import kotlin.properties.Delegates

import timber.log.Timber

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxjava3.subjects.BehaviorSubject

class InformedConsentCoupleSensorPresenter @JvmOverloads constructor(private val view: InformedConsentCoupleSensorContract.View,
                                           private val algId: Int,
                                           private val rxBleClient: RxBleClient,

                                           private val algorithmRepository: AlgorithmRepository = AlgorithmRepository(),
                                           private val lanterenSensorRepository: LanterenSensorRepository = LanterenSensorRepository(),
                                           private val algorithmVariableRepository: AlgorithmVariableRepository = AlgorithmVariableRepository()
) : InformedConsentCoupleSensorContract.Presenter {

    private var disposable: Disposable? = null
    private var delayedDisposable: Disposable? = null
    private val checkIsRunningSubject: BehaviorSubject<SensorCheckStatus> = BehaviorSubject.create()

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
        var connection: RxBleConnection by Delegates.notNull()

        disposable = rxBleClient.getBleDevice(sensorForId?.sensorMac ?: "")
                .establishConnection(false)
                .doOnNext {
                    // kept for the capability check that follows the deletion
                    connection = it
                }
                .flatMap { rxBleConnection ->
                    val dataAvailable: Observable<DataAvailable> = rxBleConnection.setupNotification(DataAvailable.CHARACTERISTIC.uuid).flatMap { it }
                            .map { att ->
                                DataAvailable(att)
                            }

                    val writeDeleteCharacteristic: Observable<ByteArray> = rxBleConnection.writeCharacteristic(DeleteData.CHARACTERISTIC.uuid, DeleteData(true).bytes).toObservable()

                    Observable.combineLatest(dataAvailable, writeDeleteCharacteristic) { dataAvailable, _ ->
                        !dataAvailable.dataAvailable
                    }
                }
                .flatMap { dataNotAvailable: Boolean ->

                    if (!dataNotAvailable) {
                        throw IllegalArgumentException("Could'nt delete data")
                    }

                    Observable.just(connection)
                            .compose(
                                    { conn ->
                                        checkSensorCompose(conn, vars)
                                    })

                }
                .delay(5, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    sensorIsCapable(result, vars)

                }) { t -> showCompatibilityError(t) }
    }

    override fun stopMeasurement() {
        checkIsRunningSubject.onNext(SensorCheckStatus(true, false, false))

        disposable = rxBleClient.getBleDevice(sensorForId?.sensorMac ?: "")
                .establishConnection(false)
                .map {
                    it.writeCharacteristic(MeasurementEnabled.CHARACTERISTIC.uuid, MeasurementEnabled(false).bytes).toObservable()
                }
                .flatMap { it }
                .map { bytes ->
                    MeasurementEnabled(bytes)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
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

        disposable = rxBleClient.getBleDevice(sensorForId?.sensorMac ?: "")
                .establishConnection(false)
                .compose({ rxConnection -> checkSensorCompose(rxConnection, vars) })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    sensorIsCapable(result, vars)
                }) { t -> showCompatibilityError(t) }
    }

    private fun checkNecessaryCharacteristicsAreAvailable(rxBleConnection: RxBleConnection): Observable<Boolean> {
        return Observable.fromIterable<UUID>(algorithm.characteristics)
                .flatMapSingle { uuid ->
                    rxBleConnection.discoverServices()
                            .flatMap<BluetoothGattCharacteristic> { o ->
                                o.getCharacteristic(uuid)
                            }
                            .map { true }
                            .onErrorReturn { false }
                }
                .all { it }
                .toObservable()
    }

    private fun checkSensorCompose(rxBleConnectionObservable: Observable<RxBleConnection>, vars: List<AlgorithmVariable>): ObservableSource<SensorCheckResult> {
        return rxBleConnectionObservable.flatMap { rxBleConnection ->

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

            Observable.combineLatest(sensorRequirements,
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

    private fun checkSensorState(connection: RxBleConnection): Observable<StartBluetoothConnectionModel> {
        val dataAvailable = connection.readCharacteristic(LanterenCharacteristics.DATA_AVAILABLE.uuid)
                .map { DataAvailable(it) }
                .toObservable()

        val measurementEnabled = connection.readCharacteristic(LanterenCharacteristics.MEASUREMENT_ENABLED.uuid)
                .map { MeasurementEnabled(it) }
                .toObservable()

        val firmware = connection.readCharacteristic(Characteristics.FIRMWARE_REVISION_STRING.uuid)
                .map { FirmwareRevisionString(it) }
                .toObservable()

        val batteryLevel = connection.readCharacteristic(Characteristics.BATTERY_LEVEL.uuid)
                .map { BatteryLevel(it) }
                .toObservable()

        return Observable.combineLatest(dataAvailable,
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

        delayedDisposable = Single.just(SensorCheckStatus(false, false, false))
                .delay(5, TimeUnit.SECONDS)
                .subscribe { 
                    checkIsRunningSubject.onNext(it)
                }
    }

    override val checkIsRunningObservable: io.reactivex.rxjava3.core.Observable<SensorCheckStatus> get() {
        return checkIsRunningSubject
    }

    private fun showCompatibilityError(throwable: Throwable) {
        disposable?.dispose()

        checkIsRunningSubject.onNext(SensorCheckStatus(false, false, true))

        delayedDisposable = Single.just(SensorCheckStatus(false, false, false))
                .delay(5, TimeUnit.SECONDS)
                .subscribe { 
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

    private fun writeCharacteristicRequirements(rxBleConnection: RxBleConnection, vars: List<AlgorithmVariable>)
            : Observable<Boolean> {


        return Observable.fromIterable<AlgorithmVariable>(vars)
                .map {
                    val optionalObject = Optional.ofNullable(getAttributeFromAlgorithmVariable(it))
                    optionalObject
                }
                .filter { it.isPresent }
                .map { it.get() as AbstractReadWriteAttribute }
                .flatMapSingle { attribute ->
                    rxBleConnection.writeCharacteristic(attribute.characteristic.uuid, attribute.bytes)
                            .map { true }
                            .onErrorReturn { false }
                }
                .all { it }
                .toObservable()
    }


    private fun writeSensorRequirements(rxBleConnection: RxBleConnection): Observable<Boolean> {
        return Observable.fromIterable(mapOf<Characteristic<*>, ByteArray>(
                LanterenCharacteristics.TIME_ZONE_ID to TimeZoneId(ZoneId.systemDefault().id).bytes,
                LanterenCharacteristics.TIME_ZONE_OFFSET to TimeZoneOffset(ZonedDateTime.now().offset.totalSeconds).bytes
        ).entries)
                .flatMapSingle { (first, second) ->
                    rxBleConnection.writeCharacteristic(first.uuid, second).map { true }.onErrorReturn { false }
                }
                .all { it }
                .toObservable()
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

/*
 * Drives one sensor over an RxAndroidBle connection. connectToSensor opens the link and runs the
 * subclass's checkSensorState to completion before its configureAndStartMeasurement. The protected
 * helpers give subclasses their building blocks: indication streams for every buffered
 * characteristic plus the battery, a serial write sequence, an hourly millisecond clock write, and
 * writes of values pushed through writeObservable. Write responses are wrapped into data objects
 * chosen by characteristic UUID. Stop requests on stopSensor disable measurement on the sensor and
 * are mirrored in isHandlingStopCommand.
 */
package com.lanteren.xs.android.core.bluetooth.api

import com.lanteren.movisensgattlib.LanterenCharacteristics
import com.lanteren.movisensgattlib.attributes.BatteryLevelBuffered
import com.lanteren.movisensgattlib.attributes.CurrentTimeMs
import com.lanteren.movisensgattlib.attributes.EnumMeasurementStatus
import com.lanteren.movisensgattlib.attributes.MeasurementEnabled
import com.lanteren.movisensgattlib.helper.AbstractData
import com.lanteren.movisensgattlib.helper.BufferedAttribute
import com.lanteren.movisensgattlib.helper.BufferedCharacteristic
import com.lanteren.smartgattlib.Characteristics
import com.lanteren.smartgattlib.attributes.BatteryLevel
import com.lanteren.smartgattlib.helper.AbstractAttribute
import com.lanteren.smartgattlib.helper.Characteristic
import com.lanteren.xs.android.core.bluetooth.data.CurrentTimeData
import com.lanteren.xs.android.core.bluetooth.data.CurrentTimeMsData
import com.lanteren.xs.android.core.bluetooth.data.MeasurementEnabledData
import com.lanteren.xs.android.core.bluetooth.data.SaveEnergyData
import com.lanteren.xs.android.core.bluetooth.util.Util
import com.lanteren.xs.android.core.database.model.algorithm.LanterenSensor
import com.lanteren.xs.android.core.utils.CalendarUtil
import com.polidea.rxandroidble2.RxBleClient
import com.polidea.rxandroidble2.RxBleConnection
import java.util.Date
import java.util.NoSuchElementException
import java.util.concurrent.TimeUnit
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.SingleObserver
import io.reactivex.subjects.PublishSubject
import timber.log.Timber

/**
 * Each entry of bufferedCharacteristics gets its own indication subscription. Every true value
 * from stopSensor triggers a write that disables measurement.
 */
abstract class AbstractBluetoothApi(
    private val bleClient: RxBleClient,
    val lanterenSensor: LanterenSensor,
    private val bufferedCharacteristics: Set<BufferedCharacteristic<out AbstractAttribute, out AbstractData>>,
    private val stopSensor: Observable<Boolean>,
    private val writeObservable: Observable<WritableSensorData> // will be used to write a value to the sensor
) : IBluetoothApi {
    /**
     * boolean that indicates if a stop command from stopSensor is being handled
     */
    protected var isHandlingStopCommand = false


    /**
     * A PublishSubject gives each subscriber only the statuses emitted after it subscribes.
     * Because the field is protected, subclasses feed it.
     */
    protected val measurementStatusObservable: PublishSubject<EnumMeasurementStatus> = PublishSubject.create()

    private fun createBufferedAttribute(
        bytes: ByteArray,
        characteristic: BufferedCharacteristic<*, *>
    ): BufferedAttribute<*> {
        // If the created attribute is not a BufferedAttribute, the cast throws ClassCastException
        // and the indication stream errors.
        return characteristic.createAttribute(bytes) as BufferedAttribute<*>
    }

    private fun getAbstractDataFromCharacteristic(
        characteristic: Characteristic<*>,
        it: ByteArray
    ): AbstractData {
        // Both timestamp arguments come from the same clock read. Any characteristic other than
        // these four throws IllegalArgumentException, which inside the Rx map calls becomes an
        // error of the write stream.
        val currentTimeInMillis = CalendarUtil.getCurrentTimeInMillis()
        return if (characteristic.uuid == LanterenCharacteristics.SAVE_ENERGY.uuid) {
            SaveEnergyData(currentTimeInMillis, currentTimeInMillis, 60, it)
        } else if (characteristic.uuid == LanterenCharacteristics.MEASUREMENT_ENABLED.uuid) {
            MeasurementEnabledData(currentTimeInMillis, currentTimeInMillis, 60, it)
        } else if (characteristic.uuid == LanterenCharacteristics.CURRENT_TIME.uuid) {
            CurrentTimeData(currentTimeInMillis, currentTimeInMillis, 60, it)
        } else if (characteristic.uuid == LanterenCharacteristics.CURRENT_TIME_MS.uuid) {
            CurrentTimeMsData(currentTimeInMillis, currentTimeInMillis, 60, it)
        } else throw IllegalArgumentException()
    }

    abstract fun checkSensorState(rxBleConnection: RxBleConnection): Observable<AbstractData>

    abstract fun configureAndStartMeasurement(rxBleConnection: RxBleConnection): ObservableSource<out AbstractData>
    private fun getIndicationObservable(
        rxBleConnection: RxBleConnection,
        bufferedCharacteristic: BufferedCharacteristic<*, *>
    ): Observable<AbstractData> {
        // setupIndication emits an inner Observable once the indication is enabled. Flattening it
        // yields raw byte arrays, and each array is parsed into a buffered attribute whose entries
        // are emitted one by one.
        return Observable.just(bufferedCharacteristic)
            .flatMap { characteristic ->
                rxBleConnection.setupIndication(characteristic.uuid)
            }.flatMap { characteristic -> characteristic }
            .map { createBufferedAttribute(it, bufferedCharacteristic) }
            .flatMapIterable<AbstractData> { it.data }
    }

    /**
     * Disables the measurement on the sensor whenever stopSensor emits true.
     *
     * @return Observable emitting the data of the written measurement enabled characteristic
     */
    override fun getSensorStoppedObservable(rxBleConnection: RxBleConnection): ObservableSource<AbstractData> {
        // Every value is stored in isHandlingStopCommand before filtering, so a false value clears
        // the flag while only a true value writes MeasurementEnabled(false).
        return stopSensor
            .doOnNext { stopped: Boolean -> isHandlingStopCommand = stopped }
            .filter { stopped: Boolean -> stopped }
            .flatMap {
                val characteristic = LanterenCharacteristics.MEASUREMENT_ENABLED
                val byteArray: ByteArray =
                    MeasurementEnabled(false).bytes
                writeLanterenAttribute(rxBleConnection, characteristic, byteArray)
                    .onErrorReturn {
                        // A failed disable write is reported as measurement still enabled, so a
                        // write error does not end the stop stream.
                        MeasurementEnabledData(
                            isMeasurementEnabled = true
                        )
                    }
            }
    }

    protected fun getBatteryObservable(rxBleConnection: RxBleConnection): Observable<AbstractData> {
        // This is a single read of the standard battery level. Buffered battery readings arrive
        // separately through indications, and the merge puts both into one stream.
        val batteryLevelOnChange =
            rxBleConnection.readCharacteristic(Characteristics.BATTERY_LEVEL.uuid).toObservable()
                .map { BatteryLevel(it) }
                .map { getBatteryLevelData(it) }

        val batteryLevelBuffered =
            rxBleConnection.setupIndication(LanterenCharacteristics.BATTERY_LEVEL_BUFFERED.uuid)
                .flatMap { it }
                .map { BatteryLevelBuffered(it) }
                .flatMapIterable { obj: BatteryLevelBuffered -> obj.data }

        return Observable.merge<AbstractData>(batteryLevelOnChange, batteryLevelBuffered)
            .map { it }
    }

    /**
     * Observable emitting the notifications of the measurement enabled characteristic of the sensor.
     *
     * @param rxBleConnection the connection to the sensor
     * @return Observable with MeasurementEnabledData
     */
    protected open fun getEnableMeasurementNotificationObservable(
        rxBleConnection: RxBleConnection
    ): Observable<MeasurementEnabledData> {
        // The characteristic uses notifications, not indications. Each notified value is wrapped
        // as MeasurementEnabledData.
        return rxBleConnection.setupNotification(LanterenCharacteristics.MEASUREMENT_ENABLED.uuid)
            .flatMap { characteristic -> characteristic }
            .map { MeasurementEnabledData(bytes = it) }
    }

    /**
     * Enables the indication of all buffered Characteristics
     *
     * @param rxBleConnection Connection to the sensor
     * @return an observable, that emits all buffered Characteristic values and the battery level
     */
    protected fun enableIndicationForAllBufferedCharacteristics(rxBleConnection: RxBleConnection): Observable<AbstractData> {
        // Builds one indication observable per buffered characteristic and appends the battery
        // observable through the SingleSource lambda. blockingGet collects them into a list; every
        // source there emits synchronously, so it returns immediately. merge then subscribes to
        // all of them together, so their data interleaves.
        return Observable.merge(
            Observable.fromIterable(bufferedCharacteristics)
                .map { bufferedCharacteristic ->
                    getIndicationObservable(
                        rxBleConnection,
                        bufferedCharacteristic
                    )
                }
                .mergeWith { observer: SingleObserver<in Observable<AbstractData>> ->
                    observer.onSuccess(getBatteryObservable(rxBleConnection))
                }
                .toList()
                .blockingGet()
        )
    }

    /**
     * This observable will set the current time in ms of the device onto the sensor every 60 minutes.
     *
     * @param rxBleConnection the connection to the sensor
     * @return an Observable that emits the newly written current time
     */
    protected fun getWriteCurrentTimeInMillisObservable(rxBleConnection: RxBleConnection): Observable<AbstractData> {
        // interval first fires 60 minutes after subscription, not at once. The byte lambda creates
        // a new Date on each attempt, so every retry carries the current time.
        return Observable.interval(60, TimeUnit.MINUTES)
            .flatMap {
                val characteristic = LanterenCharacteristics.CURRENT_TIME_MS
                writeCharacteristicAndRepeatIfNotInTime(
                    rxBleConnection,
                    characteristic
                ) { CurrentTimeMs(Date()).bytes }
            }
    }

    /**
     * Writes the value of byteFunction to the characteristic and repeats the write
     * if the response did not arrive within one second.
     */
    protected fun writeCharacteristicAndRepeatIfNotInTime(
        rxBleConnection: RxBleConnection,
        characteristic: Characteristic<*>,
        byteFunction: () -> ByteArray
    ): Observable<AbstractData> {
        // Because the chain starts from just(), every retry reads the start time again and calls
        // byteFunction again. A response counts only if it arrives within 1000 ms: start 10000,
        // response 10800 passes. A response at 11200 is filtered out, and the empty Maybe makes
        // toSingle signal NoSuchElementException. retryWhen maps that to an emission, which
        // resubscribes. Any other error is rethrown and ends the stream, and late responses are
        // retried without limit.
        return Observable.just(rxBleConnection)
            .map { rxBleConnection: RxBleConnection ->
                Pair(
                    CalendarUtil.getCurrentTimeInMillis(),
                    rxBleConnection
                )
            }
            .flatMapSingle { pair: Pair<Long, RxBleConnection> ->
                pair.second.writeCharacteristic(characteristic.uuid, byteFunction())
                    .map { bytes: ByteArray ->
                        Pair(
                            CalendarUtil.getCurrentTimeInMillis(),
                            bytes
                        )
                    }
                    .filter { response: Pair<Long, ByteArray> -> response.first - pair.first < TimeUnit.SECONDS.toMillis(1) }
                    .map { response: Pair<Long, ByteArray> ->
                        getAbstractDataFromCharacteristic(
                            characteristic,
                            response.second
                        )
                    }
                    .toSingle()
            }.retryWhen { errors: Observable<Throwable> ->
                errors.map { err: Throwable -> if (err is NoSuchElementException) "" else throw err }
            }
    }

    /**
     * This method concatenates the given observables with writing the current time, enabling the measurement
     * and enabling save energy on the sensor.
     *
     * @param rxBleConnection  the connection to the sensor
     * @param observableList a list that contains every Observable which needs to be executed
     */
    protected fun writeLanterenAttributes(
        rxBleConnection: RxBleConnection,
        vararg observableList: Observable<AbstractData> = arrayOf()
    ): Observable<AbstractData> {
        // The vararg is copied into a mutable list so the fixed writes can follow the caller's
        // observables.
        val list = ArrayList(
            observableList.toList()
        )
        list.add(writeCharacteristicAndRepeatIfNotInTime(
            rxBleConnection,
            LanterenCharacteristics.CURRENT_TIME
        ) { Util.localTimeAsBytes }
        )
        list.add(
            writeLanterenAttribute(
                rxBleConnection,
                LanterenCharacteristics.MEASUREMENT_ENABLED,
                Util.getBooleanAsBytes(true)
            )
        )
        list.add(writeLanterenAttribute(rxBleConnection, LanterenCharacteristics.SAVE_ENERGY, Util.getBooleanAsBytes(true)))

        // concat subscribes to each source only after the previous one completes. The order is the
        // caller's observables, then current time, measurement enabled and save energy. A caller
        // observable that never completes holds back all three writes.
        return Observable.concat(list)
    }

    private fun writeLanterenAttribute(
        rxBleConnection: RxBleConnection,
        characteristic: Characteristic<*>,
        payload: ByteArray
    ): Observable<AbstractData> {
        // This is one plain write with no timing check or retry. The echoed bytes are wrapped by
        // characteristic type.
        return rxBleConnection.writeCharacteristic(characteristic.uuid, payload).toObservable()
            .map { bytes ->
                getAbstractDataFromCharacteristic(
                    characteristic,
                    bytes
                )
            }
    }

    /**
     * This observable writes every WritableSensorData emitted by writeObservable to the sensor.
     *
     * @param rxBleConnection the connection to the sensor
     * @return an Observable that emits the written data
     */
    fun writeValueToSensorObservable(rxBleConnection: RxBleConnection): Observable<AbstractData> {
        // flatMap starts each write as soon as its request arrives, without waiting for earlier
        // ones. repeatedIfNotInTime selects the timed retrying path; otherwise byteFunction is
        // called once for a plain write.
        return writeObservable.flatMap { sensorData: WritableSensorData ->
            if (sensorData.repeatedIfNotInTime) writeCharacteristicAndRepeatIfNotInTime(
                rxBleConnection,
                sensorData.characteristic,
                sensorData.byteFunction
            ) else writeLanterenAttribute(
                rxBleConnection,
                sensorData.characteristic,
                sensorData.byteFunction()
            )
                .doOnError { err: Throwable ->
                    Timber.e(err)
                }
        }
    }

    override fun getMeasurementStatusObservable(): Observable<EnumMeasurementStatus> {
        return measurementStatusObservable
    }

    override fun connectToSensor(): Observable<AbstractData> {
        // establishConnection(false) connects directly instead of waiting for the device to
        // appear. If the connection drops, the whole stream errors.
        return bleClient.getBleDevice(lanterenSensor.sensorMac)
            .establishConnection(false).flatMap { rxBleConnection ->
                Observable.concat(
                    checkSensorState(
                        rxBleConnection
                    ),
                    configureAndStartMeasurement(
                        rxBleConnection
                    )
                )
            }
    }

}

/*
 * Robolectric tests of BluetoothService with one coupled sensor taken from StandInRxBleClient.
 * startService first saves a heart-rate Algorithm and the sensor to the database and registers a
 * GenericAlgorithm from the AlgorithmFeed for that sensor in the AlgorithmContainer held by Koin.
 * Only then does it create and start the service, so the service finds all of these when it
 * starts, and it returns the binder the tests drive. Later commands replay the Intent saved in an
 * AlarmManager alarm through the same ServiceController, which keeps one service instance and its
 * state across the steps. Connection state is read from the binder's observable, and feed records
 * what the algorithm triggered.
 */
package com.lanteren.xs.android.core.bluetooth.service

import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import com.lanteren.movisensgattlib.LanterenCharacteristics
import com.lanteren.movisensgattlib.attributes.CurrentTimeMs
import com.lanteren.movisensgattlib.attributes.HrMeanBuffered
import com.lanteren.movisensgattlib.attributes.HrMeanData
import com.lanteren.movisensgattlib.attributes.MeasurementEnabled
import com.lanteren.smartgattlib.attributes.DefaultAttribute
import com.lanteren.smartgattlib.helper.Characteristic
import com.lanteren.standin.StandInRxBleClient
import com.lanteren.xs.android.core.application.lanterenXS
import com.lanteren.xs.android.core.bluetooth.api.WritableSensorData
import com.lanteren.xs.android.core.bluetooth.util.AlgorithmContainer
import com.lanteren.xs.android.core.database.model.algorithm.Algorithm
import com.lanteren.xs.android.core.database.model.algorithm.LanterenSensor
import com.lanteren.xs.android.core.database.model.algorithm.repository.LanterenSensorRepository
import com.lanteren.xs.android.core.di.getFromDatabaseScope
import com.lanteren.xs.triggeralgorithm.AlgorithmFeed
import com.lanteren.xs.triggeralgorithm.AlgorithmFeed.at
import com.lanteren.xs.triggeralgorithm.impl.algorithm.GenericAlgorithm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Date

/**
 * The Bluetooth service as sampling starts it, with a sensor coupled for a heart-rate algorithm; the sensor is
 * the stand-in the app's RxBleClient hands out.
 */
@RunWith(RobolectricTestRunner::class)
class BluetoothServiceTest {
    private val app = RuntimeEnvironment.getApplication() as lanterenXS
    private val sensor = StandInRxBleClient.create(app).sensors.first()
    /**
     * The sensor row as saved, with firmware 1.15.0. The same object is the key when the
     * connection-state map is read.
     */
    private val coupled = LanterenSensor(sensor.name, sensor.macAddress, true, true).apply { firmwareVersion = "1.15.0" }
    private val feed = AlgorithmFeed()

    /**
     * One controller per test; every withIntent and startCommand on it reaches the service that
     * startService created.
     */
    private val service = Robolectric.buildService(BluetoothService::class.java)

    private fun startService(): BluetoothService.BluetoothBinder {
        val algorithm = Algorithm("hr", "Heart rate", GenericAlgorithm::class.java.name, 1, setOf(LanterenCharacteristics.HR_MEAN_BUFFERED.uuid))
        app.dbHelper.algorithmDao.createOrUpdate(algorithm)
        getFromDatabaseScope(LanterenSensorRepository::class.java).saveSensor(coupled, algorithm)
        // The algorithm triggers when HR_MEAN_BUFFERED is greater than 100.0 for at least 3
        // values, as the readings below show.
        KoinJavaComponent.get<AlgorithmContainer>(AlgorithmContainer::class.java).addAlgorithm(coupled, feed.start(GenericAlgorithm::class.java,
            "characteristic", LanterenCharacteristics.lookup(LanterenCharacteristics.HR_MEAN_BUFFERED.uuid),
            "logicalOperatorString", "greater", "firstCompareValue", 100.0, "temporalOperatorString", "at least", "temporalValue", 3))
        // Start id 1; the later commands in these tests use ids 2, 3 and up.
        return service.create().startCommand(0, 1).get().onBind(Intent()) as BluetoothService.BluetoothBinder
    }

    /**
     * Takes the first emission of the connection-state map and looks up the coupled sensor;
     * getValue throws if the sensor is not in the map.
     */
    private fun BluetoothService.BluetoothBinder.isConnected() =
        connectionStateObservable.composeToSensorConnectionModelMap().blockingFirst().getValue(coupled).isConnected

    @Test
    fun readsTheSensorIntoTheAlgorithmsTakesWritesAndStops() {
        val binder = startService()
        assertTrue(binder.serviceStarted && binder.isConnected())

        val heartRates = listOf(90.0, 110.0, 120.0, 130.0, 95.0)
        // Five readings, one per minute, using at(1) to at(5). 90 is not above 100. 110, 120 and
        // 130 are the first three above it, so the trigger fires once on 130, and 95 adds none.
        sensor.update(LanterenCharacteristics.HR_MEAN_BUFFERED, HrMeanBuffered(heartRates.mapIndexed { m, hr -> HrMeanData(0, at(m + 1), 60, hr) }))
        assertEquals(listOf("0 Generic Trigger triggerd: greater 130.0"), feed.triggers)

        // The byte function writes CurrentTimeMs for 5000 ms after the epoch. Reading the sensor's
        // value back shows that the bytes arrived.
        binder.writeLanterenAttributeToSensor(WritableSensorData(LanterenCharacteristics.CURRENT_TIME_MS, byteFunction = { CurrentTimeMs(Date(5000)).bytes }))
        assertEquals(5000L, CurrentTimeMs(sensor.value(LanterenCharacteristics.CURRENT_TIME_MS)!!).currentTimeMs.time)

        binder.stopSensors()
        assertFalse(MeasurementEnabled(sensor.value(LanterenCharacteristics.MEASUREMENT_ENABLED)!!).measurementEnabled)
        // Stopping disables measurement on the sensor and leaves no sensor the repository would
        // connect again.
        assertTrue(getFromDatabaseScope(LanterenSensorRepository::class.java).queryForAllConnectable().isEmpty())
    }

    @Test
    fun aLostSensorIsRescannedAndConnectedAgainByAlarms() {
        val binder = startService()
        val alarms = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        // Leaving range must drop the connection at once, before any alarm is replayed.
        sensor.inRange = false
        assertFalse(binder.isConnected())

        sensor.inRange = true
        // the rescan alarm finds the sensor and sets the connect alarm, which connects it
        repeat(2) { service.withIntent(shadowOf(alarms.peekNextScheduledAlarm()!!.operation).savedIntent).startCommand(0, 2) }
        assertTrue(binder.isConnected())
    }

    /**
     * A write the sensor fails ends, and the controller drops the connection to rescan; a connect command while
     * connected replaces the connection, so a forced reconnect leaves none; the rescan alarm of a sensor no longer
     * coupled finds none and does nothing.
     */
    @Test
    fun failedWritesRepeatedConnectsAndUncoupledSensorsLeaveNoConnection() {
        val binder = startService()
        val alarms = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        // Replays the most recently scheduled alarm whose action ends with the given suffix, such
        // as .RESCAN; last throws if there is none, which fails the test.
        val command = { action: String ->
            service.withIntent(alarms.scheduledAlarms.map { shadowOf(it.operation).savedIntent }.last { it.action!!.endsWith(action) })
        }
        // a write (repeated if late, as WriteTimeToSensorAction's) to a characteristic the sensor lacks
        val lacking = Characteristic("4c4e0fff-0000-4000-8000-000000000000", "Lacking", DefaultAttribute::class.java)
        binder.writeLanterenAttributeToSensor(WritableSensorData(lacking, true) { byteArrayOf(1) })
        // Writing one byte to it fails on the sensor, and the connection is gone right after.
        assertFalse(binder.isConnected())

        // the rescan alarm finds the sensor; its connect alarm comes twice, the second while connected
        command(".RESCAN").startCommand(0, 2)
        repeat(2) { command(".CONNECT").startCommand(0, 3) }
        command(".FORCE_RECONNECT").startCommand(0, 4)
        // A reading is pushed after the forced reconnect, and the sensor must still count as not
        // connected.
        sensor.update(LanterenCharacteristics.HR_MEAN_BUFFERED, HrMeanBuffered(listOf(HrMeanData(0, at(1), 60, 90.0))))
        assertFalse(binder.isConnected())

        // the participant couples another sensor (the consent's sensor page deletes this one); its rescan alarm comes
        getFromDatabaseScope(LanterenSensorRepository::class.java).deleteSensorAndAlgorithmConnection(1, coupled)
        // Only success is checked: the replayed rescan must not throw for a sensor the repository
        // no longer holds.
        assertTrue(runCatching { command(".RESCAN").startCommand(0, 5) }.isSuccess)
    }
}

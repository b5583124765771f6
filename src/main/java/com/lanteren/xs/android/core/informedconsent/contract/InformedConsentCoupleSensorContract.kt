/*
 * Declares the view and presenter pair for coupling one sensor. The presenter publishes check
 * progress as an RxJava Observable of SensorCheckStatus. The view answers with sensor UI updates
 * and a dialog for each blocking condition: not capable, measurement running, low battery, data
 * left on the sensor, update needed.
 */
package com.lanteren.xs.android.core.informedconsent.contract

import com.lanteren.xs.android.core.BasePresenter
import com.lanteren.xs.android.core.BaseView
import com.lanteren.xs.android.core.database.model.algorithm.Algorithm
import com.lanteren.xs.android.core.database.model.algorithm.AlgorithmVariable
import com.lanteren.xs.android.core.database.model.algorithm.LanterenSensor
import com.lanteren.xs.android.core.informedconsent.model.SensorCheckStatus
import io.reactivex.rxjava3.core.Observable

interface InformedConsentCoupleSensorContract {
    interface View : BaseView<Presenter> {
        /**
         * The sensor is nullable, so the view must handle a null sensor.
         */
        fun updateSensorUI(lanterenSensor: LanterenSensor?)

        fun showDisconnectMessage()
        fun showException(exception: Throwable)

        fun buildAlgorithmUI(algorithmVariables: List<AlgorithmVariable>)

        /**
         * Reads back the values entered in the UI that buildAlgorithmUI built from the algorithm
         * variables.
         */
        fun collectAlgorithmValues(): List<AlgorithmVariable>

        fun enableValidation()

        fun showSensorIsNotCapableError()

        fun showMeasurementRunningDialog()

        fun showBatteryLevelIsLow()

        fun showDeleteDataOnSensorDialog()

        fun showSensorUpdateDialog()
    }

    interface Presenter : BasePresenter {
        /**
         * The check status is exposed as a stream rather than a return value, so the view can
         * observe each status change.
         */
        val checkIsRunningObservable: Observable<SensorCheckStatus>

        fun cancelCheckSensor()

        fun deleteDataOnSensor()

        fun checkSensorIsCapable()

        fun resetSensorCheckStatus()

        fun stopMeasurement()

        /**
         * Selects the sensor by name and MAC address before the check or sensorForId is used.
         */
        fun setLanterenSensor(sensorName: String, macAddress: String)

        val sensorForId: LanterenSensor?

        val algorithm: Algorithm
    }
}

/*
 * Runs the screen that couples a BLE sensor to an algorithm and checks it, pairing this fragment
 * (the view) with a presenter that owns the sensor and the check. The scan screen's result arrives
 * in onNavigationResult and updates the presenter's sensor. Parameter validation and the
 * presenter's check status both feed a BehaviorSubject of CoupleSensorFragmentData, and updateUI
 * reads it to set input, the check button and the activity's Next flag. The order of calls
 * matters: onCreate builds the presenter, onViewCreated starts it and emits the first state, and
 * onResume rebuilds the button and subscribes again each time.
 */
package com.lanteren.xs.android.core.informedconsent.fragments

import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.polidea.rxandroidble2.RxBleClient
import com.dd.CircularProgressButton
import com.google.android.material.snackbar.Snackbar
import by.kirich1409.viewbindingdelegate.viewBinding
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.database.model.algorithm.AlgorithmVariable
import com.lanteren.xs.android.core.database.model.algorithm.LanterenSensor
import com.lanteren.xs.android.core.databinding.CoupleSensorFragmentBinding
import com.lanteren.xs.android.core.fragments.AlertDialogFragment
import com.lanteren.xs.android.core.informedconsent.activity.InformedConsentActivityViewModel
import com.lanteren.xs.android.core.informedconsent.contract.InformedConsentCoupleSensorContract
import com.lanteren.xs.android.core.informedconsent.model.CoupleSensorFragmentData
import com.lanteren.xs.android.core.informedconsent.model.SensorCheckStatus
import com.lanteren.xs.android.core.informedconsent.presenter.InformedConsentCoupleSensorPresenter
import com.lanteren.xs.android.core.utils.DisplayUtil
import com.lanteren.xs.android.core.utils.NavigationResultInterface
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.subjects.BehaviorSubject

class InformedConsentCoupleSensorFragment : Fragment(R.layout.couple_sensor_fragment), InformedConsentCoupleSensorContract.View, NavigationResultInterface{

    private val binding: CoupleSensorFragmentBinding by viewBinding(CoupleSensorFragmentBinding::bind)
    private val args: InformedConsentCoupleSensorFragmentArgs by navArgs()
    private val activityViewModel : InformedConsentActivityViewModel by activityViewModels()
    /**
     * A BehaviorSubject replays the latest state, so the subscription made in each onResume
     * repaints a new button with the current state right away.
     */
    private val dataSubject = BehaviorSubject.create<CoupleSensorFragmentData>()

    private lateinit var presenter: InformedConsentCoupleSensorContract.Presenter
    private var snackbar: Snackbar? = null
    private var checkSensorButton: CircularProgressButton? = null

    /**
     * Holds the latest AND of all parameter validations; buildAlgorithmUI sets it to true when
     * there are no validators.
     */
    private var isConfigValid = false

    private var checkRunningDisposable: Disposable? = null
    private var validationDisposable: Disposable? = null
    private var uiDisposable: Disposable? = null
    private var firstEmittedDisposable: Disposable? = null

    /**
     * These two flags feed the skip count in enableValidation, so that subscribing again does not
     * reset an existing check.
     */
    private var isRestarted = false
    private var isPoppedFromBackstack = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps this instance, with its presenter and disposable fields, across configuration
        // changes; isPoppedFromBackstack depends on those fields surviving.
        retainInstance = true
        presenter = InformedConsentCoupleSensorPresenter(this, args.algorithmId, RxBleClient.create(requireContext()))
    }

    override fun onDestroy() {
        super.onDestroy()
        // The presenter is stopped only when the fragment is destroyed, not when its view is, so a
        // check keeps running while the screen is on the back stack.
        presenter.stop()
        snackbar?.dismiss()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // These subscriptions touch the binding, so they end with the view; onResume and
        // onViewCreated create them again.
        checkRunningDisposable.disposeIfNotNull()
        validationDisposable.disposeIfNotNull()
        uiDisposable.disposeIfNotNull()
        firstEmittedDisposable.disposeIfNotNull()
    }

    /**
     * Applies the scan screen's result: with no sensor yet, the label shows the name or a
     * placeholder, and a sensor is set only if both name and MAC are present; with a sensor, it is
     * replaced only when both are present and one differs, e.g. same name but a new MAC.
     */
    override fun onNavigationResult(result: Bundle) {
        val name = result.getString(InformedConsentScanDevicesFragment.NAME_ADDRESS_KEY)
        val mac = result.getString(InformedConsentScanDevicesFragment.MAC_ADDRESS_KEY)

        val currentSensor = presenter.sensorForId

        val isNameEmpty = name.isNullOrEmpty()
        val isMacEmpty = mac.isNullOrEmpty()

        if(currentSensor == null) {
            binding.sensorName.text = if(isNameEmpty) getString(R.string.no_sensor) else name
            if(isNameEmpty || isMacEmpty) return

            presenter.resetSensorCheckStatus()
            // The isNameEmpty and isMacEmpty return above means neither value is null here.
            presenter.setLanterenSensor(name!!, mac!!)
            updateSensorUI(presenter.sensorForId)
        } else if(!isNameEmpty && !isMacEmpty &&
                (currentSensor.getSensorName() != name || currentSensor.getSensorMac() != mac)) {
            presenter.setLanterenSensor(name!!, mac!!)
            presenter.resetSensorCheckStatus()
            updateSensorUI(presenter.sensorForId)
        }
    }

    override fun onResume() {
        super.onResume()
        // The old button is removed first, so repeated resumes do not stack buttons in the
        // placeholder.
        binding.circularButtonPlaceholder.removeAllViews()
        val view: View = View.inflate(context, R.layout.circular_button, null)
        checkSensorButton = view as CircularProgressButton

        binding.circularButtonPlaceholder.addView(
            checkSensorButton,
            FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT).apply {
                // Adds a bottom margin of 5 dp, converted to pixels.
                setMargins(0, 0, 0, DisplayUtil.dp2px(5.0f, context))
            }
        )

        checkSensorButton?.isIndeterminateProgressMode = true

        checkSensorButton?.setOnClickListener {
            checkSensor()
        }

        // onResume can run again after a pause without onDestroyView, so the earlier subscription
        // is disposed to avoid two subscriptions on the subject.
        uiDisposable.disposeIfNotNull()
        uiDisposable = dataSubject.subscribe {
            updateUI(it)
        }

        // Check status may arrive off the main thread, so it is moved there before it becomes UI
        // data.
        checkRunningDisposable = presenter.checkIsRunningObservable
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                transformToUiData(it)
            }

        enableValidation()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // isPoppedFromBackstack is true when an earlier onResume of this retained instance set
        // uiDisposable; disposing does not clear the field.
        isRestarted = savedInstanceState != null
        isPoppedFromBackstack = uiDisposable != null

        presenter.start()

        // combineLatest emits only after every validator has emitted, and take(1) keeps just that
        // first combined value to seed the state; without validators, only the sensor choice
        // decides the check button.
        if(binding.parameterPlaceholder.validationObservables.isNotEmpty()) {
            val validationObservable =
                Observable.combineLatest(binding.parameterPlaceholder.validationObservables, boolAndFunction)
                    .take(1)

            firstEmittedDisposable = validationObservable.subscribe {
                emitFirstState(it)
            }
        } else {
            dataSubject.onNext(
                CoupleSensorFragmentData(
                    enableCheckSensorButton = presenter.sensorForId != null,
                    checkSensorState = 0,
                    enableAcceptButton = false,
                    enableInputUI = true
                )
            )
        }

        // Opens the scan screen; its choice comes back through onNavigationResult.
        binding.selectSensorLayout.setOnClickListener {
            val action = InformedConsentCoupleSensorFragmentDirections.actionScanDevices()
            findNavController().navigate(action)
        }

        // The title is built from a format string and the presenter's algorithm display name.
        activityViewModel.title.value = String.format(requireActivity().getString(R.string.couple_sensor_title), presenter.algorithm.displayName)
        activityViewModel.showFinishButton.value = args.shouldFinish
    }

    override fun setPresenter(presenter: InformedConsentCoupleSensorContract.Presenter) {
        this.presenter = presenter
    }

    override fun buildAlgorithmUI(variables: List<AlgorithmVariable>) {
        binding.parameterPlaceholder.buildAlgorithmUI(variables)
        isConfigValid = binding.parameterPlaceholder.validationObservables.size == 0
    }

    override fun collectAlgorithmValues(): List<AlgorithmVariable> {
        return binding.parameterPlaceholder.collectAlgorithmValues(presenter.algorithm)
    }

    /**
     * Every validity change after the skipped one resets the check status, so editing a parameter
     * voids an earlier check. The skip is 1 after a restore, on return from the back stack, or on
     * any later resume, so the current value replayed on subscription does not reset the check. On
     * the very first resume the skip is 0.
     */
    override fun enableValidation() {
        val validationObservables = binding.parameterPlaceholder.validationObservables
        validationDisposable =
            Observable.combineLatest(validationObservables, boolAndFunction)
                .doOnNext { isConfigValid = it }
                .skip(if(isRestarted || isPoppedFromBackstack || validationDisposable != null) 1 else 0)
                .subscribe {
                    presenter.resetSensorCheckStatus()
                }
    }

    override fun showDisconnectMessage() {
        // The snackbar stays until dismissed; Retry runs the check again, and both checkSensor and
        // onDestroy dismiss it.
        snackbar = Snackbar.make(binding.detailContent, R.string.sensor_disconnected_error, Snackbar.LENGTH_INDEFINITE)
        snackbar!!.setAction(R.string.Retry) { checkSensor() }
        snackbar!!.show()
    }

    override fun showMeasurementRunningDialog() {
        AlertDialogFragment().apply {
            setTitle(this@InformedConsentCoupleSensorFragment.getString(R.string.measurement_enabled_title))
            setMessage(this@InformedConsentCoupleSensorFragment.getString(R.string.measurement_enabled_message))
            setPositiveButtonText(this@InformedConsentCoupleSensorFragment.getString(R.string.measurement_enabled_message_stop))
            // Stopping the measurement is left to the presenter, and the negative button cancels
            // the check.
            setPositiveDialogListener { presenter.stopMeasurement() }
            setNegativeButtonText(this@InformedConsentCoupleSensorFragment.getString(R.string.cancel))
            setNegativeDialogListener { presenter.cancelCheckSensor() }
        }.show(parentFragmentManager, "dialog")

    }

    override fun showDeleteDataOnSensorDialog() {
        AlertDialogFragment().apply {
            setTitle(this@InformedConsentCoupleSensorFragment.getString(R.string.data_available_stopped_title))
            setMessage(this@InformedConsentCoupleSensorFragment.getString(R.string.data_available_stopped_message))
            setPositiveButtonText(this@InformedConsentCoupleSensorFragment.getString(R.string.data_available_stopped_message_delete))
            setPositiveDialogListener { presenter.deleteDataOnSensor() }
            setNegativeButtonText(this@InformedConsentCoupleSensorFragment.getString(R.string.cancel))
            setNegativeDialogListener { presenter.cancelCheckSensor() }
            // Colors the destructive delete action with the progress button library's red.
            setPositiveColor(com.dd.circular.progress.button.R.color.cpb_red)
        }.show(parentFragmentManager, "dialog")
    }

    override fun showBatteryLevelIsLow() {
        AlertDialogFragment().apply {
            setTitle(this@InformedConsentCoupleSensorFragment.getString(R.string.sensor_battery_low_title))
            setMessage(this@InformedConsentCoupleSensorFragment.getString(R.string.sensor_battery_low_message))
            setPositiveButtonText(this@InformedConsentCoupleSensorFragment.getString(R.string.ok))
        }.show(parentFragmentManager, "dialog")
    }

    override fun showSensorUpdateDialog() {
        AlertDialogFragment().apply {
            setTitle(this@InformedConsentCoupleSensorFragment.getString(R.string.sensor_update_title))
            setMessage(this@InformedConsentCoupleSensorFragment.getString(R.string.sensor_update_message))
            setPositiveButtonText(this@InformedConsentCoupleSensorFragment.getString(R.string.ok))
        }.show(parentFragmentManager, "dialog")
    }

    override fun showSensorIsNotCapableError() {
        showError(getString(R.string.sensor_not_capable))
    }

    override fun showException(throwable: Throwable) {
        // A throwable without a message produces an empty snackbar text.
        showError(throwable.message ?: "")
    }

    override fun updateSensorUI(sensor: LanterenSensor?) {
        // A null sensor leaves the current label unchanged.
        sensor?.let{
            // fetch the theme's primary text color from attributes e.g. black/white
            val typedValue = TypedValue()
            val theme = requireActivity().theme
            theme.resolveAttribute(android.R.attr.textColorPrimary, typedValue, true)
            val arr = requireActivity().obtainStyledAttributes(typedValue.data, intArrayOf(
                android.R.attr.textColorPrimary))
            // Falls back to -1 if the color cannot be resolved; the typed array is recycled after
            // use.
            val primaryColor = arr.getColor(0, -1)

            // update sensor name text and color
            binding.sensorName.setTextColor(primaryColor)
            binding.sensorName.text = sensor.getSensorName()
            arr.recycle()
        }
    }

    /**
     * Seeds the first UI state from the first combined validity: the check button is enabled only
     * when the config is valid and a sensor is chosen.
     */
    private fun emitFirstState(it: Boolean) {
        isConfigValid = it
        dataSubject.onNext(
            CoupleSensorFragmentData(
                enableCheckSensorButton = if(isConfigValid) {
                    presenter.sensorForId != null
                } else false,
                checkSensorState = 0,
                enableAcceptButton = false,
                enableInputUI = true
            )
        )
    }

    /**
     * Disabling each child as well as the click target greys out the sensor row, not only its
     * click handling.
     */
    private fun enableInput(enable: Boolean) {
        with(binding) {
            for (i in 0 until selectSensorLayout.childCount) {
                selectSensorLayout.getChildAt(i).isEnabled = enable
            }
            selectSensorLayout.isClickable = enable
            parameterPlaceholder.enableInput(enable)
        }
    }

    private fun showError(error: String) {
        val hint = Snackbar.make(binding.parameterPlaceholder, error, Snackbar.LENGTH_LONG)
        hint.show()
    }

    /**
     * Maps a check status to a UI state: running gives progress 50 and locks input; success gives
     * 100 and enables Next; a finished failed check gives -1 and lets the check run again;
     * otherwise the check button depends on config validity and sensor choice.
     */
    private fun transformToUiData(it: SensorCheckStatus) {
        // Running is tested first, then success, then finished, so a status that is both running
        // and successful shows progress 50.
        if (it.checkIsRunning) {
            dataSubject.onNext(
                CoupleSensorFragmentData(
                    enableCheckSensorButton = false,
                    checkSensorState = 50,
                    enableAcceptButton = false,
                    enableInputUI = false
                )
            )
        } else {
            if (it.checkWasSuccessful) {
                dataSubject.onNext(
                    CoupleSensorFragmentData(
                        enableCheckSensorButton = false,
                        checkSensorState = 100,
                        enableAcceptButton = true,
                        enableInputUI = true
                    )
                )
            } else {
                if (it.checkIsFinished) {
                    dataSubject.onNext(
                        CoupleSensorFragmentData(
                            enableCheckSensorButton = true,
                            checkSensorState = -1,
                            enableAcceptButton = false,
                            enableInputUI = true
                        )
                    )
                } else {
                    // Idle state uses the same rule as emitFirstState, with the latest validity.
                    dataSubject.onNext(
                        CoupleSensorFragmentData(
                            enableCheckSensorButton = if(isConfigValid) presenter.sensorForId != null else false,
                            checkSensorState = 0,
                            enableAcceptButton = false,
                            enableInputUI = true
                        )
                    )
                }
            }
        }
    }

    private fun updateUI(model: CoupleSensorFragmentData) {
        enableInput(model.enableInputUI)
        activityViewModel.enableNext.value = model.enableAcceptButton
        // For states other than 0 (50, 100, -1), the button stays enabled so it draws progress or
        // the result, while clickability alone blocks taps.
        if(model.checkSensorState == 0) {
            checkSensorButton?.isEnabled = model.enableCheckSensorButton
        } else {
            checkSensorButton?.isEnabled = true
        }
        checkSensorButton?.isClickable = model.enableCheckSensorButton
        checkSensorButton?.apply {
            // From a result state (100 or -1), progress goes through 0 before the new value, so
            // the button leaves that state first.
            if(progress == -1 || progress == 100) {
                progress = 0
            }
            progress = model.checkSensorState
        }
    }

    /**
     * Any disconnect snackbar is cleared before the presenter checks whether the sensor is
     * capable.
     */
    private fun checkSensor() {
        snackbar?.dismiss()
        presenter.checkSensorIsCapable()
    }

    /**
     * Combiner for combineLatest: it casts each latest value to Boolean and is true only if all
     * are true, e.g. [true, false] gives false.
     */
    private val boolAndFunction: (Array<out Any>) -> Boolean = { objects ->
        objects.all { it as Boolean }
    }
}

// Disposes the subscription when one is present
fun Disposable?.disposeIfNotNull() {
    // The caller's field keeps the disposed instance, so later non-null checks on it, such as
    // isPoppedFromBackstack and the skip count, still see it.
    this?.dispose()
}

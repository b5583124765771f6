/*
 * Keeps HomeScreenActivityViewModel's state current while the screen is shown. onStart subscribes
 * to the Forms, Alarms and SubjectTriggers singletons, to the battery broadcast and to the
 * Bluetooth service, and onStop undoes each one; in between, fillFromSampling rebuilds the lists
 * whenever sampling changes. onResume refreshes the unread count, the sampling status and the
 * warnings, which may change while another screen is in front. Alarm answers arrive as intents in
 * onCreate and onNewIntent and go back to the alarm through answer. HomeScreen only calls back
 * into onMenuClick and the click lambdas built here.
 */
package com.lanteren.xs.android.core.activities

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.os.BatteryManager
import android.os.Bundle
import android.os.IBinder
import android.widget.Toast
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.activities.home.compose.HomeScreen
import com.lanteren.xs.android.core.activities.home.compose.HomeScreenMenuId
import com.lanteren.xs.android.core.activities.home.viewmodel.AlarmData
import com.lanteren.xs.android.core.activities.home.viewmodel.BatteryStatus
import com.lanteren.xs.android.core.activities.home.viewmodel.FormData
import com.lanteren.xs.android.core.activities.home.viewmodel.HomeScreenActivityViewModel
import com.lanteren.xs.android.core.activities.home.viewmodel.StudyWarningData
import com.lanteren.xs.android.core.activities.home.viewmodel.SubjectTriggerButtonData
import com.lanteren.xs.android.core.appintro.LanterenAppIntro
import com.lanteren.xs.android.core.application.lanterenXS
import com.lanteren.xs.android.core.bluetooth.service.BluetoothService
import com.lanteren.xs.android.core.informedconsent.views.helper.LanterenComposeTheme
import com.lanteren.xs.android.core.sampling.alarm.Alarms
import com.lanteren.xs.android.core.sampling.form.Forms
import com.lanteren.xs.android.core.sampling.subjecttriggered.SubjectTriggers
import com.lanteren.xs.android.stdlib.sampling.actions.AlarmAction
import io.reactivex.rxjava3.disposables.Disposable
import java.util.Observer

/**
 * The home screen of a prepared study: open forms, running alarms, the button triggers, the
 * coupled sensors and the study warnings; its menu leads to study control, settings, the intro and
 * the web pages, the FAB to the messages. Started by AlarmAction's notification, it hands the
 * chosen answer or delay back to that alarm.
 */
class HomeScreenActivity : FragmentActivity() {

    /**
     * The factory runs only when the activity's ViewModelStore has no view model yet, so a
     * rotation keeps the old instance and its start values.
     */
    private val viewModel by viewModels<HomeScreenActivityViewModel> {
        object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                val app = lanterenXS.getInstance()
                // Messaging shows only when MessagingEnabled is exactly true, so null counts as
                // off. registerReceiver with a null receiver just returns the last sticky battery
                // broadcast, which may be null; batteryStatus handles that case.
                return HomeScreenActivityViewModel(
                    app.config.MessagingEnabled == true,
                    true,
                    app.amountOfUnreadMessages,
                    batteryStatus(registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED)))
                ) as T
            }
        }
    }

    // Forms, Alarms and SubjectTriggers notify from the sampling thread
    private val samplingObserver = Observer { _, _ -> runOnUiThread { fillFromSampling() } }

    /**
     * Registered in onStart and unregistered in onStop; each battery change replaces the view
     * model's status.
     */
    private val batteryReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            viewModel.batteryStatus.value = batteryStatus(intent)
        }
    }

    private var sensorDisposable: Disposable? = null
    /**
     * Holds bindService's result, so onStop unbinds only after a bind that succeeded.
     */
    private var bluetoothBound = false

    private val bluetoothConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            val binder = service as BluetoothService.BluetoothBinder
            // serviceStarted becomes true only once BluetoothService has handled a start without
            // an action; before that, no sensor states are shown.
            if (binder.serviceStarted) {
                // switchMapCompletable drops the mapping of the previous sensor map as soon as a
                // new map arrives.
                sensorDisposable = binder.connectionStateObservable
                    .switchMapCompletable { viewModel.mapCorrectly(it) }
                    .subscribe({}, {})
            }
        }

        override fun onServiceDisconnected(name: ComponentName) {
            sensorDisposable?.dispose()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lanterenXS.getInstance().setWindowFlags(window)
        setContent {
            LanterenComposeTheme {
                HomeScreen(
                    viewModel = viewModel,
                    onFabClick = { startActivity(Intent(this, MessageActivity::class.java)) },
                    onMenuClick = ::onMenuClick,
                    onBatteryClick = {
                        lanterenXS.getInstance().showToast(
                            getString(R.string.home_screen_activity_battery_toast, viewModel.batteryStatus.value.level),
                            Toast.LENGTH_SHORT
                        )
                    }
                )
            }
        }
        // Only on a first creation. A recreated activity still holds its old intent, and handling
        // it again would send the alarm's answer a second time.
        if (savedInstanceState == null) handleAlarmIntent(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes later getIntent calls return this intent rather than the one that first
        // started the activity.
        setIntent(intent)
        handleAlarmIntent(intent)
    }

    override fun onStart() {
        super.onStart()
        Forms.getInstance().addObserver(samplingObserver)
        Alarms.getInstance().addObserver(samplingObserver)
        SubjectTriggers.getInstance().addObserver(samplingObserver)
        registerReceiver(batteryReceiver, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        // Flags 0 do not create the service, so the connection callbacks run only while
        // BluetoothService exists.
        bluetoothBound = bindService(Intent(this, BluetoothService::class.java), bluetoothConnection, 0)
        // Fills the lists at once, because the observers fire only on later changes.
        fillFromSampling()
    }

    override fun onResume() {
        lanterenXS.getInstance().setWindowFlags(window)
        super.onResume()
        val app = lanterenXS.getInstance()
        // FcmListenerService raises this count and MessageActivityViewModel.resetMessages clears
        // it while other screens are in front.
        viewModel.messageNumber.value = app.amountOfUnreadMessages
        viewModel.statusText.value = if (app.isSamplingRunning) "" else getString(R.string.study_not_running_cardview)
        // isHidden is nullable; only an explicit true hides a warning.
        viewModel.warnings.value = app.dbHelper.warningDao.queryForAll()
            .filter { it.isHidden != true }
            .map { StudyWarningData(it.getName(this), it.getDesc(this)) { it.action(this) } }
    }

    override fun onStop() {
        Forms.getInstance().deleteObserver(samplingObserver)
        Alarms.getInstance().deleteObserver(samplingObserver)
        SubjectTriggers.getInstance().deleteObserver(samplingObserver)
        unregisterReceiver(batteryReceiver)
        // This dispose also ends the controller-side subscription, through the cancellable that
        // toRxJava3 sets.
        sensorDisposable?.dispose()
        if (bluetoothBound) unbindService(bluetoothConnection)
        super.onStop()
    }

    private fun fillFromSampling() {
        viewModel.forms.value = Forms.getInstance().values.map { form ->
            FormData(form.name) { form.callFormEntryActivity(false, false) }
        }
        // Every alarm is listed as enabled. delayInMin is null when the alarm can't be delayed;
        // otherwise it is one delay step, the same value the delay listener sends.
        viewModel.alarms.value = Alarms.getInstance().values.map { alarm ->
            AlarmData(
                alarmName = alarm.title,
                isEnabled = true,
                delayInMin = if (alarm.isDelayable) alarm.delayStepLength else null,
                onAnswerListener = { answer(alarm, AlarmAction.AlarmStatus.ALARM_TAKEN, 0) },
                onDelayListener = { answer(alarm, AlarmAction.AlarmStatus.ALARM_DELAYED, alarm.delayStepLength) },
                onDismissListener = { answer(alarm, AlarmAction.AlarmStatus.ALARM_DISMISSED, 0) }
            )
        }
        // Buttons come sorted by weight. Hidden ones are dropped and the rest are grouped by
        // groupId, with ungrouped buttons under the empty key. groupBy keeps first-seen order, so
        // groups follow the weight of their first button.
        viewModel.buttons.value = SubjectTriggers.getAllButtonsSortedByWeight()
            .filter { it.isVisible }
            .groupBy { if (it.hasGroup()) it.groupId else "" }
            .mapValues { (_, buttons) ->
                buttons.map { button ->
                    SubjectTriggerButtonData(button.label) {
                        button.setWasClicked(true)
                        // The lists are rebuilt right away so the clicked state shows before the
                        // flow node's service starts.
                        fillFromSampling()
                        startService(lanterenXS.getInstance().getIntentToFlowNode(this, button.id))
                    }
                }
            }
    }

    /**
     * The answer chosen on AlarmAction's notification (extra Status, with the alarm's bundle
     * "Notification") goes back to that alarm; a delay is one delay step.
     */
    private fun handleAlarmIntent(intent: Intent) {
        // A launch without the alarm bundle, such as from the launcher, stops here.
        val bundle = intent.getBundleExtra(AlarmAction.KEY_NOTIFICATION_BUNDLE) ?: return
        val status = intent.getSerializableExtra(AlarmAction.KEY_STATUS) as AlarmAction.AlarmStatus?
        val alarm = Alarms.getInstance().get(bundle.getInt(AlarmAction.KEY_ID))
        // A missing alarm, a missing status or NONE sends no answer, but the finish flag below is
        // still honoured.
        if (alarm != null && status != null && status != AlarmAction.AlarmStatus.NONE) {
            // Only a delay carries minutes, taken from the bundle's delay step length; taken and
            // dismissed send 0.
            val delay = if (status == AlarmAction.AlarmStatus.ALARM_DELAYED) bundle.getInt(AlarmAction.KEY_DELAY_STEP_LENGTH) else 0
            answer(alarm, status, delay)
        }
        if (bundle.getBoolean(AlarmAction.KEY_FINISH)) {
            finish()
        }
    }

    private fun answer(alarm: AlarmAction, status: AlarmAction.AlarmStatus, delayInMin: Int) {
        // Both the on-screen alarm listeners and the notification path end here; the result of
        // sendNotification is sent at once.
        alarm.sendNotification(status, delayInMin).send()
    }

    private fun onMenuClick(id: HomeScreenMenuId) {
        when (id) {
            HomeScreenMenuId.ControlStudy -> startActivity(Intent(this, ControlServiceActivity::class.java))
            HomeScreenMenuId.Preferences -> startActivity(Intent(this, LanterenPreferenceActivity::class.java))
            HomeScreenMenuId.StartIntro -> startActivity(Intent(this, LanterenAppIntro::class.java).putExtra("MANUAL_START", true))
            HomeScreenMenuId.Imprint -> showWebPage(DisplayWebPageActivity.IMPRINT_URL, R.string.home_screen_activity_menu_imprint)
            HomeScreenMenuId.ToS -> showWebPage(DisplayWebPageActivity.TOS_URL, R.string.home_screen_activity_menu_tos)
            HomeScreenMenuId.Privacy -> showWebPage(DisplayWebPageActivity.PRIVACY_POLICY_URL, R.string.home_screen_activity_menu_privacy_policy)
        }
    }

    /**
     * title is a string resource id, resolved here before it goes into the extra.
     */
    private fun showWebPage(url: String, title: Int) {
        startActivity(
            Intent(this, DisplayWebPageActivity::class.java)
                .putExtra(DisplayWebPageActivity.URL, url)
                .putExtra(DisplayWebPageActivity.TITLE, getString(title))
        )
    }

    private fun batteryStatus(intent: Intent?): BatteryStatus {
        val level = intent?.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) ?: -1
        val scale = intent?.getIntExtra(BatteryManager.EXTRA_SCALE, 100) ?: 100
        val plugged = intent?.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) ?: 0
        // Computes a percentage with integer division: level 45 of scale 50 gives 90, and 2 of 3
        // gives 66. A missing intent, a negative level or a non-positive scale gives -1, which
        // also avoids dividing by zero. Any non-zero plugged value counts as plugged in.
        return BatteryStatus(plugged != 0, if (level < 0 || scale <= 0) -1 else level * 100 / scale)
    }
}

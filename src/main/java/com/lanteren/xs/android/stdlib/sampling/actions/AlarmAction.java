package com.lanteren.xs.android.stdlib.sampling.actions;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.preference.PreferenceManager;

import com.lanteren.xs.android.annotations.FlowNodeAnnotation;
import com.lanteren.xs.android.annotations.FlowNodePropertyAnnotation;
import com.lanteren.xs.android.annotations.Level;
import com.lanteren.xs.android.core.R;
import com.lanteren.xs.android.core.activities.HomeScreenActivity;
import com.lanteren.xs.android.core.application.lanterenXS;
import com.lanteren.xs.android.core.gamification.events.AlarmDismissedEvent;
import com.lanteren.xs.android.core.gamification.events.AlarmMissedEvent;
import com.lanteren.xs.android.core.listeners.BroadcastReceivedListener;
import com.lanteren.xs.android.core.sampling.Action;
import com.lanteren.xs.android.core.sampling.FlowNode;
import com.lanteren.xs.android.core.sampling.TriggerInfo;
import com.lanteren.xs.android.core.sampling.alarm.Alarms;
import com.lanteren.xs.android.core.sampling.form.Forms;
import com.lanteren.xs.android.core.utils.AlarmManagerUtil;
import com.lanteren.xs.android.core.utils.AndroidVersionUtil;
import com.lanteren.xs.android.stdlib.sampling.helper.MissingWriter;

import org.greenrobot.eventbus.EventBus;

import java.time.ZoneId;

import java.util.Calendar;

/**
 * An alarm holds three stages.
 * <p>
 * - Ringing (duration as long as {@link #soundDuration}) - Suspended (duration as long as
 * {@link #displayDuration}) - Ending
 * <p>
 * After {@link #reminders} * (soundDuration + displayDuration) the alarm stops triggering. If the
 * participant answers, dismisses or delays the alarm, it ends immediately.
 */
@FlowNodeAnnotation(name = "Alarm", category = "Forms", visibility =
        Level.BETA, description = "This notifies the participant about a task he has to perform " +
        "e.g. fill out a form.", androidPermissions = {"android.permission.VIBRATE",
        "android.permission.WAKE_LOCK"}, web = true, ios = true, weight = "2010")
public class AlarmAction extends Action implements BroadcastReceivedListener,
        Comparable<AlarmAction> {
    /**
     * Time at which the alarm first started ringing. Is used to compare it to other Alarm Actions.
     */
    private long alarmTime;
    // Current stage of the state machine; processEvent only acts on INIT, RINGING and SUSPENDED,
    // so once ENDED further timer events are ignored until the source restarts the alarm.
    public int alarmState;
    public static final int STATE_ALARM_INIT = 1; //alarm never ringed
    public static final int STATE_ALARM_RINGING = 2; //alarm currently ringing
    public static final int STATE_ALARM_SUSPENDED = 3; //this state has future events
    public static final int STATE_ALARM_ENDED = 4; //this state has no future events

    // these are only event codes that have to be passed to process event
    private static final int EVENT_ALARM_RING = 1;
    // Ends the ringing stage; the suspended stage that follows keeps the notification visible
    // without sound.
    private static final int EVENT_ALARM_SUSPEND = 2; //RING_END
    private static final int EVENT_ALARM_END = 3;

    // Records how the participant reacted; entryENDED branches on it and then resets it to NONE.
    private static final int STATE_RESPONSE_NONE = 1;
    private static final int STATE_RESPONSE_TAKEN = 2;
    private static final int STATE_RESPONSE_DISMISSED = 3;
    private static final int STATE_RESPONSE_DELAYED = 4;
    // Set when the source restarts the alarm while a previous run is still ringing or suspended.
    private static final int STATE_RESPONSE_ALARM_PRESENT = 5;

    //BundleKeys
    public static final String KEY_STATUS = "Status";
    public static final String KEY_ID = "ID";
    public static final String KEY_TITLE = "title";
    public static final String KEY_DELAY = "delay";
    public static final String KEY_DELAY_STEP_LENGTH = "delayStepLength";
    public static final String KEY_DISMISSABLE = "dismissable";
    public static final String KEY_FINISH = "finish";
    public static final String KEY_NOTIFICATION_BUNDLE = "Notification";

    //properties of an alarm
    public int selectedDelayTimeInMin; //the user selected delay time
    // Set by onBroadcastReceived before EVENT_ALARM_END is processed, so entryENDED can tell
    // answered, dismissed, delayed and missed runs apart.
    private int responseState = STATE_RESPONSE_NONE;
    // Base for the delay window: getMaxDelayTime adds maxDelay minutes to this value.
    private long startTimeInMs; //start time of the alarm action
    private int alarmCounter;//the number of ringing alarms, increased by one after a ringing alarm
    private AlarmManager alarmManager;
    private PendingIntent pendingIntent;
    private IntentFilter theFilter;

    private NotificationManager notifMgr;
    private EventBus eventBus;

    public enum AlarmStatus {
        ALARM_TAKEN, ALARM_DELAYED, ALARM_DISMISSED, NONE
    }

    @FlowNodePropertyAnnotation(
            defaultValue = "Alarm",
            name = "Title",
            visibility = Level.BETA,
            description = "Title text of the alarm.",
            web = true,
            ios = true
    )
    public String title = "Alarm";

    @FlowNodePropertyAnnotation(
            name = "Sound/Vibration duration",
            visibility = Level.BETA,
            defaultValue = "10",
            description = "How long the sound and vibration lasts per alarm in seconds.",
            validation = "required:true, digits:true"
    )
    public Integer soundDuration = 10;

    @FlowNodePropertyAnnotation(
            defaultValue = "50",
            name = "Display duration",
            visibility = Level.BETA,
            description = "How long one alarm will be shown after sound and vibration in seconds.",
            validation = "required:true, digits:true"
    )
    public Integer displayDuration = 50;

    @FlowNodePropertyAnnotation(
            defaultValue = "5",
            name = "Number of alarms",
            visibility = Level.BETA,
            description = "How often a alarm shows.",
            validation = "required:true, digits:true",
            web = true,
            ios = true
    )
    public Integer reminders = 5;

    @FlowNodePropertyAnnotation(
            defaultValue = "20",
            name = "Maximum delay time",
            visibility = Level.BETA,
            description = "How long the participant can delay the alarm in minutes (0=disabled).",
            validation = "required:true, digits:true",
            web = true,
            ios = true
    )
    public Integer maxDelay = 20;

    @FlowNodePropertyAnnotation(
            defaultValue = "5",
            name = "Delay Step Length",
            visibility = Level.DEVELOPER,
            description = "In which step length the delay time should be devided.",
            validation = "required:true, digits:true",
            web = true,
            ios = true
    )
    public Integer delayStepLength = 5;

    @FlowNodePropertyAnnotation(
            defaultValue = "true",
            name = "Dismissable",
            visibility = Level.BETA,
            description = "The participant can dismiss the alarm.",
            validation = "required:true, boolean:true",
            web = true,
            ios = true
    )
    public Boolean dissmissable = true;

    @Deprecated
    public String reminderInterval = "";

    // Only one timer is kept per alarm, so cancelling this pending intent stops whatever event was
    // scheduled next.
    private void cancelPendingIntent() {
        if (pendingIntent != null) {
            this.alarmManager.cancel(pendingIntent);
        }
    }

    // Runs once the alarm reaches ENDED. The timer, notification and registry entry are removed
    // first so no old event fires after the outcome is handled.
    private void entryENDED() {
        cancelPendingIntent(); //Stop all remaining timers
        notifMgr.cancel(this.getId());
        Alarms.getInstance().remove(getId()); // this alarm action is not running anymore
        // Only an answered alarm fires the following flow nodes; missed and dismissed runs are
        // logged as missing instead.
        if (this.responseState == STATE_RESPONSE_TAKEN) {
            this.trigger();
        } else if (this.responseState == STATE_RESPONSE_NONE) { //the alarm duration was finished
            eventBus.post(new AlarmMissedEvent());
            MissingWriter.start(this.getContext(), "No response", getTriggerInfo());
            if (lanterenXS.getInstance().config.KioskMode) {
                this.getContext().startActivity(getHomeScreenActivityIntent(true));
            }
        } else if (this.responseState == STATE_RESPONSE_DISMISSED) {
            eventBus.post(new AlarmDismissedEvent());
            MissingWriter.start(this.getContext(), "Dismissed", getTriggerInfo());
        } else if (this.responseState == STATE_RESPONSE_DELAYED) {
            // A delayed alarm goes back into the registry and waits in SUSPENDED with no
            // notification; after selectedDelayTimeInMin minutes it rings again with a fresh
            // reminder count. For example, a 10 minute delay schedules 600 seconds.
            Alarms.getInstance().put(getId(), this); // this alarm action runs until the delay timer ends
            this.alarmCounter = 0; //the alarm counter is reset for the delayed alarm
            this.alarmState = STATE_ALARM_SUSPENDED; //the delay is in time of a suspended alarm, but without display
            this.scheduleNextEvent(selectedDelayTimeInMin * 60, EVENT_ALARM_RING);
        } else if (this.responseState == STATE_RESPONSE_ALARM_PRESENT) {
            TriggerInfo ti = getTriggerInfo();
            // The counter is lowered by one so the missing entry refers to the run being replaced,
            // not the new one.
            TriggerInfo newTi = new TriggerInfo(ti.name, ti.counter - 1, ti.date, ZoneId.systemDefault());
            MissingWriter.start(getContext(), "Canceled by new alarm", newTi);
        }
        // Reset so the next run starts with no response recorded.
        responseState = STATE_RESPONSE_NONE;
    }

    // Each ring adds one to alarmCounter; entrySUSPENDED compares it with reminders to decide
    // whether to ring again.
    private void entryRINGING() {
        Alarms.getInstance().put(getId(), this);
        alarmCounter++;
        startAlarm();
        scheduleNextEvent(soundDuration, EVENT_ALARM_SUSPEND);
    }

    // After the last ring the display stage ends the alarm. For example, with the defaults of 5
    // reminders, 10 s of sound and 50 s of display, the alarm ends after about 5 × 60 = 300 s.
    private void entrySUSPENDED() {
        if (alarmCounter >= reminders) {
            scheduleNextEvent(displayDuration, EVENT_ALARM_END);
        } else {
            scheduleNextEvent(displayDuration, EVENT_ALARM_RING);
        }
    }

    // Replaces the sounding notification with a silent one of the same id, so it stays visible
    // during the suspended stage.
    private void exitRINGING() {
        // Below Android N the ringing notification is cancelled before it is reposted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            notifMgr.cancel(getId());
        }
        // Only reposted while still ringing. When processEvent handles SUSPEND, exitRINGING runs
        // before the state is changed, so this is true.
        if (alarmState == STATE_ALARM_RINGING) {
            notifMgr.notify(getId(), getNotification(false, false, false, false));
        }
        releaseWakelock();
    }

    // Builds the intent for the alarm screen. finish is passed to the screen under KEY_FINISH; the
    // ended-alarm paths pass true.
    private Intent getHomeScreenActivityIntent(boolean finish) {
        Intent intent = new Intent(getContext(), HomeScreenActivity.class);

        long maxDelayTime = getMaxDelayTime();

        //Put all needed information in a Intent
        Bundle b = new Bundle();
        b.putString(KEY_TITLE, title);
        b.putLong(KEY_DELAY, maxDelayTime);
        b.putInt(KEY_DELAY_STEP_LENGTH, delayStepLength);
        b.putBoolean(KEY_DISMISSABLE, dissmissable);
        b.putBoolean(KEY_FINISH, finish);
        b.putInt(KEY_ID, getId());
        intent.putExtra(KEY_NOTIFICATION_BUNDLE, b);
        // NEW_TASK is needed because this starts an activity from a non-activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Creates a notification depending on options
     *
     * @param sound   if true the ringing channel is used and the alarm sound is played
     * @param vibrate if true the notification vibrates
     * @param leds    if true the notification lights the leds
     * @param ongoing if true the notification is marked as ongoing event
     * @return notification
     */
    private Notification getNotification(boolean sound, boolean vibrate, boolean leds, boolean ongoing) {
        long[] vibrationPattern = new long[]{0, 300, 200, 300, 200, 300, 200};
        String channelId;
        if (sound) {
            channelId = getContext().getString(R.string.notification_channel_ring);
        } else {
            channelId = getContext().getString(R.string.notification_channel_only_display);
        }
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this.getContext(), channelId)
                .setSmallIcon(R.drawable.ic_launcher).setContentTitle(title)
                .setPriority(Notification.PRIORITY_MAX)
                .setContentIntent(getNotificationPendingIntent(AlarmStatus.NONE))
                .setGroup(getContext().getString(R.string.notification_group_alarm));
        boolean addOptions;

        // When a form is in use, the notification has no answer, delay or dismiss buttons.
        addOptions = Forms.getInstance().isEmpty(); // do not provide extended options if form is used

        if (addOptions) {
            mBuilder.addAction(R.drawable.ic_check_black_24dp,
                    getContext().getString(R.string.alarm_action_answer),
                    getNotificationPendingIntent(AlarmStatus.ALARM_TAKEN));

            // just a simple one action delay
            if (isDelayable()) {
                // If the notification is swiped away, it is treated as a 5 minute delay.
                mBuilder.addAction(R.drawable.ic_alarm_black_24dp, getContext().getString(R.string.alarm_action_delay),
                        getNotificationPendingIntent(AlarmStatus.ALARM_DELAYED))
                        .setDeleteIntent(sendNotification(AlarmStatus.ALARM_DELAYED, 5));
            } else {
                // If no delay step fits any more, the notification is made ongoing so it cannot be
                // swiped away unanswered.
                mBuilder.setOngoing(true);
            }

            if (dissmissable) {
                mBuilder.addAction(R.drawable.ic_close_black_24dp, getContext().getString(R.string.alarm_action_dismiss),
                        sendNotification(AlarmStatus.ALARM_DISMISSED, 0));
            }
        }
        // From API 26 on, sound, vibration and lights come from the notification channel chosen
        // above, so they are only set here for older versions.
        if (AndroidVersionUtil.isLower(26)) { //no need to set settings if notification channels are available
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.getContext());
            // Uses the stored "alarm_sound" preference, or the system default alarm tone if none
            // is stored.
            String uriString = sharedPreferences.getString("alarm_sound", RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM).toString());
            Uri uri = Uri.parse(uriString);

            if (sound) {
                mBuilder.setSound(uri, 5);
            } else {
                mBuilder.setSound(null);
            }
            if (vibrate) {
                mBuilder.setVibrate(vibrationPattern);
            } else {
                mBuilder.setVibrate(null);
            }

            if (leds) {
                mBuilder.setLights(Color.argb(255, 0, 255, 0), 200, 300);
            } else {
                mBuilder.setLights(0, 0, 0);
            }
        }

        Notification note = mBuilder.build();
        if (ongoing) {
            note.flags |= Notification.FLAG_ONGOING_EVENT; // keeps the notification from being cleared
        }
        return note;

    }

    // State machine driven by timer events and responses. Events that do not fit the current state
    // fall through to default and are ignored.
    private void processEvent(int timerEvent) {
        if (alarmState == STATE_ALARM_INIT) {
            switch (timerEvent) {
                case EVENT_ALARM_RING:
                    this.alarmState = STATE_ALARM_RINGING;
                    // alarmTime is only set on the first ring of a run, so re-rings after a delay
                    // keep their place in compareTo order.
                    this.alarmTime = System.currentTimeMillis();
                    entryRINGING();
                    break;
                default:
                    break;
            }
        } else if (alarmState == STATE_ALARM_RINGING) {
            switch (timerEvent) {
                case EVENT_ALARM_SUSPEND:
                    exitRINGING();
                    this.alarmState = STATE_ALARM_SUSPENDED;
                    entrySUSPENDED();
                    break;
                case EVENT_ALARM_END:
                    exitRINGING();
                    this.alarmState = STATE_ALARM_ENDED;
                    entryENDED();
                    break;
                default:
                    break;
            }
        } else if (alarmState == STATE_ALARM_SUSPENDED) {
            switch (timerEvent) {
                case EVENT_ALARM_RING:
                    this.alarmState = STATE_ALARM_RINGING;
                    entryRINGING();
                    break;
                case EVENT_ALARM_END:
                    this.alarmState = STATE_ALARM_ENDED;
                    entryENDED();
                    break;
                default:
                    break;
            }
        }
    }

    // Cancels the previous timer before setting a new one, so only one event is pending at a time.
    // duration is in seconds; ENDED handling passes minutes times 60.
    private synchronized void scheduleNextEvent(int duration, int eventType) {
        cancelPendingIntent();
        Intent intent = lanterenXS.getInstance().getIntentToFlowNode(getContext(), getId());
        intent.putExtra("event", eventType);
        pendingIntent = lanterenXS.getInstance().getPendingIntent(getContext(), intent);
        AlarmManagerUtil.setElapsedWakeupAlarm(alarmManager, pendingIntent, duration);
    }

    private synchronized void startAlarm() {
        aquireWakelock();
        Notification note = getNotification(true, true, true, true);
        notifMgr.notify(this.getId(), note);

        if (lanterenXS.getInstance().config.KioskMode) {
            getContext().startActivity(getHomeScreenActivityIntent(false));
        }
    }

    /**
     * Stopping and removing the alarm This alarm has ended.
     */
    private synchronized void stopAlarm() {
        notifMgr.cancel(getId());
        releaseWakelock();
    }

    /**
     * This method does some stuff for stopping the alarm manually
     */
    @Override
    public void destroy() {
        cancelPendingIntent();
        this.stopAlarm();
        Alarms.getInstance().remove(this.getId());
        // if the kiosk mode is set than start the HomeActivity
        if ((this.alarmState == STATE_ALARM_SUSPENDED ||
                this.alarmState == STATE_ALARM_RINGING) &&
                lanterenXS.getInstance().config.KioskMode) {
            getContext().startActivity(getHomeScreenActivityIntent(true));
        }
    }

    // Returns an absolute wall-clock time in milliseconds. For example, a start of T with maxDelay
    // 20 gives T + 1,200,000.
    public long getMaxDelayTime() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(startTimeInMs);
        cal.add(Calendar.MINUTE, maxDelay);
        return cal.getTimeInMillis();
    }

    public PendingIntent getNotificationPendingIntent(AlarmStatus accept) {
        Intent intent = getHomeScreenActivityIntent(false);
        intent.putExtra(KEY_STATUS, accept);

        return lanterenXS.getInstance().getPendingIntentToActivity(getContext(), intent);
    }

    @Override
    public void init() {
        notifMgr = lanterenXS.getInstance().getNotificationManager();
        eventBus = EventBus.getDefault();

        theFilter = new IntentFilter();
        theFilter.addAction(Intent.ACTION_SCREEN_ON);
        theFilter.addAction(Intent.ACTION_SCREEN_OFF);
        theFilter.addAction(Intent.ACTION_USER_PRESENT);

        this.alarmManager = (AlarmManager) this.getContext().getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * Determines whether the participant can delay the alarm, i.e. whether at least one more delay
     * step fits before the maximum delay time.
     *
     * @return True if participant can delay the alarm
     */
    public boolean isDelayable() {
        // For example, 5 minute steps give 300,000 ms. The result is true only if now + one step
        // is strictly before the maximum delay time.
        long stepLengthMillis = delayStepLength * 60 * 1000;
        long nowPlusDelay = System.currentTimeMillis() + stepLengthMillis;
        long delayableTime = getMaxDelayTime();
        return delayableTime - nowPlusDelay > 0;
    }

    /**
     * Handles timer events and the participant's response to the alarm.
     *
     * @param intent  intent with a timer event or the participant's response
     * @param ordered true if receivers of this broadcast are called in an ordered way
     */
    @Override
    public synchronized void onBroadcastReceived(Intent intent, boolean ordered) {
        // Timer intents carry "event"; response intents carry "bundle". The response is stored
        // before the END event so entryENDED can act on it.
        if (intent.hasExtra("event")) {
            processEvent(intent.getIntExtra("event", 0));
        } else if (intent.hasExtra("bundle")) {
            Bundle bundle = intent.getBundleExtra("bundle");
            if (bundle.containsKey("notificationResult")) {
                AlarmStatus result = (AlarmStatus) bundle.getSerializable("notificationResult");
                if (result == AlarmStatus.ALARM_TAKEN) {
                    responseState = STATE_RESPONSE_TAKEN;
                    processEvent(EVENT_ALARM_END); // it skips the delay/display duration
                } else if (result == AlarmStatus.ALARM_DISMISSED) {
                    responseState = STATE_RESPONSE_DISMISSED;
                    processEvent(EVENT_ALARM_END);
                } else if (result == AlarmStatus.ALARM_DELAYED) {
                    responseState = STATE_RESPONSE_DELAYED;
                    // Defaults to 0 if absent, which would make the delayed alarm ring again right
                    // away.
                    selectedDelayTimeInMin = intent.getIntExtra("delayResult", 0);
                    processEvent(EVENT_ALARM_END);
                }
            }
        }
    }

    /**
     * Starts the alarm when the source becomes active.
     */
    @Override
    public void onSourceStateChanged(FlowNode source, boolean active) {
        // A new activation restarts the reminder count and the delay window. A run still ringing
        // or suspended is ended first and logged as "Canceled by new alarm".
        if (active) {
            this.startTimeInMs = System.currentTimeMillis();
            this.alarmCounter = 0;

            //an alarm can not be restared if still active or suspended
            if ((this.alarmState == STATE_ALARM_RINGING) || (this.alarmState == STATE_ALARM_SUSPENDED)) {
                responseState = STATE_RESPONSE_ALARM_PRESENT;
                entryENDED();
            }
            // The state is forced to INIT so the following RING event is accepted even after
            // ENDED.
            this.alarmState = STATE_ALARM_INIT;
            processEvent(EVENT_ALARM_RING);
        }
    }

    /**
     * Creates a PendingIntent to this flow node carrying the alarm status and delay time the user
     * has chosen.
     */
    public PendingIntent sendNotification(AlarmStatus accept, Integer delay) {
        Intent intent = getHomeScreenActivityIntent(false);
        // The id is read back from the bundle that getHomeScreenActivityIntent wrote, which is
        // this alarm's own getId().
        Bundle bundleSentFromHomeScreenActivity = intent.getExtras().getBundle(KEY_NOTIFICATION_BUNDLE);

        final Intent newIntent = lanterenXS.getInstance().getIntentToFlowNode(getContext(), bundleSentFromHomeScreenActivity.getInt(KEY_ID));
        Bundle b = new Bundle();
        b.putSerializable("notificationResult", accept);

        newIntent.putExtra("bundle", b);
        newIntent.putExtra("delayResult", delay);

        PendingIntent p = lanterenXS.getInstance().getPendingIntent(getContext(), newIntent);
        return p;
    }

    /**
     * Compares the {@link #alarmTime}s to order the alarms.
     *
     * @param another another alarm
     * @return -1, 0, or 1 if my time is less, equal to or greater than the specified time
     */
    @Override
    public int compareTo(AlarmAction another) {
        // Ascending by alarmTime. Explicit comparisons are used, with no long subtraction cast to
        // int.
        return alarmTime > another.alarmTime ? 1 : (alarmTime == another.alarmTime ? 0 : -1);
    }
}

package com.lanteren.xs.android.stdlib.sampling.actions;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.preference.PreferenceManager;

import com.lanteren.xs.android.annotations.FlowNodeAnnotation;
import com.lanteren.xs.android.annotations.FlowNodePropertyAnnotation;
import com.lanteren.xs.android.annotations.Level;
import com.lanteren.xs.android.core.R;
import com.lanteren.xs.android.core.application.lanterenXS;
import com.lanteren.xs.android.core.database.model.Form;
import com.lanteren.xs.android.core.database.model.FormProperty;
import com.lanteren.xs.android.core.di.DependencyInjectionKt;
import com.lanteren.xs.android.core.gamification.events.FormCompletedEvent;
import com.lanteren.xs.android.core.gamification.events.FormIncompleteEvent;
import com.lanteren.xs.android.core.listeners.BroadcastReceivedListener;
import com.lanteren.xs.android.core.sampling.Action;
import com.lanteren.xs.android.core.sampling.FlowNode;
import com.lanteren.xs.android.core.sampling.form.Forms;
import com.lanteren.xs.android.core.sampling.variables.Variables;
import com.lanteren.xs.android.core.services.formentry.FormEntryService;
import com.lanteren.xs.android.core.services.formentry.FormEntryServiceController;
import com.lanteren.xs.android.core.utils.AlarmManagerUtil;
import com.lanteren.xs.android.stdlib.sampling.helper.MissingWriter;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * This action runs the specified form, invoke an other action to notify a participant a new form!.
 */

@FlowNodeAnnotation(
        name = "Form",
        category = "Forms",
        description = "This action runs the specified form. Place an alarm before to notifiy the participant about the form!",
        weight = "2020", androidPermissions = Manifest.permission.WAKE_LOCK,
        visibility = Level.BETA,
        web = true, ios = true)
public class FormAction extends Action implements BroadcastReceivedListener, Comparable<FormAction> {
	
	/**
	 * Event codes sent back to this node in alarm intents; EVENT_IDLE is the default when no event
	 * extra is present.
	 */
	private static final int EVENT_IDLE = 0;
	private static final int EVENT_INACTIVITY_TIMEOUT = 1;
	private static final int EVENT_NOT_RESPONDING_TIMEOUT = 2;

    /**
     * notifMgr
     */
    private NotificationManager notifMgr = null;

    /**
     * formId
     */
    @FlowNodePropertyAnnotation(
            name = "Form ID",
            description = "Id of the form to run",
            validation = "required:true, digits:true",
            visibility = Level.BETA,
            web = true,
            ios = true
    )
    public String formId = "";

    /**
     * Uri
     */
    private Uri uri;

    /**
     * formDisplayName
     */
    private String formDisplayName = "";

    /**
     * finished
     */
    private Boolean finished = true;
    /**
     * timeoutInterval
     */
    @FlowNodePropertyAnnotation(
            name = "Timeout Interval",
            defaultValue = "60",
            description = "After how many seconds of inactivity a timeout warning will be shown. (0 = disable)",
            validation = "required:true, digits:true",
            visibility = Level.BETA
    )
    public Integer timeoutInterval = 60;

    /**
     * timeoutLength
     */
    @FlowNodePropertyAnnotation(
            name = "Timeout Length",
            defaultValue = "20",
            description = "Length of the timeout alarm in seconds.",
            validation = "required:true, digits:true",
            visibility = Level.BETA
    )
    public Integer timeoutLength = 20;

    /**
     * allowBack
     */
    @FlowNodePropertyAnnotation(
            name = "Display back button",
            defaultValue = "true",
            description = "Allows the user to go back to the previous question.",
            validation = "required:true, boolean:true",
            visibility = Level.BETA,
            ios = true,
            web = true
    )
    public Boolean allowBack=true;
	
	/**
	 * showPageIndicator
	 */
	@FlowNodePropertyAnnotation(
            name = "Show Page Indicator",
            defaultValue = "true",
            description = "Shows a small page indicator at the top of the form.",
            validation = "required:true, boolean:true",
            visibility = Level.BETA
    )
	public Boolean showPageIndicator=false;
	/**
	 * orientation
	 */
	@FlowNodePropertyAnnotation(
            name = "Screen orientation",
            defaultValue = "Free",
            description = "Locks the screen orientation [Free, Portrait, Landscape].",
            validation = "required:true, oneOf: [\"Free\", \"Portrait\", \"Landscape\"]",
            visibility = Level.BETA
    )
    public String orientation="Free";

	/**
	 * Randomizes the questions
	 */
	@FlowNodePropertyAnnotation(
            name = "Randomized",
            defaultValue = "false",
            description = "If marked, the questions are displayed in a random order. ",
            validation = "required:true,  boolean:true",
            visibility = Level.ALPHA
    )
	public Boolean isRandomized=false;

    /**
     * includeToGamification
     */
    @FlowNodePropertyAnnotation(
            name = "Include Form to Gamification",
            defaultValue = "true",
            description = "If marked, the the completions or incompletions will be used in gamification score calculation. ",
            validation = "required:true,  boolean:true",
            visibility = Level.DEVELOPER
    )
    public Boolean includeToGamification = true;

    /**
     * countOfRandomItems
     */
    @FlowNodePropertyAnnotation(
            name = "Count of random items",
            defaultValue = "0",
            description = "Shows only the given count of all items in a stratified randomized order (if randomized is activated). If 0 all items will be randomized.",
            validation = "required:true, digits:true",
            visibility = Level.ALPHA

    )
	public Integer countOfRandomItems = 0;
    	
	
	/**
	 * Time the alarm is set
	 */
	private long alarmTime;
	
	private PendingIntent pendingAlarmIntent;
	


	/**
	 * alarmMgr
	 */
	private AlarmManager alarmMgr;
	
	/**
	 * True while the form entry activity has asked to suspend the timeout; inactivity alarms are
	 * not rescheduled until it resumes.
	 */
	private boolean timeoutPaused=false;
    private MediaPlayer mediaPlayer;


    private Vibrator v;
	

	public void callFormEntryActivity(boolean timeout, boolean close) {
        Intent i = getFormEntryIntent(timeout, close);
		getContext().startActivity(i);
	}


	/**
	 * callFormEntryService requests the FormEntryService to save the form.
	 */
	private void callFormEntryServiceToSave(){
        Intent i = new Intent(getContext(), FormEntryService.class);
		i.putExtra("FORM_ENTRY_SERVICE_SAVE", true);
        i.putExtra("FORM_ENTRY_SERVICE_URL", uri.toString());
        getContext().startService(i);
	}
	
	/**
	 * An unfinished form is saved and recorded as incomplete before pending alarms and sounds are
	 * stopped.
	 */
	@Override
	public void destroy() {
		
		// Deregisters the form first, so it is no longer listed as open while it is being torn
		// down.
		Forms.getInstance().remove(getId());
		if (!finished){
            FormEntryServiceController controller = DependencyInjectionKt.getFromStudyScope(FormEntryServiceController.class);
            controller.saveForm(uri.toString());
            writeFormDataSync();
		}
		
		// remove current pendingAlarmIntent
		cancelPendingIntent();
		
		this.stopAlarm();
	}

	/**
	 * cancels the alarm if set
	 */
	private void cancelPendingIntent() {
		if (alarmMgr!=null && pendingAlarmIntent!=null) {
			alarmMgr.cancel(pendingAlarmIntent);
		}
	}
	
	@Override
	public String getName() {
		return formDisplayName;
	}
	
	/**
	 * Gets the Intent for the MLE to display the form.
	 * @param Timeout specifies if the form was shown because of a timeout
     *
	 */
	private Intent getFormEntryIntent(boolean Timeout, boolean BackToSamplingWhenFinished) {
				
		// First we initiate the intent
        Bundle bundle = new Bundle();
        // Trigger info travels in a nested bundle so it can be handed to the form entry screen as
        // a serializable value.
        bundle.putSerializable("TriggerInfo", getTriggerInfo());
        Intent i = new Intent(Intent.ACTION_EDIT, uri);

		// then we add our parameters from the form action:
		i.putExtra("ID", getId());
		// Timeout 0 disables the timeout, so in that case no interval extra is sent.
		if (timeoutInterval.intValue()>0) {
            i.putExtra("timeoutInterval", timeoutInterval);
		}
		
		i.putExtra("showPageIndicator", showPageIndicator);
		i.putExtra("isRandomized", isRandomized);
		i.putExtra("countOfRandomItems", countOfRandomItems);
			
		i.putExtra("allowBack", allowBack);
		i.putExtra("orientation", orientation);

		
		i.putExtra("timeout", Timeout);
		i.putExtra("close", BackToSamplingWhenFinished);

        i.putExtra("bundle", bundle);

        // Required because the activity is started from a non-activity context.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		return(i);
	}

	@Override
	public void init() {
		// we acquire a access to the notificationManager in order to create a notification if the timeout is relevant:
		notifMgr = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
		
		// we acquire a access to the alarmManager in order to create a timeout if it is relevant:
		alarmMgr = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
		
		v = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
		
		mediaPlayer=new MediaPlayer();

        eventBus = EventBus.getDefault();

		try {
			// Takes the first form whose xmlId matches. An empty result throws, and the catch
			// shows a toast; uri then stays null.
			List<Form> formList = dbHelper.getFormDao().queryBuilder().where().eq("xmlId", formId).query();
			Form form = formList.get(0);
			uri = Uri.parse(form.uri);
			formDisplayName = initName(form);
			
		} catch (Exception e) {
			// could not get uri
			Timber.log(Log.ERROR, "Could not get URI from form "+formId+". Did you specify the correct formid?");
			Timber.log(Log.ERROR, e);

			lanterenXS.getInstance().showToast(String.format(getContext().getString(R.string.no_form_available_error), formId), Toast.LENGTH_LONG);
		}
	}

    /**
     * Gets the display name of the form from its properties
     *
     * @param form the form
     * @return formname
     */
    private String initName(Form form) {
            // Returns the first "displayName" property; an empty string if there is none or the
            // query fails.
            try {
                for (FormProperty p : form.getProperties(dbHelper.getFormPropertyDao()))
                {
                    if (p.name.equals("displayName"))
                        return (p.value);
                }
            } catch (SQLException e) {
                Timber.log(Log.ERROR, e);
            }
        return("");
    }

    private EventBus eventBus;

    /**
     * Method to catch messages from the form entry activity
     * 
     */
	@Override
	public void onBroadcastReceived(Intent intent, boolean movisensvisible) {

        // Ignores late messages once the form is complete or has timed out, so the result is never
        // reported twice.
        if (finished)
            return;

		// Completion also falls through to the timeout logic below with finished already set to
		// true.
		if (intent.getBooleanExtra("surveyComplete", false)) {


			if (includeToGamification) eventBus.post(new FormCompletedEvent());

			finished = true;
			// this is a finished form so we remove it from the forms:
			Forms.getInstance().remove(getId());
			
			// this form just got completed so we cancel the timeout if we have set it:
			cancelPendingIntent();
			stopAlarm();
			
			// Assumes a "ResponseNumber" variable exists; get returns null otherwise.
			Variables.getInstance().get("ResponseNumber").increment(1);

			// individual part of finished form
			trigger();
		}

		if (timeoutPaused) {
			// if the timeout is paused we wait until we get a timeout resume signal:
			if (!intent.getBooleanExtra("timeoutPaused", true)) {
				timeoutPaused = false;
				startTimeout();
			}
		}
		else {
			// Any user interaction restarts the inactivity countdown from scratch.
			if (intent.getBooleanExtra("userInteraction", false)) {
				// user interaction registered
				stopAlarm();
				// and we set the timeout again if it is relevant
				startTimeout();
			} else if (intent.getIntExtra("event", EVENT_IDLE)==EVENT_INACTIVITY_TIMEOUT) {
				// Stage one of the timeout: ring and alert, then allow timeoutLength seconds for a
				// response before stage two.
				startAlarm();
				scheduleNextEvent(timeoutLength, EVENT_NOT_RESPONDING_TIMEOUT);
			} else if (intent.getIntExtra("event", EVENT_IDLE)==EVENT_NOT_RESPONDING_TIMEOUT) {

				// Stage two of the timeout: the participant did not react to the alarm, so the
				// form is closed as incomplete.
				if (includeToGamification) eventBus.post(new FormIncompleteEvent());

				// the participant did not respond, so the form stays incomplete:
				finished = true;
				Forms.getInstance().remove(getId());
				stopAlarm();
				// we request the FormEntryService to save the form
				callFormEntryServiceToSave();
				
				// exit the form
				callFormEntryActivity(false, true);
				MissingWriter.start(FormAction.this.getContext(), "Incomplete", getTriggerInfo());

			} else if (intent.getBooleanExtra("timeoutPaused", false)) {
				timeoutPaused=true;
				// if the timeout will be paused until we get a resume flag from the FormEntryActivity:
				pauseTimeout();
			}
		}
        	
	}

	/**
	 * Schedule the next event
	 * @param inSeconds in Seconds
	 * @param eventID ID
	 */
	private synchronized void scheduleNextEvent(int inSeconds, int eventID) {
		// we set an alarm in inSeconds seconds:
		cancelPendingIntent();
		// Cancels any previous alarm first, so at most one timeout event is pending at any time.
		Intent intent = lanterenXS.getInstance().getIntentToFlowNode(getContext(), getId());
        intent.putExtra("event", eventID);
        pendingAlarmIntent = lanterenXS.getInstance().getPendingIntent(getContext(), intent);

        AlarmManagerUtil.setElapsedWakeupAlarm(alarmMgr, pendingAlarmIntent, inSeconds);
	}

	/**
	 * Pauses the timeout
	 */
	private void pauseTimeout() {
		// when form entry is active we currently disable the timeout:
		stopAlarm();
		// remove the alarms
		cancelPendingIntent();
	}
	

		
	private void startTimeout() {
		// start the timeout if one is set
		if (timeoutInterval>0) {
			// we set an alarm in inSeconds seconds:
			scheduleNextEvent(timeoutInterval, EVENT_INACTIVITY_TIMEOUT);
		}
	}
	
	/**
	 * Stops the Alarm
	 */
	private void stopAlarm() {		
	  // in any case we stop any present notifications and any possibly started activities
	  notifMgr.cancel(this.getId().intValue());
	  //ALWAYS RELEASE WAKELOCK! Here or elsewhere.
	  releaseWakelock();
	  // Stops the vibration pattern, which repeats from index 1 until it is cancelled.
	  v.cancel();
	  stopMediaPlayer();
	  // stop the media player once more after 5 sec
		Handler stopMediaPlayerHandler=new Handler(Looper.getMainLooper());
		// Stops the player a second time to catch playback that was still starting when the first
		// stop ran.
		stopMediaPlayerHandler.postDelayed(new Runnable() {
			public void run() { stopMediaPlayer();}
		}, TimeUnit.SECONDS.toMillis(5));
	}
	
	private void stopMediaPlayer() {
		// Stopping in a state where stop is not allowed throws IllegalStateException; it is
		// ignored because the goal is only silence.
		try {
			mediaPlayer.stop();		  
			mediaPlayer.reset();		  
		} catch (IllegalStateException e) {
		}		
	}
		
	/**
	 * Start the Alarm
	 */
	private void startAlarm() {

		aquireWakelock();
		
		// play a sound if the mobile phone is used at that time	
		Uri defaultSound = Uri
				.parse(PreferenceManager
						.getDefaultSharedPreferences(getContext())
						.getString(
								"alarm_sound",
								RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM).toString()));

		long[] pattern;
		// Wait 0 ms, then three pulses of 300 ms with 200 ms gaps; vibrate(pattern, 1) repeats
		// from the first pulse.
		pattern= new long[] { 0, 300, 200, 300, 200, 300, 200 };

		// If the app is in the foreground, the alarm plays directly; otherwise an insistent
		// notification carries it.
		if (lanterenXS.getInstance().isLanterenActivityIsVisible())
		{
			try {
				mediaPlayer.reset();
				try {
					mediaPlayer.setDataSource(getContext(), defaultSound);
				}
				catch (IOException e)
				{
					// if RingtoneManager returned null as URI or not ablo to handle it
					// fallback to default
					defaultSound =
							Uri.parse("android.resource://com.lanteren.xs.android.core/2131820547");
					mediaPlayer.setDataSource(getContext(), defaultSound);
				}
				
				AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);

				// No sound plays when the ring volume is 0, but the vibration still runs.
				if (audioManager.getStreamVolume(AudioManager.STREAM_RING) != 0) {
					mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
					mediaPlayer.setLooping(false);
					mediaPlayer.setWakeMode(getContext(), PowerManager.PARTIAL_WAKE_LOCK);
					mediaPlayer.prepare();
					mediaPlayer.start();
				}
			} catch (Exception e) {
		    	Timber.e("Error during playing sound");
		    	Timber.e(e);
		    }		
			v.vibrate(pattern, 1);

			// directly start FormAction activity
			getContext().startActivity(getFormEntryIntent(true, false));
		
		}
		else {
			
			// start the activity using a notification:
			NotificationCompat.Builder notBuilder = new NotificationCompat.Builder(getContext(), getContext().getString(R.string.notification_channel_ring));
			String text = String.format(getContext().getString(R.string.formcard_description), getName());
			notBuilder.setSound(defaultSound)
			.setContentTitle(getContext().getString(R.string.form_action_incomplete))
			.setContentText(text)
			.setStyle(new NotificationCompat.BigTextStyle()
			.bigText(text)
					).setContentIntent(lanterenXS.getInstance().getPendingIntentToActivity(getContext(), getFormEntryIntent(true, false))
			).setSmallIcon(R.drawable.ic_launcher)
			.setVibrate(pattern)
			.setSound(defaultSound)
					.setOngoing(true)
					.setAutoCancel(false)
					.setPriority(2)
			.setGroup(getContext().getString(R.string.notification_group_alarm))
			.setLights(Color.argb(255, 0, 255, 0), 200, 300);

			// send by notification service
			Notification not = notBuilder.build();
			// FLAG_INSISTENT repeats the sound until the notification is cancelled, for example by
			// stopAlarm.
			not.flags |= Notification.FLAG_INSISTENT;
			notifMgr.notify(getId().intValue(), not);
		}
	}

    @Override
    public int compareTo(FormAction another) {
        // Orders forms by the time they were started, oldest first.
        return Long.compare(this.alarmTime, another.alarmTime);
    }

    @Override
	public void onSourceStateChanged(FlowNode source, boolean state) {
		if (state){
			// Setting finished to false lets broadcasts from the form entry screen be processed
			// again.
			alarmTime = System.currentTimeMillis();
			
			Forms.getInstance().put(getId(), this);
			finished = false;
			
			this.callFormEntryActivity(false, false);

			//if timeout not disabled, start the inner alarmManager... 
			this.startTimeout();				
		}
	}
	
	/**
	 * closes the form and writes an incomplete entry using the MissingWriter
	 */
	private void writeFormDataSync() {
		// reopen the form entry activity with the close flag
		callFormEntryActivity(false, true);
		
		// A MissingWriter is created for this call only, so the incomplete entry is written
		// synchronously during destroy.
		MissingWriter missingWriter = new MissingWriter();
		missingWriter.setContext(this.getContext());
		missingWriter.dbHelper = lanterenXS.getInstance().getDbHelper();
		
		missingWriter.init();
		Intent reason = MissingWriter.getMissingWriterIntent(this.getContext(), "Incomplete", this.getTriggerInfo());
		missingWriter.writeMissing(reason);
		missingWriter.destroy();
	}
}

/*
 * Adds to or subtracts from a gamification score when form and alarm events arrive on the default
 * EventBus, and posts a notification when that change reaches a new level. init must run first: it
 * builds the controller from the level and streaks JSON and fetches the NotificationManager, which
 * every handler and the notification code dereference with !!. onSourceStateChanged registers or
 * unregisters this object with the bus, so handlers receive events only while the source state is
 * true. Each handler turns its event into a GamificationEvent and a signed delta and passes both
 * through alterScoreAndCheckLevelUp, and destroy cancels any level-up notification still showing.
 */
package com.lanteren.xs.android.stdlib.sampling.logconditions

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.media.RingtoneManager

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import com.lanteren.xs.android.annotations.FlowNodeAnnotation
import com.lanteren.xs.android.annotations.FlowNodePropertyAnnotation
import com.lanteren.xs.android.annotations.Level
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.activities.GamificationScoreActivity
import com.lanteren.xs.android.core.application.lanterenXS
import com.lanteren.xs.android.core.gamification.GamificationController
import com.lanteren.xs.android.core.gamification.GamificationController.GamificationEvent.ALARM_OR_FORM_NOT_COMPLETED
import com.lanteren.xs.android.core.gamification.GamificationController.GamificationEvent.CUSTOM_SCORE_MODIFICATION
import com.lanteren.xs.android.core.gamification.GamificationController.GamificationEvent.FORM_COMPLETED
import com.lanteren.xs.android.core.gamification.events.AlarmDismissedEvent
import com.lanteren.xs.android.core.gamification.events.AlarmMissedEvent
import com.lanteren.xs.android.core.gamification.events.ChangeGamificationScoreEvent
import com.lanteren.xs.android.core.gamification.events.FormCompletedEvent
import com.lanteren.xs.android.core.gamification.events.FormIncompleteEvent
import com.lanteren.xs.android.core.sampling.FlowNode
import com.lanteren.xs.android.core.sampling.LogCondition

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@FlowNodeAnnotation(name = "Log Gamification Score", description = "Adds Gamification capabilities to lanterenXS.", category = "Gamification", visibility = Level.DEVELOPER, weight = "1000")
open class LogGamificationScore : LogCondition() {
    /**
     * Set only in init; handlers dereference it with !!, so an event delivered before init throws.
     */
    private var gamificationController: GamificationController? = null
    /**
     * Set in init; destroy uses a safe call, so it tolerates a node that was never initialised.
     */
    private var notificationManager: NotificationManager? = null

    @FlowNodePropertyAnnotation(
            name = "Added Score for Form completed",
            description = "Count which should be added to gamification score when a form will be completed.",
            validation = "required:true, digits:true",
            defaultValue = "5",
            visibility = Level.DEVELOPER)
    /**
     * Stored as a positive count and added as is; like the other score properties it is nullable
     * but read with !!, so a null value throws only when its event arrives.
     */
    var formCompleted: Int? = 5

    @FlowNodePropertyAnnotation(
            name = "Subtracted Score for Form incomplete",
            description = "Count which should be subtracted from gamification score when a form will be incomplete.",
            validation = "required:true, digits:true",
            defaultValue = "1",
            visibility = Level.DEVELOPER)
    /**
     * Stored positive and negated in the handler, so the default 1 becomes a delta of -1.
     */
    var formIncompleted: Int? = 1

    @FlowNodePropertyAnnotation(
            name = "Subtracted Score for Alarm dismissed",
            description = "Count which should be subtracted from gamification score when a alarm will be dismissed.",
            validation = "required:true, digits:true",
            defaultValue = "2",
            visibility = Level.DEVELOPER)
    var alarmDismissed: Int? = 2

    @FlowNodePropertyAnnotation(
            name = "Subtracted Score for Alarm missed",
            description = "Count which should be subtracted from gamification score when a alarm will be missed.",
            validation = "required:true, digits:true",
            defaultValue = "1",
            visibility = Level.DEVELOPER)
    var alarmMissed: Int? = 1

    @FlowNodePropertyAnnotation(
            name = "Active Streaks as JSON",
            description = "Describes which streaks are active, which names they have, which multiplier they give and how many forms should be completed.",
            validation = "required:false",
            defaultValue = "",
            visibility = Level.DEVELOPER)
    /**
     * Passed to the controller with !! in init, so null fails at init, while the empty default is
     * handed over unchanged.
     */
    var streaks: String? = ""

    @FlowNodePropertyAnnotation(
            name = "Active Level as JSON",
            description = "Count which should be subtracted from gamification score when a alarm will be missed.",
            validation = "required:false",
            defaultValue = "",
            visibility = Level.DEVELOPER)
    var level: String? = ""

    @FlowNodePropertyAnnotation(
            name = "Gamification Notifications",
            description = "Enables notifications for gamification events.",
            validation = "required:true, boolean:true",
            defaultValue = "true", // nullable, but "true" as default
            visibility = Level.DEVELOPER)
    /**
     * Only an exact true enables notifications, because the check is == true; null behaves like
     * false.
     */
    var enableNotifications: Boolean? = true

    /**
     * The process-wide default bus, which onSourceStateChanged subscribes this node to and
     * unsubscribes it from.
     */
    private val eventBus = EventBus.getDefault()

    /**
     * The controller applies the delta and reports whether a level was reached; the level name is
     * read only after that change, so the notification names the new level, and nothing is shown
     * when notifications are off.
     */
    private fun alterScoreAndCheckLevelUp(event: GamificationController.GamificationEvent, countToAdd: Int) {
        val levelUp = gamificationController!!.alterScoreAndCheckLevelUp(event, countToAdd)
        if (enableNotifications == true && levelUp) {
            showLevelUpNotification(gamificationController!!.getCurrentLevel().name)
        }
    }

    /**
     * The getter builds a new PendingIntent on each access, one that opens
     * GamificationScoreActivity.
     */
    private val homeScreenPendingIntent: PendingIntent
        get() {
            val intent = Intent(context, GamificationScoreActivity::class.java)
            return lanterenXS.getInstance().getPendingIntentToActivity(context, intent)
        }

    /**
     * Uses the same fixed ID as notify, so it removes exactly the level-up notification this node
     * posted.
     */
    override fun destroy() {
        super.destroy()
        notificationManager?.cancel(NOTIFICATION_ID_GAMIFICATION)
    }

    /**
     * The level is set before the streaks on a fresh controller, so any score from an earlier
     * controller is not carried over here.
     */
    override fun init() {
        gamificationController = GamificationController().apply {
            setLevel(this@LogGamificationScore.level!!)
            setStreaks(this@LogGamificationScore.streaks!!)
        }
        // Throws at init if the service cannot be obtained, rather than later when a level is
        // reached.
        notificationManager = ContextCompat.getSystemService(context, NotificationManager::class.java)!!
    }

    /**
     * BACKGROUND mode keeps score updates off the main thread: events posted from the main thread
     * run on the bus's background thread, others run on the posting thread.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEvent(event: FormCompletedEvent?) {
        alterScoreAndCheckLevelUp(FORM_COMPLETED, formCompleted!!)
    }

    /**
     * The subscription follows sourceStateIsTrue() rather than the sourceState argument.
     */
    override fun onSourceStateChanged(source: FlowNode?, sourceState: Boolean) {
        if (sourceStateIsTrue()) {
            eventBus.register(this)
        } else {
            eventBus.unregister(this)
        }
    }

    /**
     * Title and description come from string resources, and the level name fills the description
     * template through String.format; a template "Reached %s" with "Gold" gives "Reached Gold".
     * The channel and group IDs are also read from resources.
     */
    fun showLevelUpNotification(newLevel: String?) {
        val title = context.getString(R.string.gamification_new_level_notification_title)
        val descriptionTemplate = context.getString(R.string.gamification_new_level_notification_desc)
        val description = String.format(descriptionTemplate, newLevel)
        val soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val mNotifyBuilder: Notification = NotificationCompat.Builder(context, context.getString(R.string.notification_channel_gamification))
                .setSound(soundUri)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentIntent(homeScreenPendingIntent)
                .setContentTitle(title)
                .setAutoCancel(true)
                .setContentText(description)
                .setGroup(context.getString(R.string.notification_group_gamification))
                .build()

        // The bitwise or adds vibration after build while keeping any default flags the builder
        // already set.
        mNotifyBuilder.defaults = mNotifyBuilder.defaults or Notification.DEFAULT_VIBRATE
        // One fixed ID means a later level-up replaces the earlier notification instead of adding
        // another.
        notificationManager!!.notify(NOTIFICATION_ID_GAMIFICATION, mNotifyBuilder)
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEvent(event: FormIncompleteEvent?) {
        // The stored count is negated here, so a formIncompleted of 3 lowers the score by 3.
        alterScoreAndCheckLevelUp(ALARM_OR_FORM_NOT_COMPLETED, -formIncompleted!!)
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEvent(event: AlarmDismissedEvent?) {
        // Shares the ALARM_OR_FORM_NOT_COMPLETED event type with incomplete forms and missed
        // alarms; only the size of the delta differs.
        alterScoreAndCheckLevelUp(ALARM_OR_FORM_NOT_COMPLETED, -alarmDismissed!!)
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEvent(event: AlarmMissedEvent?) {
        // With the default alarmMissed of 1 this passes -1.
        alterScoreAndCheckLevelUp(ALARM_OR_FORM_NOT_COMPLETED, -alarmMissed!!)
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEvent(changeScoreEvent: ChangeGamificationScoreEvent) {
        // The delta is passed through unchanged and may be positive or negative; this is the only
        // handler whose parameter is non-null.
        alterScoreAndCheckLevelUp(CUSTOM_SCORE_MODIFICATION, changeScoreEvent.delta)
    }

    companion object {
        /**
         * Shared by notify and cancel, so both calls refer to the same notification.
         */
        private const val NOTIFICATION_ID_GAMIFICATION = 1525
    }
}

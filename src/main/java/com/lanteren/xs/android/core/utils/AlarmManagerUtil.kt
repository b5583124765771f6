package com.lanteren.xs.android.core.utils

import android.annotation.TargetApi
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import android.widget.Toast
import com.lanteren.xs.android.core.activities.HomeScreenActivity
import java.util.Calendar
import java.util.Date
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import timber.log.Timber

/**
 * Util class containing helper methods for scheduling {@code PendingIntent}s
 * with {@link AlarmManager}
 */
object AlarmManagerUtil : KoinComponent {

   /**
    * Logs the trigger time. For elapsed realtime alarms the trigger time is
    * converted to the wall clock time first.
    *
    * @param type Wakeup Type of Alarm
    * @param triggerAtMillis Trigger time in milliseconds
    */
   private fun logTime(type: Int, triggerAtMillis: Long) {
      when (type) {
         AlarmManager.RTC,
         AlarmManager.RTC_WAKEUP -> {
            Timber.log(Log.DEBUG, "Alarm scheduled at: ${Date(triggerAtMillis)}")
         }
         AlarmManager.ELAPSED_REALTIME,
         AlarmManager.ELAPSED_REALTIME_WAKEUP -> {
            // This converts elapsed-realtime to wall-clock time: now plus the remaining delay,
            // e.g. elapsed 10000, trigger 70000 gives now + 60 s.
            val timeInMillis = CalendarUtil.currentTimeInMillis + ((triggerAtMillis - CalendarUtil.elapsedRealtime))
            Timber.log(Log.DEBUG, "Alarm scheduled at: ${Date(timeInMillis)}")
         }
      }
   }

   /**
    * Schedules the alarm with {@link AlarmManager}.
    * <p>
    * An exact alarm is set below Android 6, when exact alarms may be scheduled on
    * Android 12 and later, or when the battery optimization permission is granted above Android 12.
    * Otherwise an inexact alarm that may fire while idle is set on Android 12 and later,
    * and an alarm clock is set on older versions.
    *
    * @param alarmManager The {@link AlarmManager} for scheduling the alarm
    * @param type Wakeup Type of Alarm
    * @param pendingIntent Scheduled event
    * @param triggerAtMillis Trigger time in milliseconds
    */
   @JvmStatic
   @TargetApi(Build.VERSION_CODES.M)
   fun setAlarm(alarmManager: AlarmManager, type: Int, pendingIntent: PendingIntent, triggerAtMillis: Long) {
      logTime(type, triggerAtMillis)
      when {
         // The first match wins. Below Android 6 an exact alarm is always used, and from Android
         // 12 only when exact alarms or the battery optimization permission are allowed.
         AndroidVersionUtil.isLower(Build.VERSION_CODES.M) ||
            (AndroidVersionUtil.isEqualOrHigher(Build.VERSION_CODES.S) && alarmManager.canScheduleExactAlarms()) ||
            (AndroidVersionUtil.isHigher(Build.VERSION_CODES.S) && get<PermissionUtil>().hasBatteryOptimizationPermission(get())) ->
            alarmManager.setExact(type, triggerAtMillis, pendingIntent)
         // This branch is reached on Android 12 and later only when exact scheduling is not
         // permitted.
         AndroidVersionUtil.isEqualOrHigher(Build.VERSION_CODES.S) -> {
            // Exact alarms are not permitted: warn and fall back to an inexact alarm
            Timber.e(Exception("Schedule Alarm Permissions Missing!"), "Schedule Alarm Permissions Missing!")
            get<Context>().showToast("Permissions to run this study properly are missing!", Toast.LENGTH_LONG)
            // setAndAllowWhileIdle may still fire in doze, but the system can delay it.
            alarmManager.setAndAllowWhileIdle(type, triggerAtMillis, pendingIntent)
         }
         else -> {
            // This branch covers Android 6 up to just below 12. It uses setAlarmClock so that doze
            // cannot defer the alarm.
            when (type) {
               AlarmManager.RTC_WAKEUP,
               AlarmManager.RTC -> setAlarmForDozeDevices(alarmManager, pendingIntent, triggerAtMillis)
               AlarmManager.ELAPSED_REALTIME_WAKEUP,
               AlarmManager.ELAPSED_REALTIME -> {
                  // AlarmClockInfo takes a wall-clock time, so an elapsed trigger has to be
                  // converted first.
                  val timeInUtc = CalendarUtil.run { currentTimeInMillis + (triggerAtMillis - elapsedRealtime) }
                  setAlarmForDozeDevices(alarmManager, pendingIntent, timeInUtc)
               }
            }
         }
      }
   }

   /**
    * Sets an alarm clock, which also shows the upcoming alarm in the alarm clock of the device.
    * Showing the alarm clock opens the HomeScreenActivity.
    *
    * @param alarmManager The main instance of the AlarmManager
    * @param pendingIntent {@link PendingIntent} with a reference to the intended receiver
    * @param triggerAtMillis Milliseconds on which the pendingIntent's content will be triggered
    */
   private fun setAlarmForDozeDevices(
      alarmManager: AlarmManager,
      pendingIntent: PendingIntent,
      triggerAtMillis: Long
   ) {
      val context = get<Context>()
      // The current time truncated to Int serves as the request code, which keeps request codes
      // distinct across calls.
      val activityPendingIntent = PendingIntentUtil.getActivity(
         context, System.currentTimeMillis().toInt(), Intent(context, HomeScreenActivity::class.java),
         PendingIntent.FLAG_UPDATE_CURRENT, false
      )
      alarmManager.setAlarmClock(
         AlarmManager.AlarmClockInfo(triggerAtMillis, activityPendingIntent),
         pendingIntent
      )
   }

   /**
    * Schedules an elapsed real time clock alarm given the delay in seconds
    *
    * @param alarmManager The {@link AlarmManager} for scheduling the alarm
    * @param pendingIntent Scheduled event
    * @param inSeconds Triggers the alarm after the given seconds
    */
   @JvmStatic
   fun setElapsedWakeupAlarm(
      alarmManager: AlarmManager, pendingIntent: PendingIntent,
      inSeconds: Long
   ) {
      setAlarm(
         alarmManager, AlarmManager.ELAPSED_REALTIME_WAKEUP, pendingIntent,
         CalendarUtil.elapsedRealtime + (inSeconds * 1000)
      )
   }

   /**
    * Schedules the time-based real time clock alarm
    *
    * @param alarmManager The {@link AlarmManager} for scheduling the alarm
    * @param pendingIntent Scheduled event
    * @param calendar Triggers the alarm at that specific time
    */
   @JvmStatic
   fun setRtcWakeupAlarm(
      alarmManager: AlarmManager, pendingIntent: PendingIntent,
      calendar: Calendar
   ) {
      setAlarm(alarmManager, AlarmManager.RTC_WAKEUP, pendingIntent, calendar.timeInMillis)
   }
}

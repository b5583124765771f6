/*
 * Keeps the SamplingDay variable equal to the count of days since the stored SamplingStartDate,
 * counting the start day itself as day 1. init must run first, since it loads both variables and
 * creates the start date once if it is missing. While the source state is true, a wakeup alarm set
 * for the next day triggers a recount and then reschedules itself. A false source state cancels
 * that alarm.
 */
package com.lanteren.xs.android.stdlib.sampling.helper

import android.app.AlarmManager
import android.content.Intent

import androidx.core.content.ContextCompat

import com.lanteren.xs.android.core.application.lanterenXS
import com.lanteren.xs.android.core.listeners.BroadcastReceivedListener
import com.lanteren.xs.android.core.sampling.FlowNode
import com.lanteren.xs.android.core.sampling.Helper
import com.lanteren.xs.android.core.sampling.variables.Variable
import com.lanteren.xs.android.core.sampling.variables.Variables
import com.lanteren.xs.android.core.utils.AlarmManagerUtil
import com.lanteren.xs.android.core.utils.CalendarUtil

import org.joda.time.DateTime

import timber.log.Timber

import java.util.Calendar
import java.util.Date

import kotlin.math.roundToLong

class SamplingDayIncrementer : Helper(), BroadcastReceivedListener {

	private var proband_end_date: Date? = null

	private var proband_start_date: Date? = null

	/**
	 * Epoch midnight in the default time zone; a proband start date at exactly this instant is
	 * treated as no start date chosen.
	 */
	private val INSTANTLY: Calendar = Calendar.getInstance()
	private var samplingDayVar: Variable? = null
	private var samplingStartDateVar: Variable? = null

	/**
	 * Reads the inherited pendingIntent once, so scheduling and cancelling always use the same
	 * object.
	 */
	private val localPendingIntent by lazy {
		pendingIntent
	}

	/**
	 * set() leaves the millisecond field untouched, so it is zeroed first to make the equality
	 * check exact.
	 */
	init {
		INSTANTLY.timeInMillis = 0
		INSTANTLY.set(1970, 0, 1, 0, 0, 0)
	}

	private val alarmManager by lazy {
		ContextCompat.getSystemService(context, AlarmManager::class.java)!!
	}

	override fun destroy() {
		alarmManager.cancel(localPendingIntent)
	}

	fun getProband_end_date(): Date? {
		return proband_end_date
	}

	fun getProband_start_date(): Date? {
		return proband_start_date
	}

	/**
	 * Proband dates must be set before this runs, or they reach neither the config nor the start
	 * date.
	 */
	override fun init() {
		samplingDayVar = Variables.getInstance()["SamplingDay"]
		samplingStartDateVar = Variables.getInstance()["SamplingStartDate"]

        try {
            lanterenXS.getInstance().config.ProbandStartDate = proband_start_date
        } catch(e: Exception) {
            Timber.e(e,"ProbandStartDate not supported in this version")
        }

        try {
            lanterenXS.getInstance().config.ProbandEndDate = proband_end_date
        } catch(e: Exception) {
            Timber.e(e,"ProbandEndDate not supported in this version")
        }

		val currentDay = CalendarUtil.getCurrentDay()
		if (samplingStartDateVar == null) {
			//SamplingStartDate not already set since its first start
			Timber.d(proband_start_date.toString())
			Timber.d(INSTANTLY.time.toString())
			samplingStartDateVar = if (proband_start_date == null || proband_start_date!!.time == INSTANTLY.timeInMillis) {
				//No Proband start was chosen, use current date
				Variable("SamplingStartDate", currentDay.time, "Date", false)
			} else {
				//Proband start was chosen
				Variable("SamplingStartDate", proband_start_date, "Date", false)
			}
			// Stored only when absent and reused on later starts, so the count keeps the original
			// start.
			Variables.getInstance().put("SamplingStartDate", samplingStartDateVar)
		}
	}

	private fun checkDate() {
		// Example: a start date equal to today's value gives one day of milliseconds, so day 1; a
		// start one day earlier gives day 2.
		var calculatedSamplingDay: Long
		val todaysMillis = CalendarUtil.getCurrentDay().timeInMillis
		//milliseconds
		calculatedSamplingDay = todaysMillis - samplingStartDateVar!!.dateValue.time + 86400000L
		// start dates before 2024-07-10 keep truncating division, later ones are rounded
		calculatedSamplingDay = if (DateTime(samplingStartDateVar!!.dateValue.time).isBefore(DateTime(2024, 7, 10, 0, 0, 0))) {
			// A difference of 2.5 days truncates to 2 here, but rounds to 3 in the branch below.
			calculatedSamplingDay / 86400000L
		} else {
			(calculatedSamplingDay.toFloat() / 86400000L).roundToLong()
		}
		Timber.d("Changing sampling day from " + samplingDayVar!!.value + " to " + calculatedSamplingDay)
		samplingDayVar!!.setValue(calculatedSamplingDay.toString())
	}

	private fun scheduleNextAlarm() {
		AlarmManagerUtil.setRtcWakeupAlarm(alarmManager, localPendingIntent, CalendarUtil.getNextDay())
	}

	override fun onBroadcastReceived(intent: Intent, sourceStateIsTrue: Boolean) {
		Timber.d("ID $id: Broadcast received!")
		// Recounting and rescheduling only while the source is true keeps the daily alarm chain
		// running.
		if (sourceStateIsTrue) {
			checkDate()
			scheduleNextAlarm()
		}
	}

	override fun onSourceStateChanged(source: FlowNode?, sourceState: Boolean) {
		// The next alarm is set before recounting; a false state cancels it, so no later recount
		// fires.
		setState(if (sourceState) {
			scheduleNextAlarm()
			checkDate()
			true
		} else {
			alarmManager.cancel(localPendingIntent)
			false
		})
	}

	fun setProband_end_date(proband_end_date: Date?) {
		this.proband_end_date = proband_end_date
	}

	fun setProband_start_date(proband_start_date: Date?) {
		this.proband_start_date = proband_start_date
	}
}

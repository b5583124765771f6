/*
 * Fires a trigger when heart rate rises more than recent movement explains, and a control trigger
 * after too long without one. putData hands each attribute to a SimpleSynchronizer over the two
 * buffered characteristics, and each model it returns goes to calculate. calculate keeps
 * three-minute histories of heart rate and activity, minute counters and an adaptive divisor,
 * queryAdjuster, that scales the required rise. Setting the mutable value under RESET_AHR_KEY to 1
 * clears this state on the next calculate.
 */
package com.lanteren.xs.triggeralgorithm.impl.algorithm

import com.lanteren.movisensgattlib.LanterenCharacteristics
import com.lanteren.movisensgattlib.attributes.HrMeanData
import com.lanteren.movisensgattlib.attributes.MovementAccelerationData
import com.lanteren.movisensgattlib.helper.AbstractData
import com.lanteren.movisensgattlib.helper.BufferedCharacteristic
import com.lanteren.smartgattlib.helper.AbstractAttribute
import com.lanteren.xs.triggeralgorithm.impl.synchronizer.SimpleSynchronizer
import com.lanteren.xs.triggeralgorithm.spec.algorithm.AbstractAlgorithm
import com.lanteren.xs.triggeralgorithm.spec.algorithm.MutableValueInterface
import com.lanteren.xs.triggeralgorithm.spec.annotation.GenerateMatlabAdapter
import com.lanteren.xs.triggeralgorithm.spec.annotation.StudyParameter
import com.lanteren.xs.triggeralgorithm.spec.model.IAlgorithmModel
import com.lanteren.xs.triggeralgorithm.spec.synchronizer.ISynchronizer

import org.joda.time.Duration

@GenerateMatlabAdapter
class AhrAlgorithm(mutableValueInterface: MutableValueInterface) : AbstractAlgorithm(mutableValueInterface) {

    @StudyParameter
    val minimumTimeBetweenAhrTriggers = 3

    @StudyParameter
    val minimumTimeBetweenTriggers = 10

    @StudyParameter
    val maximumTimeWithoutTrigger = 20

    /**
     * Starting divisor for the rise threshold; init() and a reset copy it into queryAdjuster,
     * which then drifts within 1 to 30.
     */
    @StudyParameter
    var queryAdjusterAtStart = 23
    private var queryAdjuster = queryAdjusterAtStart

    private var minutesPassed: Int = 1

    /**
     * Starts at 1, like minutesPassed, so the ratio in the adaptation step never divides by zero.
     */
    private var minutesWithMinimumIncreaseConditionTrue = 1
    private var minutesWithoutTrigger = 0
    private var minutesWithoutAhrEvent = 0
    private var lastFeedback = 0
    /**
     * These stay NaN until filled, so in the first three calls after start or reset the means are
     * NaN and every comparison against them is false, and no AHR trigger can fire.
     */
    private var heartRateOneMinuteAgo = Double.NaN
    private var heartRateTwoMinutesAgo = Double.NaN
    private var heartRateThreeMinutesAgo = Double.NaN
    private var activityOneMinuteAgo = Double.NaN
    private var activityTwoMinutesAgo = Double.NaN
    private var activityThreeMinutesAgo = Double.NaN

    override val synchronizer: ISynchronizer

    init {
        synchronizer = SimpleSynchronizer(necessaryAttributes())
    }

    override fun init() {
        queryAdjuster = queryAdjusterAtStart
    }

    override fun necessaryAttributes(): Set<BufferedCharacteristic<out AbstractAttribute, out AbstractData>> {
        return getUnmodifiableSet(LanterenCharacteristics.MOVEMENT_ACCELERATION_BUFFERED, LanterenCharacteristics.HR_MEAN_BUFFERED)
    }

    override fun putData(attribute: AbstractData) {
        val model = synchronizer.putAttributeAndSynchronize(attribute, Duration.standardSeconds(60))
        if (model != null) {
            calculate(model)
        }
    }

    public override fun calculate(algorithmModel: IAlgorithmModel) {

        // Writing 0 back to RESET_AHR_KEY at the end makes a requested reset run once rather than
        // on every minute.
        if (resetInitiated()) {
            minutesPassed = 1
            minutesWithMinimumIncreaseConditionTrue = 1
            minutesWithoutTrigger = 0
            minutesWithoutAhrEvent = 0
            lastFeedback = 0
            heartRateOneMinuteAgo = Double.NaN
            heartRateTwoMinutesAgo = Double.NaN
            heartRateThreeMinutesAgo = Double.NaN
            activityOneMinuteAgo = Double.NaN
            activityTwoMinutesAgo = Double.NaN
            activityThreeMinutesAgo = Double.NaN
            queryAdjuster = queryAdjusterAtStart
            mutableValueInterface.setMutableValue(RESET_AHR_KEY, 0.toString())
        }

        // Maps the first buffered movement acceleration to an activity value through a logarithm
        // scaled by the companion constants.
        val activity = Math.log((algorithmModel.getValuesForCharacteristic(LanterenCharacteristics.MOVEMENT_ACCELERATION_BUFFERED)[0] as MovementAccelerationData).movementAcceleration!! + CONST_C) * CONST_B + CONST_A

        val hr = (algorithmModel.getValuesForCharacteristic(LanterenCharacteristics.HR_MEAN_BUFFERED)[0] as HrMeanData).hrMean
        val avgHeartRateSinceThreeMinutes = (heartRateOneMinuteAgo + heartRateTwoMinutesAgo + heartRateThreeMinutesAgo) / 3

        // A lower queryAdjuster means a larger required rise; activity 50 with queryAdjuster 20
        // gives 50/20 + 90/20 = 7, so hr must reach the three-minute mean plus 7.
        val increaseThresholdHeartRate = activity / queryAdjuster.toDouble() + 90 / queryAdjuster.toDouble()
        val heartRateIncrease = hr!! >= avgHeartRateSinceThreeMinutes + increaseThresholdHeartRate

        if (heartRateIncrease) {
            minutesWithMinimumIncreaseConditionTrue++
        }

        // Activity may exceed its own three-minute mean by at most 10, so a heart rate rise during
        // a clear jump in movement does not count.
        val activityWithinThreshold = activity <= (activityOneMinuteAgo + activityTwoMinutesAgo + activityThreeMinutesAgo) / 3 + 10

        val increaseLowerThanPreviousValue = hr < heartRateOneMinuteAgo

        var trigger = false
        // All five must hold: enough rise, no large activity jump, hr not below last minute, at
        // least minimumTimeBetweenTriggers minutes since the last AHR trigger, and more than
        // minimumTimeBetweenAhrTriggers minutes since lastFeedback.
        if (heartRateIncrease && activityWithinThreshold && !increaseLowerThanPreviousValue &&
            minutesWithoutAhrEvent >= minimumTimeBetweenTriggers &&
            minutesPassed > lastFeedback + minimumTimeBetweenAhrTriggers
        ) {
            minutesWithoutTrigger = 0
            minutesWithoutAhrEvent = 0
            lastFeedback = minutesPassed

            trigger = true

        } else {
            minutesWithoutTrigger++
            minutesWithoutAhrEvent++
        }

        var timeOutAndTrigger = false
        // Control sample, which can never coincide with an AHR trigger because that branch has
        // just zeroed minutesWithoutTrigger.
        if (minutesWithoutTrigger >= maximumTimeWithoutTrigger) {
            minutesWithoutTrigger = 0
            minutesWithoutAhrEvent++
            lastFeedback = minutesPassed
            timeOutAndTrigger = true
        }

        // Adapts to how often the rise condition held: 40 minutes with 10 true gives ratio 4 and
        // lowers queryAdjuster, raising the threshold, while 40 with 3 gives 13.3 and raises it,
        // lowering the threshold.
        if (minutesPassed / minutesWithMinimumIncreaseConditionTrue.toFloat() < 5) {
            queryAdjuster--
        }
        if (minutesPassed / minutesWithMinimumIncreaseConditionTrue.toFloat() > 10) {
            queryAdjuster++
        }

        if (queryAdjuster > 30) {
            queryAdjuster = 30
        }

        if (queryAdjuster < 1) {
            queryAdjuster = 1
        }

        // The histories shift only after evaluation, so each minute is compared only against the
        // three before it.
        minutesPassed++
        heartRateThreeMinutesAgo = heartRateTwoMinutesAgo
        heartRateTwoMinutesAgo = heartRateOneMinuteAgo
        heartRateOneMinuteAgo = hr

        activityThreeMinutesAgo = activityTwoMinutesAgo
        activityTwoMinutesAgo = activityOneMinuteAgo
        activityOneMinuteAgo = activity

        if (trigger) {
            setConditionStateAndTrigger("AHR: ADDITIONAL HEART RATE", "Conditions met", true)
        } else if (timeOutAndTrigger) {
            setConditionStateAndTrigger("AHR: CONTROL SAMPLE", "Maximum time without a trigger exceeded", true)
        }
    }

    /**
     * True only when the stored value parses to 1; a missing or non-numeric value reads as no
     * reset.
     */
    private fun resetInitiated(): Boolean {
        try {
            if (mutableValueInterface.getMutableValue(RESET_AHR_KEY)?.toInt() == 1) {
                return true
            }
        } catch (e: NumberFormatException) {
        }

        return false
    }

    companion object {
        const val RESET_AHR_KEY = "reset_ahr"

        private const val CONST_A = 127.322
        private const val CONST_B = 44.2078
        private const val CONST_C = 0.039
    }

}

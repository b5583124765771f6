/*
 * Classifies movement acceleration samples as active, inactive or timeout and adapts its
 * thresholds to the trigger mix. putData feeds each sample through a SimpleSynchronizer, and every
 * synchronized model goes to calculate. calculate adds the sample to a ring buffer, averages the
 * buffer, and compares the mean with the current thresholds once enough calls have passed since
 * the last trigger. The result is written to the shared mutable value under
 * ACTIVITY_INACTIVITY_KEY, and setConditionStateAndTrigger is called on every pass. init must run
 * before calculate, because it allocates the buffer and sets the starting thresholds.
 */
package com.lanteren.xs.triggeralgorithm.impl.algorithm;

import com.lanteren.movisensgattlib.LanterenCharacteristics;
import com.lanteren.movisensgattlib.attributes.MovementAccelerationData;
import com.lanteren.movisensgattlib.helper.AbstractData;
import com.lanteren.movisensgattlib.helper.BufferedCharacteristic;
import com.lanteren.smartgattlib.helper.AbstractAttribute;
import com.lanteren.xs.triggeralgorithm.impl.synchronizer.SimpleSynchronizer;
import com.lanteren.xs.triggeralgorithm.spec.algorithm.AbstractAlgorithm;
import com.lanteren.xs.triggeralgorithm.spec.algorithm.MutableValueInterface;
import com.lanteren.xs.triggeralgorithm.spec.annotation.GenerateMatlabAdapter;
import com.lanteren.xs.triggeralgorithm.spec.annotation.StudyParameter;
import com.lanteren.xs.triggeralgorithm.spec.model.IAlgorithmModel;
import com.lanteren.xs.triggeralgorithm.spec.synchronizer.ISynchronizer;

import java.util.Set;

import org.joda.time.Duration;

@GenerateMatlabAdapter
public class ActivityInactivityAlgorithm extends AbstractAlgorithm {

    public static final String ACTIVITY_INACTIVITY_KEY = "activity_inactivity";

    @StudyParameter
    private int activityAggregationLength = 10;

    @StudyParameter
    private double activityThresholdStart = 0.2d;

    @StudyParameter
    private double inactivityThresholdStart = 0.01d;

    @StudyParameter
    private int triggerTimeout = 100;

    @StudyParameter
    private int timeBetweenTriggers = 40;

    @StudyParameter
    private double thresholdChange = 5;

    @StudyParameter
    private double upperActivityInactivityRatioLimit = 2.05;

    @StudyParameter
    private double lowerActivityInactivityRatioLimit = 0.95;

    @StudyParameter
    private int minimalTriggersForRatioAdaption = 6;

    /**
     * Built in the constructor from necessaryAttributes(), so it waits only for
     * MOVEMENT_ACCELERATION_BUFFERED.
     */
    private final SimpleSynchronizer simpleSynchronizer;

    private double activityThreshold;

    private double inactivityThreshold;

    /**
     * Ring buffer of the last activityAggregationLength samples, which init fills with NaN.
     */
    private double[] movementAccelerationBuffer;

    private int movementAccelerationBufferIdx = 0;

    /**
     * Each of the three counters starts at 1, so the ratio in calculate never divides by zero, and
     * the sum of all three starts at 3.
     */
    private int triggerCountActive = 1;

    private int triggerCountInactive = 1;

    private int triggerCountTimeout = 1;

    /**
     * Counts calculate calls since the last trigger and acts as a cooldown and timeout clock.
     */
    private int timeAfterLastTrigger;

    public ActivityInactivityAlgorithm(MutableValueInterface mutableValueInterface) {
        super(mutableValueInterface);
        this.simpleSynchronizer = new SimpleSynchronizer(necessaryAttributes());
    }

    /**
     * The mutable value stores name().toLowerCase(), for example "active", so renaming a constant
     * changes the stored text.
     */
    public enum ActivityTriggerType {
        NONE(0),
        ACTIVE(1),
        INACTIVE(2),
        TIMEOUT(3);

        private final int value;

        ActivityTriggerType(final int newValue) {
            value = newValue;
        }

        public int getValue() {
            return value;
        }
    }

    private double mean(final double[] input) {
        double sum = 0.0d;
        for (int i = 0; i < input.length; i++) {
            sum += input[i];
        }

        return sum / input.length;
    }

    /**
     * The mean covers the whole buffer, including slots still NaN. With the default length of 10,
     * the first 9 calls return NaN, and detection of activity or inactivity waits until all 10
     * slots hold samples.
     */
    private double calcMeanOfMovementAcceleration(final double newValue) {
        final double[] movementAccelerationBuffer = this.movementAccelerationBuffer;
        movementAccelerationBuffer[movementAccelerationBufferIdx] = newValue;
        movementAccelerationBufferIdx++;
        if (movementAccelerationBufferIdx >= movementAccelerationBuffer.length) {
            movementAccelerationBufferIdx = 0;
        }
        return mean(movementAccelerationBuffer);
    }

    @Override
    public void calculate(IAlgorithmModel model) {
        //assume only one aggregated movementAcceleration was received yet.
        final MovementAccelerationData movementAccelerationBufferedAttribute = (MovementAccelerationData) model.getValuesForCharacteristic(LanterenCharacteristics.MOVEMENT_ACCELERATION_BUFFERED).get(0);

        boolean conditionTriggered = false;
        ActivityTriggerType triggerType = ActivityTriggerType.NONE;
        // Only the first value for the characteristic is read from the model.
        final double meanOfMovementAcceleration = calcMeanOfMovementAcceleration(movementAccelerationBufferedAttribute.getMovementAcceleration());
        // The clock is advanced before the checks. init sets it to 40, so the first call reaches
        // 41, which is above timeBetweenTriggers, and can trigger at once.
        timeAfterLastTrigger++;

        if (isActive()) {
            if (timeAfterLastTrigger > timeBetweenTriggers) {

                // TIMEOUT if maximum time without detected activity or inactivity has been reached
                if (timeAfterLastTrigger >= triggerTimeout) {
                    triggerType = ActivityTriggerType.TIMEOUT;
                    triggerCountTimeout++;
                    getMutableValueInterface().setMutableValue(
                        ACTIVITY_INACTIVITY_KEY, triggerType. 
                            name().toLowerCase());
                } else {

                    if (!Double.isNaN(meanOfMovementAcceleration)) {

                        // ACTIVE if average acceleration is above threshold
                        if (meanOfMovementAcceleration > activityThreshold) {
                            triggerType = ActivityTriggerType.ACTIVE;
                            triggerCountActive++;
                            getMutableValueInterface().setMutableValue(
                                ACTIVITY_INACTIVITY_KEY, triggerType. 
                                    name().toLowerCase());
                        }

                        // INACTIVE if average acceleration is below threshold
                        if (meanOfMovementAcceleration < inactivityThreshold) {
                            triggerType = ActivityTriggerType.INACTIVE;
                            triggerCountInactive++;
                            getMutableValueInterface().setMutableValue(
                                ACTIVITY_INACTIVITY_KEY, triggerType. 
                                    name().toLowerCase());
                        }
                    }
                }
            }
        } else {
            // While inactive, the clock is held at the cooldown value, so the first active call
            // can trigger right away.
            timeAfterLastTrigger = timeBetweenTriggers;
        }


        if (triggerType != ActivityTriggerType.NONE) {
            conditionTriggered = true;
        }

        // On passes with no trigger, the stored value becomes "none", so it reflects only the
        // current pass.
        if (!conditionTriggered) {
            getMutableValueInterface().setMutableValue(
                ACTIVITY_INACTIVITY_KEY, triggerType.name().toLowerCase());
        }

        // The label becomes, for example, "ACT_TIMEOUT", and the detail text carries the mean,
        // which reads "act:NaN" while the buffer is still filling.
        setConditionStateAndTrigger("ACT_" + triggerType.toString(), "act:" + meanOfMovementAcceleration, conditionTriggered);

        if (conditionTriggered) {
            // Resetting to 0 means the next trigger needs more than timeBetweenTriggers further
            // calls, which is 41 with the defaults.
            timeAfterLastTrigger = 0;

            // Adapt thresholds according to condition signals
            if ((triggerCountActive + triggerCountInactive + triggerCountTimeout) > minimalTriggersForRatioAdaption) {
                double ratio = ((double) triggerCountActive) / ((double) triggerCountInactive);

                // Example: with 12 active and 5 inactive triggers, the ratio is 2.4, which is
                // above 2.05. A thresholdChange of 5 then raises activity from 0.2 to 0.21 and
                // inactivity from 0.01 to 0.0105.
                if (ratio > upperActivityInactivityRatioLimit) {
                    activityThreshold = activityThreshold * (100d + thresholdChange) / 100d;
                    inactivityThreshold = inactivityThreshold * (100d + thresholdChange) / 100d;
                }

                if (ratio < lowerActivityInactivityRatioLimit) {
                    activityThreshold = activityThreshold * (100d - thresholdChange) / 100d;
                    inactivityThreshold = inactivityThreshold * (100d - thresholdChange) / 100d;
                }

                // A timeout lowers the activity threshold and raises the inactivity threshold,
                // widening both detection ranges. This can apply on top of the ratio adjustments
                // made above in the same pass.
                if (triggerType == ActivityTriggerType.TIMEOUT
                    && !Double.isNaN(meanOfMovementAcceleration)) {
                    activityThreshold = activityThreshold * (100d - thresholdChange) / 100d;
                    inactivityThreshold = inactivityThreshold * (100d + thresholdChange) / 100d;
                }
            }

        }
    }

    public double getActivityThreshold() {
        return this.activityThreshold;
    }

    public double getInactivityThreshold() {
        return this.inactivityThreshold;
    }

    @Override
    public ISynchronizer getSynchronizer() {
        return simpleSynchronizer;
    }

    @Override
    public void init() {
        super.init();
        // Starting the clock at the cooldown value avoids an initial wait before the first
        // trigger.
        timeAfterLastTrigger = timeBetweenTriggers;
        activityThreshold = activityThresholdStart;
        inactivityThreshold = inactivityThresholdStart;

        movementAccelerationBuffer = new double[activityAggregationLength];
        for (int i = 0; i < activityAggregationLength; i++) {
            movementAccelerationBuffer[i] = Double.NaN;
        }
    }

    @Override
    public Set<BufferedCharacteristic<? extends AbstractAttribute, ? extends AbstractData>> necessaryAttributes() {
        return getUnmodifiableSet(LanterenCharacteristics.MOVEMENT_ACCELERATION_BUFFERED);
    }

    @Override
    public void putData(AbstractData data) {
        // A null model means the synchronizer has no complete set yet, so calculate runs only for
        // synchronized data.
        IAlgorithmModel model = getSynchronizer().putAttributeAndSynchronize(data, Duration.standardSeconds(60));
        if(model != null){
            this.calculate(model);
        }
    }


}

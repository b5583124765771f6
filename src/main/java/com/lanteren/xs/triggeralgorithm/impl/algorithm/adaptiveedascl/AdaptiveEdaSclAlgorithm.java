/*
 * Fires EDA skin-conductance triggers from paired movement-acceleration and EDA SCL samples, and
 * keeps re-deriving the EDA thresholds it tests against. putData passes each sample to the
 * synchronizer, and each model it returns goes to calculate. calculate runs processTrigger while
 * the algorithm is active and always calls calculateThreshold afterwards. processTrigger keeps
 * per-sample counters and timers across calls, and calculateThreshold fills sub-windows and asks
 * ThresholdFinder for a threshold from the last part of each full sub-window. init must run before
 * any data arrives, because both the detector and the finder are created there.
 */
package com.lanteren.xs.triggeralgorithm.impl.algorithm.adaptiveedascl;

import com.lanteren.movisensgattlib.LanterenCharacteristics;
import com.lanteren.movisensgattlib.attributes.EdaSclMeanData;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.joda.time.Duration;

/**
 * Adaptive EDA Trigger Algorithm
 */

@GenerateMatlabAdapter
public class AdaptiveEdaSclAlgorithm extends AbstractAlgorithm {
    /**
     * NONE means processTrigger fired nothing for this sample; each other value names the rule
     * that fired and is written into the condition text.
     */
    enum TriggerType{NONE, LOW_ACTIVITY,HIGH_ACTIVITY, TIMEOUT}


    /**
     * Counted in synchronized samples: one sample is added to the sub-window per
     * calculateThreshold call.
     */
    @StudyParameter
    private int subWindowSizeMinutes = 100;
    @StudyParameter
    private int minimumTimeBetweenTriggersMinutes = 30;
    /**
     * Once timeAfterLastTrigger exceeds this, a TIMEOUT trigger fires without any threshold test,
     * provided EDA is not NaN and no trigger has fired yet in this sub-window.
     */
    @StudyParameter
    private int maximumTimeWithoutTriggerMinutes = 150;
    @StudyParameter
    private int minConsecutiveEdaSclValuesUnderThreshold = 2;
    @StudyParameter
    private int edaSclRunningMeanLength = 2;
    @StudyParameter
    private boolean enableHighActivityTriggers = true;
    @StudyParameter
    private double physicalActivityCutPoint = 0.05;
    @StudyParameter
    private int minimumTimeoutAfterActivity = 5;
    /**
     * Lowers both thresholds by this percentage before comparing, e.g. a threshold of 2.0 with 10
     * means EDA must exceed 1.8.
     */
    @StudyParameter
    private double thresholdTolerancePercent = 0;


    /**
     * NaN until a threshold is found; comparisons against NaN are false, so before that only
     * TIMEOUT triggers can fire.
     */
    private double edaSclLowActivityThreshold = Double.NaN;
    private double edaSclHighActivityThreshold = Double.NaN;
    /**
     * Holds one threshold per completed sub-window during the active phase; the inactive branch
     * reduces these lists to their median.
     */
    private final ArrayList<Double> thresholdsLowActivity = new ArrayList<Double>();
    private final ArrayList<Double> thresholdsHighActivity = new ArrayList<Double>();
    private final ArrayList<Double> subWinEdaScl = new ArrayList<Double>();
    /**
     * Parallel to subWinEdaScl: the same index holds the activity level of the same sample.
     */
    private ArrayList<ActivityLevelDetector.ActivityLevel> subWinActivityLevel = new ArrayList<ActivityLevelDetector.ActivityLevel>();
    private int lowActivityCounter = 0;
    private int highActivityCounter = 0;
    private int edaSclUnderThresholdCounter = 0;
    private int edaSclUnderHighThresholdCounter = 0;
    private int timeAfterLastTrigger = 0;
    /**
     * Used as a 0/1 flag allowing at most one trigger per sub-window; it is reset when a
     * sub-window completes and while inactive.
     */
    private int isOneTriggerPerSubWindow = 0;
    private ThresholdFinder thresholdFinder;
    private ActivityLevelDetector activityLevelDetector;

    /**
     * Built at field initialisation from necessaryAttributes(), which reads no instance state.
     */
    private final SimpleSynchronizer simpleSynchronizer = new SimpleSynchronizer(necessaryAttributes());


    public AdaptiveEdaSclAlgorithm(MutableValueInterface mvi) {
        super(mvi);
    }

    /*
        - tasks here
          - calc activity level
          - add values to subwindow lists
          - calculate thresholds
               - for low AL
               - for high AL
     */
    private void calculateThreshold(double edaScl, double activity){
        // The active branch collects samples and updates thresholds; the else branch condenses the
        // collected thresholds.
        if(isActive()) {
            ActivityLevelDetector.ActivityLevel activityLevel = activityLevelDetector.getActivityLevel(activity);
            if (subWinEdaScl.size()< subWindowSizeMinutes) {
                subWinEdaScl.add(edaScl);
                subWinActivityLevel.add(activityLevel);
            }
            // Checked after the add, so the sample that fills the window is included in the
            // evaluation below.
            if (subWinEdaScl.size() == subWindowSizeMinutes) {
                ArrayList<Double> subWindowEdaScl_req = new ArrayList<Double>();
                ArrayList<ActivityLevelDetector.ActivityLevel> subWindowActivityLevel_req = new ArrayList<ActivityLevelDetector.ActivityLevel>();
                // Only the tail of the window is evaluated: for size 100, round(33.33)=33 and the
                // start index is 100-33-1=66, so indices 66..99 (34 values) go to the finder.
                for (int i = subWindowSizeMinutes - (int)Math.round((subWindowSizeMinutes/3d)) - 1; i < subWindowSizeMinutes; i++) {
                    subWindowEdaScl_req.add(subWinEdaScl.get(i));
                    subWindowActivityLevel_req.add(subWinActivityLevel.get(i));
                }
                double edaSclLowActivityThreshold_tmp = thresholdFinder.calcThreshold(subWindowEdaScl_req, subWindowActivityLevel_req, ActivityLevelDetector.ActivityLevel.LOW);
                // NaN means no qualifying run of that activity level; the previous threshold then
                // stays in force and nothing is recorded.
                if (!Double.valueOf(edaSclLowActivityThreshold_tmp).isNaN()) {
                    edaSclLowActivityThreshold = edaSclLowActivityThreshold_tmp;
                    thresholdsLowActivity.add(edaSclLowActivityThreshold_tmp);

                }
                if (enableHighActivityTriggers) {
                    double edaSclHighActivityThreshold_tmp = thresholdFinder.calcThreshold(subWindowEdaScl_req, subWindowActivityLevel_req, ActivityLevelDetector.ActivityLevel.HIGH);
                    if (!Double.valueOf(edaSclHighActivityThreshold_tmp).isNaN()) {
                        edaSclHighActivityThreshold = edaSclHighActivityThreshold_tmp;
                        thresholdsHighActivity.add(edaSclHighActivityThreshold_tmp);
                    }
                }
                // Starts the next sub-window empty and allows one trigger in it again.
                subWinEdaScl.clear();
                subWinActivityLevel.clear();
                isOneTriggerPerSubWindow = 0;
            }
        } else {
            // The partial sub-window is dropped and the timer restarts, so after reactivation more
            // than minimumTimeBetweenTriggersMinutes samples must pass before a LOW or HIGH
            // trigger can fire.
            subWinEdaScl.clear();
            subWinActivityLevel.clear();
            timeAfterLastTrigger = 0;
            isOneTriggerPerSubWindow = 0;
            // The high-activity median is nested in here, so it is only applied when low-activity
            // thresholds were collected too. Clearing both lists afterwards makes later inactive
            // calls do nothing further.
            if (!thresholdsLowActivity.isEmpty()) {
                Collections.sort(thresholdsLowActivity);
                double edaSclLowActivityThresholdMedian;
                // Even count averages the two middle values, e.g. sorted [1.0, 1.4, 2.0, 3.1]
                // gives (1.4+2.0)/2 = 1.7; odd count takes the middle value.
                if(thresholdsLowActivity.size()% 2==0) {
                    edaSclLowActivityThresholdMedian = (thresholdsLowActivity.get(thresholdsLowActivity.size()/2) + thresholdsLowActivity.get(thresholdsLowActivity.size() / 2 -1)) / 2d;
                } else {
                    edaSclLowActivityThresholdMedian = thresholdsLowActivity.get(thresholdsLowActivity.size()/2);
                }
                if (enableHighActivityTriggers){
                    if (!thresholdsHighActivity.isEmpty()) {
                        Collections.sort(thresholdsHighActivity);
                        double edaSclHighActivityThresholdMedian;
                        if(thresholdsHighActivity.size()% 2==0) {
                            edaSclHighActivityThresholdMedian = (thresholdsHighActivity.get(thresholdsHighActivity.size()/2) + thresholdsHighActivity.get(thresholdsHighActivity.size() / 2 -1)) / 2d;
                        } else {
                            edaSclHighActivityThresholdMedian = thresholdsHighActivity.get(thresholdsHighActivity.size()/2);
                        }
                        edaSclHighActivityThreshold = edaSclHighActivityThresholdMedian;
                    }
                }
                edaSclLowActivityThreshold = edaSclLowActivityThresholdMedian;
                thresholdsLowActivity.clear();
                thresholdsHighActivity.clear();
            }
        }

    }

    /*
    Triggers are fired here:
        - activate trigger when active && isDataFresh
     */
    @Override
    public void calculate(IAlgorithmModel model) {
        // Only the first value of each buffered list is used.
        List smaList = model.getValuesForCharacteristic(LanterenCharacteristics.MOVEMENT_ACCELERATION_BUFFERED);
        MovementAccelerationData sma = (MovementAccelerationData) smaList.get(0);

        double activity = sma.getMovementAcceleration();
        List edaValuesList = model.getValuesForCharacteristic(LanterenCharacteristics.EDA_SCL_MEAN_BUFFERED);
        double edaValue = ((EdaSclMeanData) edaValuesList.get(0)).getEdaSclMean();
        boolean isFreshEdaSCl= isDataFresh(model, LanterenCharacteristics.EDA_SCL_MEAN_BUFFERED);
        // EDA below 0.02 becomes NaN: it resets the threshold counters and blocks every trigger
        // type, and it still enters the sub-window, where running means containing it are NaN and
        // the finder skips them.
        if (edaValue < 0.02) {
            edaValue = Double.NaN;
        }

        if (isActive()) {
            TriggerType triggerType = processTrigger(activity, edaValue);
            // processTrigger updates its counters, timer and flag even when the EDA data is not
            // fresh; only the reported trigger is suppressed.
            boolean isFireTrigger = triggerType!=TriggerType.NONE && isFreshEdaSCl;
            setConditionStateAndTrigger("AdaptiveEdaSclTrigger", "edaScl:" + edaValue + " " + triggerType.toString(), isFireTrigger);
        }
        // Runs after trigger evaluation, so a threshold computed at the end of a sub-window
        // applies from the next sample on.
        calculateThreshold(edaValue, activity);
    }


    @Override
    public ISynchronizer getSynchronizer() {
        return simpleSynchronizer;
    }

    @Override
    public void init() {
        // super.init runs first so any base setup precedes creating the detector and finder from
        // the current study parameters.
        super.init();
        activityLevelDetector = new ActivityLevelDetector(physicalActivityCutPoint);
        thresholdFinder = new ThresholdFinder(minimumTimeoutAfterActivity, edaSclRunningMeanLength);
    }

    @Override
    public Set<BufferedCharacteristic<? extends AbstractAttribute,? extends AbstractData>> necessaryAttributes() {
        return getUnmodifiableSet(
                LanterenCharacteristics.MOVEMENT_ACCELERATION_BUFFERED,
                LanterenCharacteristics.EDA_SCL_MEAN_BUFFERED
        );
    }



    /**
     * Counters track consecutive low- and high-activity samples and consecutive samples whose EDA
     * exceeds each tolerance-adjusted threshold. A LOW trigger sets the flag, which skips the HIGH
     * and TIMEOUT checks, so LOW takes priority over HIGH and HIGH over TIMEOUT.
     */
    public TriggerType processTrigger(double activity, double edaScl) {
        TriggerType triggerInfo = TriggerType.NONE;
        ActivityLevelDetector.ActivityLevel activityLevel = activityLevelDetector.getActivityLevel(activity);
        if(activityLevel != ActivityLevelDetector.ActivityLevel.HIGH) {
            lowActivityCounter++;
            highActivityCounter = 0;
        } else {
            lowActivityCounter = 0;
            highActivityCounter ++;
        }
        // E.g. threshold 2.0 with tolerance 0: EDA 2.1 counts up, while 1.9 or NaN resets the
        // count to 0.
        if (edaScl > (edaSclLowActivityThreshold-((thresholdTolerancePercent / 100d) * edaSclLowActivityThreshold))  && !Double.isNaN(edaScl)) {
            edaSclUnderThresholdCounter ++;
        } else {
            edaSclUnderThresholdCounter = 0;
        }
        if (enableHighActivityTriggers){
            if (edaScl > (edaSclHighActivityThreshold-((thresholdTolerancePercent / 100d) * edaSclHighActivityThreshold)) && !Double.isNaN(edaScl)) {
                edaSclUnderHighThresholdCounter ++;
            } else {
                edaSclUnderHighThresholdCounter = 0;
            }
        } else {
            edaSclUnderHighThresholdCounter = 0;
        }
        // The gap test is strict: with the default 30, timeAfterLastTrigger must reach 31.
        if (edaSclUnderThresholdCounter >= minConsecutiveEdaSclValuesUnderThreshold
                && lowActivityCounter >= minimumTimeoutAfterActivity
                && timeAfterLastTrigger > minimumTimeBetweenTriggersMinutes
                && !Double.isNaN(edaScl)
                && isOneTriggerPerSubWindow == 0){
            triggerInfo = TriggerType.LOW_ACTIVITY;
            timeAfterLastTrigger = 0;
            isOneTriggerPerSubWindow = 1;
        }
        if (enableHighActivityTriggers){
            if (edaSclUnderHighThresholdCounter >= minConsecutiveEdaSclValuesUnderThreshold
                    && highActivityCounter >= minimumTimeoutAfterActivity
                    && timeAfterLastTrigger > minimumTimeBetweenTriggersMinutes
                    && !Double.isNaN(edaScl)
                    && isOneTriggerPerSubWindow == 0){
                triggerInfo = TriggerType.HIGH_ACTIVITY;
                timeAfterLastTrigger = 0;
                isOneTriggerPerSubWindow = 1;
            }
        }
        if (timeAfterLastTrigger > maximumTimeWithoutTriggerMinutes && !Double.isNaN(edaScl) && isOneTriggerPerSubWindow == 0) {
            triggerInfo = TriggerType.TIMEOUT;
            timeAfterLastTrigger = 0;
            isOneTriggerPerSubWindow = 1;
        }
        // Incremented after the checks, so it reads 1 on the sample after a trigger.
        timeAfterLastTrigger ++;
        return triggerInfo;
    }

    @Override
    public void putData(AbstractData data) {
        // A null model means the synchronizer has nothing ready to calculate yet.
        IAlgorithmModel model = getSynchronizer().putAttributeAndSynchronize(data, Duration.standardSeconds(60));
        if (model!=null) {
            calculate(model);
        }
    }


}

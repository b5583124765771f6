/*
 * Turns synchronized movement, RMSSD and HRV-validity samples into trigger decisions and keeps
 * adapting the RMSSD thresholds those decisions use. putData feeds each attribute to the
 * synchronizer with a 60-second tolerance and runs calculate once it returns a model. calculate
 * reads the first value of each characteristic and sets RMSSD to NaN when HRV is invalid. While
 * the algorithm is active, it runs processTrigger against the current low- and high-activity
 * thresholds. It then always calls calculateThreshold, which fills a sub-window of samples and,
 * when the window is full, derives new thresholds through ThresholdFinder; when inactive, it
 * instead collapses the collected thresholds into their median. init must run before any data
 * arrives, because it builds the detector and finder from the study parameters.
 */
package com.lanteren.xs.triggeralgorithm.impl.algorithm.adaptivermssd;

import com.lanteren.movisensgattlib.LanterenCharacteristics;
import com.lanteren.movisensgattlib.attributes.HrvIsValidData;
import com.lanteren.movisensgattlib.attributes.MovementAccelerationData;
import com.lanteren.movisensgattlib.attributes.RmssdData;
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
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.joda.time.DateTimeZone;
import org.joda.time.Duration;
import org.joda.time.Instant;
import org.joda.time.LocalDateTime;

@GenerateMatlabAdapter
public class AdaptiveRmssdAlgorithm extends AbstractAlgorithm {
    /**
     * Despite the "Minutes" names, these limits are compared against per-sample counts:
     * subWindowSizeMinutes is a number of stored samples, and the trigger spacing limits are
     * numbers of processTrigger calls.
     */
    @StudyParameter
    int
            subWindowSizeMinutes = 100,
            minimumTimeBetweenTriggersMinutes = 30,
            maximumTimeWithoutTriggerMinutes = 150,
            minConsecutiveRmssdValuesUnderThreshold = 2,
            rmssdRunningMeanLength = 2;

    @StudyParameter
    boolean enableHighActivityTriggers = true;

    @StudyParameter
    double physicalActivityCutPoint = 0.05;

    @StudyParameter
    int minimumTimeoutAfterActivity = 5;
    @StudyParameter
    double thresholdTolerancePercent = 20;

    /**
     * Both thresholds start as NaN, so until a first window yields a value, rmssd < NaN is false,
     * the under-threshold counters stay at 0, and only TIMEOUT triggers can fire.
     */
    WindowedThreshold
            rmssdLowActivityThreshold = new WindowedThreshold(Double.NaN, null, null),
            rmssdHighActivityThreshold = new WindowedThreshold(Double.NaN, null, null);

    /**
     * One entry is added per completed sub-window while active; the inactive path reduces each
     * list to a median threshold and then empties it.
     */
    private final ArrayList<WindowedThreshold> thresholdsLowActivityHistory = new ArrayList<>();
    private final ArrayList<WindowedThreshold> thresholdsHighActivityHistory = new ArrayList<>();

    /**
     * Keyed by sample time, so values() comes back in ascending time order, and the RMSSD list and
     * the activity list line up index by index.
     */
    private final TreeMap<Long, Double> subWinRmssd = new TreeMap<>();
    private final TreeMap<Long, ActivityLevelDetector.ActivityLevel> subWinActivityLevel = new TreeMap<>();

    private int lowActivityCounter = 0;
    private int highActivityCounter = 0;
    private int rmssdUnderThresholdCounter = 0;
    private int rmssdUnderHighThresholdCounter = 0;
    private int timeAfterLastTrigger = 0;
    /**
     * Used as a 0/1 flag that allows at most one trigger per sub-window; it is reset when a
     * sub-window closes or the algorithm becomes inactive.
     */
    private int isOneTriggerPerSubWindow = 0;

    private final LocalDateTime algorithmInitializationTime = LocalDateTime.now();

    private final SimpleSynchronizer simpleSynchronizer = new SimpleSynchronizer(necessaryAttributes());

    private ActivityLevelDetector activityLevelDetector;

    private ThresholdFinder thresholdFinder;

    public AdaptiveRmssdAlgorithm(MutableValueInterface mutableValueInterface) {
        super(mutableValueInterface);
    }

    private void calculateThreshold(final long sampleTime, final double _rmssd, final double physicalActivity) {
        if (isActive()) {
            ActivityLevelDetector.ActivityLevel activityLevel = activityLevelDetector.getActivityLevel(physicalActivity);

            // Samples are keyed by sample time, so a repeated timestamp overwrites both its rmssd
            // value and its activity level.
            if (subWinRmssd.size() < subWindowSizeMinutes) {
                subWinRmssd.put(sampleTime, _rmssd);
                subWinActivityLevel.put(sampleTime, activityLevel);
            }
            // Thresholds are derived only from the tail of the full window. With a size of 100,
            // round(100/3) = 33, so i runs from 100-33-1 = 66 to 99, which gives 34 samples.
            if (subWinRmssd.size() == subWindowSizeMinutes) {
                ArrayList<Double> sampleRmssd = new ArrayList<>();
                ArrayList<ActivityLevelDetector.ActivityLevel> sampleActivityLevel = new ArrayList<>();
                ArrayList<ActivityLevelDetector.ActivityLevel> activityLevels = new ArrayList<>(subWinActivityLevel.values());
                for (int i = subWindowSizeMinutes - (int) Math.round((double) subWindowSizeMinutes / 3.0) - 1; i < subWindowSizeMinutes; i++) {
                    sampleRmssd.add(new ArrayList<>(subWinRmssd.values()).get(i));
                    sampleActivityLevel.add(activityLevels.get(i));
                }

                // A null result means ThresholdFinder found no qualifying stretch, so the previous
                // threshold stays in force and nothing is added to the history.
                WindowedThreshold result = calculateThresholdBasedOnActivity(sampleRmssd, sampleActivityLevel, ActivityLevelDetector.ActivityLevel.LOW);
                if (result != null) {
                    rmssdLowActivityThreshold = result;
                    thresholdsLowActivityHistory.add(result);
                }

                if (enableHighActivityTriggers) {
                    WindowedThreshold resultHigh = calculateThresholdBasedOnActivity(sampleRmssd, sampleActivityLevel, ActivityLevelDetector.ActivityLevel.HIGH);
                    if (resultHigh != null) {
                        rmssdHighActivityThreshold = resultHigh;
                        thresholdsHighActivityHistory.add(resultHigh);
                    }
                }

                // Clearing here opens a fresh sub-window and re-arms the one-trigger-per-window
                // flag. This must come after both threshold calls, because
                // calculateThresholdBasedOnActivity reads the window's timestamps.
                subWinRmssd.clear();
                subWinActivityLevel.clear();
                isOneTriggerPerSubWindow = 0;
            }
        } else {
            // While inactive, samples are discarded and the trigger spacing restarts, so the next
            // active period begins with an empty window.
            subWinRmssd.clear();
            subWinActivityLevel.clear();
            timeAfterLastTrigger = 0;
            isOneTriggerPerSubWindow = 0;

            //when not isActive, we choose thresholds from sub-window thresholds, a median value is selected from each type
            if (!thresholdsLowActivityHistory.isEmpty()) {
                rmssdLowActivityThreshold = getThresholdFromList(thresholdsLowActivityHistory);

                if (enableHighActivityTriggers && !thresholdsHighActivityHistory.isEmpty()) {
                    rmssdHighActivityThreshold = getThresholdFromList(thresholdsHighActivityHistory);
                }

                // Emptying the histories means the median is taken once per inactive stretch;
                // later inactive calls leave the thresholds as they are.
                thresholdsLowActivityHistory.clear();
                thresholdsHighActivityHistory.clear();
            }
        }
    }

    /**
     * Returns null when the finder yields NaN. Otherwise the threshold is stamped with the first
     * and last timestamps of the whole sub-window, not only the sampled tail, converted to local
     * time in the default zone.
     */
    private WindowedThreshold calculateThresholdBasedOnActivity(ArrayList<Double> rmssdValues, ArrayList<ActivityLevelDetector.ActivityLevel> activityLevel, final ActivityLevelDetector.ActivityLevel _activityLevel) {
        double val = thresholdFinder.calcThreshold(rmssdValues, activityLevel, _activityLevel);

        // update threshold only when sufficient number of samples is available (e.g. thresholds are Nan if there are no valid time periods found)
        if (!Double.valueOf(val).isNaN()) {
            List<Long> times = subWinRmssd.keySet().stream().sorted().collect(Collectors.toList());

            LocalDateTime samplingStartTime = Instant.ofEpochMilli(times.get(0)).toDateTime(DateTimeZone.getDefault()).toLocalDateTime();
            LocalDateTime samplingEndTime = Instant.ofEpochMilli(times.get(times.size() - 1)).toDateTime(DateTimeZone.getDefault()).toLocalDateTime();

            return new WindowedThreshold(val, samplingStartTime, samplingEndTime);
        }

        return null;
    }

    /**
     * The median of the thresholds: for [3,5,8,10] it is (8+5)/2 = 6.5, and for [3,5,8] it is 5.
     * The window span runs from the earliest start to the end of the entry with the latest start,
     * among entries passing isValid; if none passes, get(0) throws.
     */
    private WindowedThreshold getThresholdFromList(ArrayList<WindowedThreshold> list) {
        List<Double> valuesToSortForMedianCalc = list.stream()
                .map(WindowedThreshold::getThreshold)
                .sorted()
                .collect(Collectors.toList());

        double median;
        if (valuesToSortForMedianCalc.size() % 2 == 0) {
            median = (valuesToSortForMedianCalc.get(valuesToSortForMedianCalc.size() / 2) +
                    valuesToSortForMedianCalc.get(valuesToSortForMedianCalc.size() / 2 - 1)) / 2.0;
        } else {
            median = valuesToSortForMedianCalc.get(valuesToSortForMedianCalc.size() / 2);
        }

        List<WindowedThreshold> sortedThresholdsByStartWindow = list
                .stream()
                .filter(WindowedThreshold::isValid)
                .sorted(Comparator.comparing(WindowedThreshold::getStartWindow))
                .collect(Collectors.toList());

        return new WindowedThreshold(median,
                sortedThresholdsByStartWindow.get(0).getStartWindow(),
                sortedThresholdsByStartWindow.get(sortedThresholdsByStartWindow.size() - 1).getEndWindow()
        );
    }

    /**
     * Each sample is judged against thresholds from earlier windows, because processTrigger runs
     * before calculateThreshold folds this sample into the current window.
     */
    @Override
    public void calculate(IAlgorithmModel model) {
        List<MovementAccelerationData> values = model.getValuesForCharacteristic(LanterenCharacteristics.MOVEMENT_ACCELERATION_BUFFERED);
        double movementActivity = values.get(0).getMovementAcceleration();

        List<RmssdData> values1 = model.getValuesForCharacteristic(LanterenCharacteristics.RMSSD_BUFFERED);
        RmssdData rmssdData = values1.get(0);
        double _rmssd = rmssdData.getRmssd();


        // set rmssd to NaN if it is invalid
        List<HrvIsValidData> hrvIsValidDataList = model.getValuesForCharacteristic(LanterenCharacteristics.HRV_IS_VALID_BUFFERED);
        HrvIsValidData hrvIsValidData = hrvIsValidDataList.get(0);
        boolean hrvIsValid = hrvIsValidData.getHrvIsValid();
        boolean isNoDataModeActive = !isDataFresh(model, LanterenCharacteristics.RMSSD_BUFFERED);
        if (!hrvIsValid)
            _rmssd = Double.NaN;

        if (isActive()) {
            TriggerType type = processTrigger(movementActivity, _rmssd);

            AdaptiveRmssdTriggerData triggerData = new AdaptiveRmssdTriggerData(_rmssd, type, algorithmInitializationTime, rmssdLowActivityThreshold, rmssdHighActivityThreshold);

            // The condition state is written on every active sample, but it signals only for a
            // real trigger type on fresh data.
            boolean signalTrigger = !(type == TriggerType.NONE || isNoDataModeActive);

            setConditionStateAndTrigger("AdaptiveRmssdTrigger", triggerData.toString(), signalTrigger);
        }

        // Runs whether or not the algorithm is active; the inactive path is what converts the
        // threshold histories into medians.
        calculateThreshold(rmssdData.getSampleTime(), _rmssd, movementActivity);

    }

    @Override
    public ISynchronizer getSynchronizer() {
        return simpleSynchronizer;
    }

    /**
     * Must be called before calculate; otherwise activityLevelDetector and thresholdFinder are
     * null. Study-parameter changes take effect only on the next init.
     */
    @Override
    public void init() {
        super.init();
        activityLevelDetector = new ActivityLevelDetector(physicalActivityCutPoint);
        thresholdFinder = new ThresholdFinder(minimumTimeoutAfterActivity, rmssdRunningMeanLength);
    }

    @Override
    public Set<BufferedCharacteristic<? extends AbstractAttribute, ? extends AbstractData>> necessaryAttributes() {
        return getUnmodifiableSet(LanterenCharacteristics.MOVEMENT_ACCELERATION_BUFFERED, LanterenCharacteristics.RMSSD_BUFFERED, LanterenCharacteristics.HRV_IS_VALID_BUFFERED);
    }

    /**
     * Keeps streak counters across calls: consecutive low- or high-activity samples, consecutive
     * samples under each threshold, and the number of calls since the last trigger.
     */
    public TriggerType processTrigger(double physicalActivity, double rmssd) {
        TriggerType tt = TriggerType.NONE;

        ActivityLevelDetector.ActivityLevel activityLevel = activityLevelDetector.getActivityLevel(physicalActivity);

        //resolve activity
        if (!(activityLevel == ActivityLevelDetector.ActivityLevel.HIGH)) {
            lowActivityCounter += 1;
            highActivityCounter = 0;
        } else {
            lowActivityCounter = 0;
            highActivityCounter += 1;
        }

        //resolve rmssd
        if (rmssd < rmssdLowActivityThreshold.getThreshold() + (thresholdTolerancePercent / 100.0) * rmssdLowActivityThreshold.getThreshold() && !Double.isNaN(rmssd)) {
            rmssdUnderThresholdCounter += 1;
        } else {
            rmssdUnderThresholdCounter = 0;
        }

        if (enableHighActivityTriggers && (rmssd < rmssdHighActivityThreshold.getThreshold() + (thresholdTolerancePercent / 100.0) * rmssdHighActivityThreshold.getThreshold() && !Double.isNaN(rmssd))) {
            rmssdUnderHighThresholdCounter += 1;
        } else {
            rmssdUnderHighThresholdCounter = 0;
        }


        // The checks run in the order low, high, then timeout, and each one that fires sets the
        // flag to 1. That blocks the later checks, so at most one type is returned per call.
        if (rmssdUnderThresholdCounter >= minConsecutiveRmssdValuesUnderThreshold &&
                lowActivityCounter >= minimumTimeoutAfterActivity &&
                timeAfterLastTrigger > minimumTimeBetweenTriggersMinutes &&
                !Double.isNaN(rmssd) && isOneTriggerPerSubWindow == 0) {
            tt = TriggerType.LOW_ACTIVITY;
            timeAfterLastTrigger = 0;
            isOneTriggerPerSubWindow = 1;
        }

        if (enableHighActivityTriggers && rmssdUnderHighThresholdCounter >= minConsecutiveRmssdValuesUnderThreshold &&
                highActivityCounter >= minimumTimeoutAfterActivity &&
                timeAfterLastTrigger > minimumTimeBetweenTriggersMinutes &&
                !Double.isNaN(rmssd) && isOneTriggerPerSubWindow == 0) {
            tt = TriggerType.HIGH_ACTIVITY;
            timeAfterLastTrigger = 0;
            isOneTriggerPerSubWindow = 1;
        }

        // With a maximum of 150, a TIMEOUT fires on the 151st call after the last trigger or
        // reset, provided RMSSD is valid and this sub-window has not triggered yet.
        if (timeAfterLastTrigger > maximumTimeWithoutTriggerMinutes && !Double.isNaN(rmssd) && isOneTriggerPerSubWindow == 0) {
            tt = TriggerType.TIMEOUT;
            timeAfterLastTrigger = 0;
            isOneTriggerPerSubWindow = 1;
        }

        // Incremented on every call, including the one that triggered, which is why the counter
        // reads 1 on the following call.
        timeAfterLastTrigger += 1;

        return tt;
    }

    @Override
    public void putData(AbstractData data) {
        // Attributes whose timestamps lie within 60 seconds can be merged into one model; the
        // model is null until all three necessary attributes are available.
        Duration tolerance = Duration.standardSeconds(60);
        IAlgorithmModel model = getSynchronizer().putAttributeAndSynchronize(data, tolerance);

        if (model != null) {
            calculate(model);
        }
    }

    public static enum TriggerType {
        NONE, LOW_ACTIVITY, HIGH_ACTIVITY, TIMEOUT
    }
}

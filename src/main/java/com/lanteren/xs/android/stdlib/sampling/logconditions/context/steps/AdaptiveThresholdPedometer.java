/*
 * Counts steps from accelerometer readings by comparing the acceleration magnitude, in units of g,
 * with a high and a low threshold that adapt to recent steps. Each reading goes through
 * onAccelerometerChanged, which runs detectPeaks, detectSteps and adaptThresholds in that order
 * over shared state: a reusable candidate peak, a buffer of up to ten peaks, and the current
 * thresholds. detectPeaks turns threshold crossings into buffered peaks, detectSteps counts a
 * close-in-time pair of opposite peaks as a step and flags both, and adaptThresholds derives the
 * next thresholds from the flagged UP peaks.
 */
package com.lanteren.xs.android.stdlib.sampling.logconditions.context.steps;

import android.hardware.SensorManager;
import android.util.Log;

import java.util.ArrayList;

import timber.log.Timber;

public class AdaptiveThresholdPedometer {
    // constants
    private static final double MINIMUM_HIGH_THRESHOLD = 1.1;
    private static final double MINIMUM_LOW_THRESHOLD = 0.9;
    private static final double MAX_MAGNITUDE_ABOVE_GRAVITY = 1.3;
    private static final double LOW_THRESHOLD_GAIN = 0.7;
    private static final double ADAPTIVE_FACTOR = 0.4;
    /**
     * Longest gap in milliseconds between two opposite peaks that still makes a step, so
     * timestamps must be in milliseconds.
     */
    private static final long DOWN_UP_TIME_THRESHOLD = 750;
    /**
     * If the newest buffered UP peak is older than this many ms relative to the latest reading,
     * the high mean falls back to the 1.1 floor.
     */
    private static final int NO_STEP_DETECTED_LIMIT_MILLISECS = 2000;

    private double meanHighThreshold;
    private double adaptiveHighThreshold;
    private double adaptiveLowThreshold;

    private int stepCount;

    //internal state
    PeakInfo currentPeak = new PeakInfo();
    /**
     * Oldest peak first, capped at ten entries; each entry is a separate copy, never currentPeak
     * itself.
     */
    ArrayList<PeakInfo> peaks = new ArrayList<>();
    long lastDataTimeStamp = 0;
    /**
     * 1-based number of the current reading, stored in each peak as its index.
     */
    private int numOfReadingsReceived = 0;
    /**
     * Records whether the previous reading was above the high threshold, below the low one, or
     * between them.
     */
    private ThresholdState thresholdState;

    private enum ThresholdState {BETWEEN, UNDER_LOW, OVER_HIGH}

    public enum PeakType {
        DOWN, UP
    }


    public static class PeakInfo {

        void set(long time, PeakType peakType, double magnitude, int index) {
            this.time = time;
            this.peakType = peakType;
            this.magnitude = magnitude;
            this.index = index;
        }

        //the timestamp when the reading is done.
        public long time;
        //either DOWN or UP
        public PeakType peakType;
        //the magnitude of the sample
        public double magnitude;

        /**
         * Reading number at which this peak's magnitude was recorded.
         */
        int index = 0;
        /**
         * Set once the peak has been paired into a step, so it is never paired again.
         */
        boolean isCounted = false;
    }


    public AdaptiveThresholdPedometer() {
        reset();

    }


    /// moves the high threshold toward the mean of the counted up peaks and derives the low threshold from it
    private void adaptThresholds() {
        meanHighThreshold = getNewMeanHighThreshold();
        // A failed check only logs through assertTrue; the computed thresholds are still used.
        assertTrue(meanHighThreshold >= 1);
        // Worked example: a mean of 1.5 gives high = max(1.1, 1.5 - 0.4*0.5) = 1.3, difference =
        // (1.3 - 1.1)/1.3 ≈ 0.154 and low = 0.9 + 0.7*0.154 ≈ 1.008; a mean at the 1.1 floor gives
        // 1.1 and 0.9.
        adaptiveHighThreshold = Math.max(MINIMUM_HIGH_THRESHOLD,
                meanHighThreshold - ADAPTIVE_FACTOR * (meanHighThreshold - 1));
        // Capping the ratio at 1 keeps the low threshold at or below 0.9 + 0.7 = 1.6.
        double difference = Math.min(1,
                (adaptiveHighThreshold - MINIMUM_HIGH_THRESHOLD) / MAX_MAGNITUDE_ABOVE_GRAVITY);
        adaptiveLowThreshold =
                MINIMUM_LOW_THRESHOLD + LOW_THRESHOLD_GAIN * difference;
        assertTrue(adaptiveHighThreshold >= MINIMUM_HIGH_THRESHOLD);
        assertTrue(adaptiveHighThreshold > adaptiveLowThreshold);
    }

    private void addPeak(PeakInfo peakInfo) {
       int size = peaks.size();
        // Same-direction peaks are merged only when the buffer already holds two or more; with a
        // single entry the new peak is appended. Merging copies the new values into the last entry
        // but leaves that entry's isCounted flag as it was.
        if (size > 1 && peakInfo.peakType == peaks.get(size - 1).peakType) {
            // the last peak has the same direction, so it is replaced
            peaks.get(size - 1).set(peakInfo.time, peakInfo.peakType, peakInfo.magnitude, peakInfo.index);
        } else {
             peaks.add(peakInfo);
        }

        // maintain peak buffer of 10 items
        if (peaks.size() > 10) peaks.remove(0);
    }


    /**
     * Logs at debug level when the test is false and returns the test unchanged; it never throws,
     * so callers carry on either way.
     */
    public static boolean assertTrue(boolean assert_test) {
        if (!assert_test) {
            Timber.tag("DebugUtils");
            Timber.log(Log.DEBUG, "assertTrue failed: " + Thread.currentThread().getStackTrace().toString());
        }
        return assert_test;
    }


    private void detectPeaks(long timestamp, double magnitude) {
        // From BETWEEN a crossing opens a candidate; in OVER_HIGH or UNDER_LOW the most extreme
        // reading replaces the candidate until the magnitude comes back inside, when the candidate
        // is buffered. A reading that jumps straight from above high to below low, or the reverse,
        // closes one candidate and opens the opposite one in the same call.
        if (thresholdState == ThresholdState.BETWEEN) {
            // threshold not yet crossed
            if (magnitude > adaptiveHighThreshold) {
                // set possible peak
                thresholdState = ThresholdState.OVER_HIGH;
                // create new possible peak
                currentPeak.set(timestamp, PeakType.UP, magnitude, numOfReadingsReceived);
            } else if (magnitude < adaptiveLowThreshold) {
                thresholdState = ThresholdState.UNDER_LOW;
                currentPeak.set(timestamp, PeakType.DOWN, magnitude, numOfReadingsReceived);

            }
        } else if (thresholdState == ThresholdState.OVER_HIGH) {
            if (magnitude > adaptiveHighThreshold) {
                // if magnitude greater than the previous magnitude, replace the possible peak.
                if (magnitude > currentPeak.magnitude) {
                    currentPeak.set(timestamp, PeakType.UP, magnitude, numOfReadingsReceived);
                }
            } else {
                // An UP candidate is stored only when the buffer is non-empty, so the first peak
                // stored into an empty buffer is always a DOWN peak.
                if (peaks.size() > 0) {
                    // A fresh copy is needed because currentPeak is reused for the next candidate;
                    // buffering it directly would make the entry change along with it.
                    PeakInfo newPeak = new PeakInfo();
                    newPeak.set(currentPeak.time, currentPeak.peakType, currentPeak.magnitude, currentPeak.index);
                    addPeak(newPeak);
                }
                if (magnitude < adaptiveLowThreshold) {
                    thresholdState = ThresholdState.UNDER_LOW;
                    currentPeak.set(timestamp, PeakType.DOWN, magnitude, numOfReadingsReceived);
                } else {
                    thresholdState = ThresholdState.BETWEEN;

                }
            }
        } else if (thresholdState == ThresholdState.UNDER_LOW) {
            if (magnitude < adaptiveLowThreshold) {
                // possible peak
                // if magnitude smaller than the previous magnitude, replace the possible peak.
                if (magnitude < currentPeak.magnitude) {
                    currentPeak.set(timestamp, PeakType.DOWN, magnitude, numOfReadingsReceived);

                }
            } else {

                // Unlike the UP case, a DOWN candidate is buffered even when the buffer is empty.
                PeakInfo newPeak = new PeakInfo();
                newPeak.set(currentPeak.time, currentPeak.peakType, currentPeak.magnitude, currentPeak.index);
                addPeak(newPeak);
                if (magnitude > adaptiveHighThreshold) {
                    // set possible peak
                    thresholdState = ThresholdState.OVER_HIGH;
                    // create new possible peak
                    currentPeak.set(timestamp, PeakType.UP, magnitude, numOfReadingsReceived);
                } else {
                    thresholdState = ThresholdState.BETWEEN;
                }

            }

        }
    }


    /**
     * Rescans the whole buffer on every reading; the isCounted flags keep already-paired peaks
     * from being counted again.
     */
    private void detectSteps() {
        if (peaks.size() < 2) {
            // not long enough list to detect steps
            return;
        }
        for (int i = 1; i < peaks.size(); i++) {
            PeakInfo currentp = peaks.get(i);
            PeakInfo lastp = peaks.get(i - 1);
            boolean oppositeHE = (currentp.peakType != lastp.peakType);
            boolean betweenTime = ((currentp.time - lastp.time) < DOWN_UP_TIME_THRESHOLD);

            // Example: DOWN at 1000 ms then UP at 1400 ms, both unflagged: the types differ and
            // 400 < 750, so one step is counted and both peaks are flagged.
            if (oppositeHE && betweenTime && !currentp.isCounted && !lastp.isCounted) {
                stepCount++;
                currentp.isCounted = true;
                lastp.isCounted = true;
                // Together with the loop's own increment this skips past the pair just counted, so
                // the next comparison starts with the two following peaks.
                i++;

            }
        }
    }


    /**
     * Returns the most recent UP peak that is still in peaks
     *
     * @return peakinfo or null
     */
    private PeakInfo getLastUpPeak() {
        for (int i = peaks.size() - 1; i >= 0; i--) {
            PeakInfo peakInfo = peaks.get(i);
            if (peakInfo.peakType == PeakType.UP)
                return peakInfo;
        }
        return null;
    }

    private double getNewMeanHighThreshold() {
        // With no UP peak in the buffer the timeout check is skipped; otherwise its age is
        // measured against lastDataTimeStamp, which the current reading has already set.
        PeakInfo last_UP_peak = getLastUpPeak();
        if (last_UP_peak != null) {
            if ((lastDataTimeStamp - last_UP_peak.time) > NO_STEP_DETECTED_LIMIT_MILLISECS)
                return MINIMUM_HIGH_THRESHOLD;
        }

        double threshold_sum = 0;
        int counted_elements = 0;
        for (int i = 0; i < peaks.size(); i++) {
            PeakInfo currentpeak = peaks.get(i);
            // Only UP peaks that were paired into a counted step feed the average.
            if (currentpeak.isCounted && currentpeak.peakType == PeakType.UP) {
                counted_elements++;
                threshold_sum += currentpeak.magnitude;
            }

        }
        // With no counted UP peaks the previous mean is kept, so the thresholds stay where they
        // were.
        if (counted_elements > 0)
            return threshold_sum / counted_elements;
        else
            return meanHighThreshold;
    }

    public double getAdaptiveHigh() {
        return adaptiveHighThreshold;
    }

    public double getAdaptiveLow() {
        return adaptiveLowThreshold;
    }


    public int getStepCount() {
        return stepCount;
    }


    public void onAccelerometerChanged(long timeStamp, float x, float y, float z) {

        // Must be set before adaptThresholds runs so that the 2000 ms timeout compares against
        // this reading.
        this.lastDataTimeStamp = timeStamp;

        // Example: a device at rest reading (0, 0, 9.80665) gives 1.0, which lies between the
        // reset thresholds 0.9 and 1.1, so no peak starts.
        double magnitude = Math.sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH;

        this.numOfReadingsReceived++;
        // Order matters: peaks are buffered first, then paired, then the thresholds are adapted
        // from the newly flagged UP peaks, and the new thresholds apply from the next reading.
        this.detectPeaks(timeStamp, magnitude);
        this.detectSteps();
        this.adaptThresholds();

    }

    /**
     * Clears the count, buffer, state and thresholds; the reading counter, last timestamp and
     * candidate peak keep their values.
     */
    public void reset() {
        stepCount = 0;
        peaks.clear();
        thresholdState = ThresholdState.BETWEEN;
        meanHighThreshold = MINIMUM_HIGH_THRESHOLD;
        adaptiveHighThreshold = MINIMUM_HIGH_THRESHOLD;
        adaptiveLowThreshold = MINIMUM_LOW_THRESHOLD;
    }

    /**
     * These values drive peak detection only until the next reading, when adaptThresholds
     * recomputes both; minHigh may carry over as the mean while no counted UP peak exists, and the
     * 1.1 floor still applies to the high threshold.
     */
    public void setMinimumThresholds(double minLow, double minHigh) {
        adaptiveHighThreshold = minHigh;
        adaptiveLowThreshold = minLow;
        meanHighThreshold = minHigh;

    }

    /**
     * Overwrites the count only; the buffered peaks and their flags are untouched.
     */
    public void setStepCount(int stepCount) {
        this.stepCount = stepCount;
    }
}

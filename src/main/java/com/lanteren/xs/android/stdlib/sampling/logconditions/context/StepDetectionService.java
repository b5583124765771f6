/*
 * Runs a bound Android service that estimates step counts by sampling the accelerometer in short
 * bursts. Binding starts a wake-up alarm chain every 60 s; each alarm, through onStartCommand,
 * schedules the next one and opens a sensor window. The first window only measures the real sample
 * rate for 5 s and builds a Butterworth filter from it. Later windows convert each reading to g,
 * take its magnitude, filter it and feed LanterenStepCalculator for 5 s. stopACC closes each
 * window, normalizes the count and posts a StepsEvent on the default EventBus, while a shared
 * partial wake lock keeps the CPU awake from startACC until a counting window ends.
 */
package com.lanteren.xs.android.stdlib.sampling.logconditions.context;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import com.lanteren.xs.android.core.application.lanterenXS;
import com.lanteren.xs.android.core.utils.AlarmManagerUtil;
import com.lanteren.xs.android.sensors.logging.UnisensDataType;
import com.lanteren.xs.android.sensors.logging.UnisensLogger;
import com.lanteren.xs.android.sensors.logging.UnisensValuesEntry;
import com.lanteren.xs.android.stdlib.sampling.logconditions.context.events.StepsEvent;
import com.lanteren.xs.android.stdlib.sampling.logconditions.context.steps.AdaptiveThresholdPedometer;
import com.lanteren.xs.android.stdlib.sampling.logconditions.context.steps.Butterworth;
import com.lanteren.xs.android.stdlib.sampling.logconditions.context.steps.Filter;
import com.lanteren.xs.android.stdlib.sampling.logconditions.context.steps.LanterenMagnitudeCalculator;
import com.lanteren.xs.android.stdlib.sampling.logconditions.context.steps.LanterenStepCalculator;
import com.lanteren.xs.android.stdlib.sampling.logconditions.context.steps.SimpleStepCounter;
import com.lanteren.xs.android.stdlib.sampling.logconditions.context.steps.SimpleStepCounter2;
import com.lanteren.xs.android.stdlib.sampling.logconditions.context.steps.StepEstimator;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class StepDetectionService extends Service implements SensorEventListener {

    private final static String TAG = "StepDetectionService";
    /**
     * Length in ms of the first window, which only collects sample intervals to estimate the
     * sensor rate.
     */
    private static final int ACC_CALIBRATION_TIME = 5000;
    /**
     * Spacing in ms between alarms, and the upper bound used for the elapsed time passed to
     * StepEstimator.
     */
    private static final int ACC_SAMPLE_INTERVAL = 60000;
    private static final int ACC_SAMPLE_TIME = 5000;    // measure acceleration only during 5 seconds (must be smaller than ACC_SAMPLE_INTERVAL)
    private static final String STEPTIME_ACTION = "steptime_action";
    /**
     * Only used by onCreate to build the filter when rate calibration is switched off.
     */
    private static final float ACC_SAMPLE_FREQ = 64f;    // estimated sampling rate

    private EventBus mEventBus; // used to send step events

    private UnisensValuesEntry accFiltered; // logs for debugging
    private UnisensValuesEntry accMagnitude; // logs for debugging
    private UnisensValuesEntry accRaw; // logs for debugging
    private UnisensValuesEntry accRaw64; // logs for debugging

    private AdaptiveThresholdPedometer mAdaptiveThresholdPedometer; // for comparison

    private AlarmManager alarmManager;

    private Sensor mAccelerationSensor;

    private Filter mButterworthFilter; // Filter used for step detection

    private Context context;

    // steps variables
    private long lastTimerTimeStamp;

    // helpers
    private long accStartTime = 0;
    /**
     * End time of the previous window, used to get the elapsed time that counts are normalized
     * against.
     */
    private long lastStepEstimation = 0;

    // variable to check if accelerometer sensor data gets acquired
    private boolean accRunning = false;

    // variables for estimating the sample rate
    private boolean frequencyDetection = true;
    /**
     * Sum and count of nanosecond gaps between consecutive sensor events during calibration, plus
     * the last raw event time.
     */
    private long sum_timestamps = 0;
    private long nr_timestamps = 0;
    private long lastSampleTimeStamp = 0;

    private LanterenStepCalculator mLanterenStepCalculator;

    private PendingIntent stepPi;

    // Binder given to clients
    private final IBinder mBinder = new LocalBinder();
    private SensorManager mSensorManager;
    private UnisensValuesEntry stepsLog1 = null;
    private UnisensValuesEntry stepsLog2 = null;
    private UnisensValuesEntry stepsLog3 = null;
    /**
     * Buffers reused for every log entry rather than allocated per sensor event.
     */
    private int[] stepsValues = new int[1];
    private float[] accRawValues = new float[3];
    private float[] accMagnitudeValues = new float[1];
    private float[] accFilteredValues = new float[1];
    private SimpleStepCounter mSimpleStepCounter;
    private SimpleStepCounter2 mSimpleStepCounter2;
    /**
     * Static, so one wake lock is shared by every instance of this service.
     */
    private static PowerManager.WakeLock mWakeLock;
    // Set to true to switch on logging and enable other step counter algorithms for comparison
    private boolean debug = false;

    private void startACC() {
        if (mAccelerationSensor != null) {
            // Closes a window that is still open (posting its count) before restarting; if none is
            // open stopACC returns at once.
            stopACC(System.currentTimeMillis());
            // Reset so the next sensor event marks the start of the new window.
            accStartTime = 0;
            accRunning = true;
            aquireWakelock();
            mSensorManager.registerListener(this, mAccelerationSensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    private void stopACC(long timestamp) {
        // Guards against a second close, since events can still arrive after the window ended.
        if (mAccelerationSensor == null || !accRunning) {
            return;
        }
        accRunning = false;
        mSensorManager.unregisterListener(this);
        long sampleTime = timestamp - lastStepEstimation;
        // A gap of 60 s or more, or a non-positive one (e.g. the first window, when
        // lastStepEstimation is still 0 and the gap exceeds 60 s), is clamped to
        // ACC_SAMPLE_INTERVAL.
        if (sampleTime >= ACC_SAMPLE_INTERVAL || sampleTime <= 0) {
            sampleTime = ACC_SAMPLE_INTERVAL;
        }
        lastStepEstimation = timestamp;

        if (frequencyDetection) {
            // Converts the mean nanosecond gap into Hz; e.g. a mean gap of 15,625,000 ns gives 1e9
            // / 15,625,000 = 64 Hz, so the normalized cutoff is 1.81 / 32 ≈ 0.057.
            float sampleFreq = 1000f * 1000f * 1000f / ((float) sum_timestamps / (float) nr_timestamps);
            Butterworth hp = new Butterworth(2, 1.81f / (sampleFreq / 2f), true);
            mButterworthFilter = new Filter(hp.computeB(), hp.computeA());
            frequencyDetection = false;

            // Calibration ends by immediately opening the first counting window; the wake lock
            // stays held because the sensor keeps running.
            startACC();
        } else {
            // Steps counted in this 5 s window; the estimate from StepEstimator, given the window
            // length and elapsed time, is what gets posted.
            int steps = mLanterenStepCalculator.getStepCount();

            // normalize steps
            steps = StepEstimator.estimate(steps, ACC_SAMPLE_TIME, sampleTime);

            // Cleared so the next window counts from zero.
            mLanterenStepCalculator.reset();

            if (debug) {
                int simpleSteps1 = mSimpleStepCounter.getStepCount();
                simpleSteps1 = StepEstimator.estimate(simpleSteps1, ACC_SAMPLE_TIME, sampleTime);
                mSimpleStepCounter.reset();
                stepsValues[0] = simpleSteps1;
                UnisensLogger.appendValue(stepsLog1, stepsValues);

                int simpleSteps2 = mSimpleStepCounter2.getStepCount();
                simpleSteps2 = StepEstimator.estimate(simpleSteps2, ACC_SAMPLE_TIME, sampleTime);
                mSimpleStepCounter2.reset();
                stepsValues[0] = simpleSteps2;
                UnisensLogger.appendValue(stepsLog2, stepsValues);

                int apsteps = mAdaptiveThresholdPedometer.getStepCount();
                apsteps = StepEstimator.estimate(apsteps, ACC_SAMPLE_TIME, sampleTime);
                mAdaptiveThresholdPedometer.reset();
                stepsValues[0] = apsteps;
                UnisensLogger.appendValue(stepsLog3, stepsValues);
            }
            mEventBus.post(new StepsEvent(steps));
            // Released only after a counting window, not after calibration, so the CPU stays awake
            // across the calibration-to-counting handover.
            releaseWakelock();
        }
    }

    protected void aquireWakelock() {
        aquireWakelock(PowerManager.PARTIAL_WAKE_LOCK);
    }

    public void cancelStepDetectionUpdate() {
        // Stops the alarm chain first so no new window is opened, then closes any open one.
        alarmManager.cancel(stepPi);
        long timestamp = System.currentTimeMillis();
        stopACC(timestamp);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // Don't need to care about accuracy right now
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Seeds the alarm schedule so the first alarm fires 60 s after binding, while sampling
        // starts right away.
        lastTimerTimeStamp = SystemClock.elapsedRealtime();
        requestStepDetectionUpdate();
        startACC();
        return mBinder;
    }

    @Override
    public void onCreate() {
        context = this;

        mEventBus = EventBus.getDefault();

        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        mAccelerationSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (mAccelerationSensor == null)
            lanterenXS.getInstance().showToast("Acceleration sensor not found!", Toast.LENGTH_LONG);

        // Alarm intent carries STEPTIME_ACTION so onStartCommand can tell it from other start
        // requests.
        Intent intent = new Intent(context, StepDetectionService.class);
        intent.setAction(STEPTIME_ACTION);
        stepPi = lanterenXS.getInstance().getPendingIntent(context, intent);

        if (debug) {
            stepsLog1 = UnisensLogger.getValueLog("Steps1", new String[]{"Steps1"}, UnisensDataType.INT32, 1.0);
            stepsLog2 = UnisensLogger.getValueLog("Steps2", new String[]{"Steps2"}, UnisensDataType.INT32, 1.0);
            stepsLog3 = UnisensLogger.getValueLog("Steps3", new String[]{"Steps3"}, UnisensDataType.INT32, 1.0);
            accRaw = UnisensLogger.getValueLog("ACCRaw", new String[]{"X", "Y", "Z"}, UnisensDataType.FLOAT, 1000.0, "g");
            accRaw64 = UnisensLogger.getValueLog("ACCRaw64", new String[]{"X", "Y", "Z"}, UnisensDataType.FLOAT, 1000.0, "g");
            accMagnitude = UnisensLogger.getValueLog("ACCMagnitude", new String[]{"Magnitude"}, UnisensDataType.FLOAT, 1000.0, "g");
            accFiltered = UnisensLogger.getValueLog("ACCFiltered", new String[]{"Filtered"}, UnisensDataType.FLOAT, 1000.0, "g");

            mSimpleStepCounter = new SimpleStepCounter();
            mSimpleStepCounter2 = new SimpleStepCounter2();
            mAdaptiveThresholdPedometer = new AdaptiveThresholdPedometer();
        }

        // With frequencyDetection true this is skipped, and stopACC builds the filter from the
        // measured rate instead.
        if (!frequencyDetection) {
            Butterworth hp = new Butterworth(2, 1.81f / (ACC_SAMPLE_FREQ / 2f), true);
            mButterworthFilter = new Filter(hp.computeB(), hp.computeA());
        }

        mLanterenStepCalculator = new LanterenStepCalculator();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        long curTimeStamp = event.timestamp;
        // SensorEvent timestamps are in nanoseconds; windows are timed in milliseconds.
        long curTimeStampMs = curTimeStamp / 1000000;

        if (accStartTime == 0) {
            accStartTime = curTimeStampMs;
        }

        if (frequencyDetection) {
            if (curTimeStampMs - accStartTime < ACC_CALIBRATION_TIME) {
                // The first event has no predecessor, so it contributes no interval.
                if (lastSampleTimeStamp != 0) {   // ignore the first time stamp
                    sum_timestamps += curTimeStamp - lastSampleTimeStamp;
                    nr_timestamps++;
                }
                lastSampleTimeStamp = curTimeStamp;
                return;
            } else if (accRunning) {
                // The first event past 5 s ends calibration; the accRunning check keeps later
                // buffered events from closing it again.
                stopACC(curTimeStampMs); // takes frequencyDetection into account
                return;
            }
        } else {
            if (curTimeStampMs - accStartTime < ACC_SAMPLE_TIME) {
                // Convert from m/s2 to g
                this.accRawValues[0] = event.values[0] / SensorManager.GRAVITY_EARTH;
                this.accRawValues[1] = event.values[1] / SensorManager.GRAVITY_EARTH;
                this.accRawValues[2] = event.values[2] / SensorManager.GRAVITY_EARTH;

                if (debug) {
                    UnisensLogger.appendValue(accRaw, curTimeStampMs, this.accRawValues);
                }

                float magnitude = LanterenMagnitudeCalculator.calc(accRawValues[0], accRawValues[1], accRawValues[2]);

                // The filter keeps state between calls, so samples must be fed in arrival order.
                double filtered = mButterworthFilter.filter(magnitude);

                if (debug) {
                    UnisensLogger.appendValue(accRaw64, curTimeStampMs, this.accRawValues);
                    this.accMagnitudeValues[0] = magnitude;
                    UnisensLogger.appendValue(accMagnitude, curTimeStampMs, accMagnitudeValues);
                    this.accFilteredValues[0] = (float) filtered;
                    UnisensLogger.appendValue(accFiltered, curTimeStampMs, accFilteredValues);
                }

                mLanterenStepCalculator.calc(curTimeStampMs, (float) filtered);

                if (debug) {
                    // for comparison
                    magnitude = LanterenMagnitudeCalculator.calc(accRawValues[0], accRawValues[1], accRawValues[2]);
                    mSimpleStepCounter.onAccelerometerChanged(curTimeStampMs, magnitude);
                    mSimpleStepCounter2.onAccelerometerChanged(curTimeStampMs, event.values);
                    mAdaptiveThresholdPedometer.onAccelerometerChanged(curTimeStampMs, event.values[0], event.values[1], event.values[2]);
                }
            } else if (accRunning) {
                stopACC(curTimeStampMs);
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Alarm triggered: schedule the next measurement and start sampling
        if (intent != null && STEPTIME_ACTION.equals(intent.getAction())) {
            // Schedules the next alarm before sampling so the chain continues even if this window
            // is cut short.
            requestStepDetectionUpdate();
            startACC();
        }
        // The service is not recreated by the system if killed; the alarm intent starts it again.
        return START_NOT_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // When the last client leaves, the alarm chain and sensor are stopped and the service ends
        // itself.
        cancelStepDetectionUpdate();
        stopSelf();
        return super.onUnbind(intent);
    }

    protected void releaseWakelock() {
        // Checks isHeld so a release without a matching acquire does nothing.
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
            Timber.log(Log.DEBUG, TAG + " released Wakelog");
        }
    }

    public void requestStepDetectionUpdate() {
        // Cancels any pending alarm so only one is ever scheduled for stepPi.
        alarmManager.cancel(stepPi);
        lastTimerTimeStamp += ACC_SAMPLE_INTERVAL;
        AlarmManagerUtil.setAlarm(alarmManager, AlarmManager.ELAPSED_REALTIME_WAKEUP, stepPi, lastTimerTimeStamp);
    }

    /**
     * Class used for the client Binder.
     */
    public class LocalBinder extends Binder {
        /**
         * Returns the running service so a client in the same process can call
         * cancelStepDetectionUpdate or requestStepDetectionUpdate directly.
         */
        public StepDetectionService getService() {
            // Return this instance so clients can call public methods
            return StepDetectionService.this;
        }
    }

    protected void aquireWakelock(int lockType) {
        // Created once on first use; later calls reuse it and ignore lockType.
        if (mWakeLock == null) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(lockType, TAG);
            // Without reference counting, the repeated acquires from calibration and counting are
            // undone by the single release in stopACC.
            mWakeLock.setReferenceCounted(false);
        }
        mWakeLock.acquire();
        Timber.log(Log.DEBUG, TAG + " aquired Wakelog");
    }
}

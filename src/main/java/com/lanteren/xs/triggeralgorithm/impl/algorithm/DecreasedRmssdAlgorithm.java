/*
 * Detects sustained drops of RMSSD below a value predicted from recent movement acceleration, and
 * fires prompts when they occur. Each synchronized model from putData goes to calculate, which
 * takes the maximum acceleration over a ring buffer and predicts RMSSD with a linear or inverse
 * regression. It flags a decrease when RMSSD falls more than a threshold below that prediction,
 * then counts the flags over a second ring buffer. In direct mode, enough flags trigger at once;
 * when a mutable value name is set, results go to a history buffer and a trigger fires only when
 * that external value reads 1. init must run before any data arrives, since it sizes every buffer
 * and picks the mode.
 */
package com.lanteren.xs.triggeralgorithm.impl.algorithm;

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
import com.lanteren.xs.triggeralgorithm.spec.annotation.ParameterValueType;
import com.lanteren.xs.triggeralgorithm.spec.annotation.ParticipantDefinedParameter;
import com.lanteren.xs.triggeralgorithm.spec.annotation.StudyParameter;
import com.lanteren.xs.triggeralgorithm.spec.model.IAlgorithmModel;
import com.lanteren.xs.triggeralgorithm.spec.synchronizer.ISynchronizer;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Set;

import org.joda.time.Duration;

@GenerateMatlabAdapter
/**
 * This algorithm finds persistent decreases of rmssd, which happen continuously over a particular time.
 */
public class DecreasedRmssdAlgorithm extends AbstractAlgorithm {

	/**
	 * DIRECT triggers as soon as a prolonged decrease is seen; TRIGGERED_BY_MUTABLE_VALUE only
	 * records prolonged decreases and triggers on an external request; init chooses between them.
	 */
	enum TriggerMode {
		DIRECT, TRIGGERED_BY_MUTABLE_VALUE
	};

	public enum RegressionMethod {
		LINEAR, INVERSE
	};

	private static final int STANDARD_PROLONGED_MINIMUM_MINUTES = 8;
	private static final int STANDARD_MOVEMENT_ACCELERATION_WINDOW_LENGTH = 5;
	private static final float STANDARD_MIN_DISTANCE_PROMPS_DEFAULT = 60f;
	private static final float STANDARD_DISTANCE_LAST_RMSSD = 10f;
	private static final int STANDARD_RMSSD_DECREASE_THRESHOLD = 30;
	private static final int STANDARD_PROLONGED_RMSSD_WINDOW = 10;
	private static final int STANDARD_HISTORY_LENGTH = 20;
	private static final String STANDARD_REGRESSION_METHOD = RegressionMethod.LINEAR
			.toString();
	private static final int STANDARD_LINEAR_RMSSD_PREDICTOR_INTERCEPT = 60;
	private static final int STANDARD_LINEAR_RMSSD_PREDICTOR_SLOPE = -50;

	/**
	 * Ring buffer of the last movementAccelerationWindowLength accelerations, NaN-filled by init;
	 * the index is the next slot to overwrite.
	 */
	double[] movementAccelerationBuffer;
	int movementAccelerationBufferIdx = 0;
	/**
	 * Ring buffer of per-calculation decrease flags, prologuedRmssdWindow long, whose true count
	 * is compared with prologuedRmssdThrshold.
	 */
	boolean[] isAdditionalRmssdDecreaseBuffer;
	int isAdditionalRmssdDecreaseBufferIdx = 0;

	private SimpleDateFormat hmFormat = new SimpleDateFormat("HH:mm:ss");
	/**
	 * Allocated only in external-trigger mode, historyLength long.
	 */
	boolean[] prolonguedRmssdDreaseHistory;
	int prolonguedRmssdDreaseHistoryIdx = 0;

	TriggerMode mode = TriggerMode.DIRECT;

	/**
	 * Counts calculate calls since the last additional decrease, saturating at Integer.MAX_VALUE;
	 * starting at 0 means randomTrigger must first wait out
	 * minTimeForIntersperesedTriggerAfterAdditionalRmssdDecrease calls after init.
	 */
	int timeAfterAdditionalRmssdDecrease = 0;
	/**
	 * Starts at MAX_VALUE so the first trigger is never held back by spacing, and the capped
	 * increment can never wrap negative.
	 */
	int timeAfterLastTrigger = Integer.MAX_VALUE;

	@StudyParameter
	int movementAccelerationWindowLength = STANDARD_MOVEMENT_ACCELERATION_WINDOW_LENGTH;

	@ParticipantDefinedParameter(name = "linearRmssdPredictorSlope", description = "Regression Parameter slope in [ms/g] for linear or [ms*g] for inverse", defaultValue = "" + STANDARD_LINEAR_RMSSD_PREDICTOR_SLOPE, type = ParameterValueType.DOUBLE)
	private double linearRmssdPredictorSlope = STANDARD_LINEAR_RMSSD_PREDICTOR_SLOPE;

	@ParticipantDefinedParameter(name = "linearRmssdPredictorIntercept", description = "Regression Parameter intercept in [ms]", defaultValue = "" + STANDARD_LINEAR_RMSSD_PREDICTOR_INTERCEPT, type = ParameterValueType.DOUBLE)
	private double linearRmssdPredictorIntercept = STANDARD_LINEAR_RMSSD_PREDICTOR_INTERCEPT;

	@ParticipantDefinedParameter(name = "rmssdDecreaseThreshold", description = "Threshold for RMSSD [ms]", defaultValue = "" + STANDARD_RMSSD_DECREASE_THRESHOLD, type = ParameterValueType.DOUBLE)
	private double rmssdDecreaseThreshold = STANDARD_RMSSD_DECREASE_THRESHOLD;

	@StudyParameter
	int prologuedRmssdWindow = STANDARD_PROLONGED_RMSSD_WINDOW;

	/**
	 * With defaults, at least 8 of the last 10 calculations must show a decrease.
	 */
	@StudyParameter
	double prologuedRmssdThrshold = STANDARD_PROLONGED_MINIMUM_MINUTES;

	/**
	 * Measured in calculate calls, since timeAfterLastTrigger grows by one per call.
	 */
	@StudyParameter
	double minTimeBetweenTriggers = STANDARD_MIN_DISTANCE_PROMPS_DEFAULT;

	@StudyParameter
	double minTimeForIntersperesedTriggerAfterAdditionalRmssdDecrease = STANDARD_DISTANCE_LAST_RMSSD;

	/** choices: LINEAR, INVERSE */
	@StudyParameter
	String regressionMethodString = STANDARD_REGRESSION_METHOD;
	/**
	 * Derived from regressionMethodString in init and null until then.
	 */
	RegressionMethod regressionMethod;

	@StudyParameter
	String mutableValueForExternalTriggering = "";

	@StudyParameter
	int historyLength = STANDARD_HISTORY_LENGTH;

	private final SimpleSynchronizer simpleSynchronizer = new SimpleSynchronizer(
			necessaryAttributes());

	public DecreasedRmssdAlgorithm(final MutableValueInterface aMutableValueInterface) {
		super(aMutableValueInterface);
	}

	/**
	 * Worked example with defaults: intercept 60, slope -50 and max acceleration 0.5 give a
	 * prediction of 35; minus threshold 30 gives 5, so an rmssd of 4 counts as a decrease. A NaN
	 * on either side always yields false.
	 */
	private boolean calcIsAdditionalRmssdDecrease(double rmssd,
			double predictedRmssd) {
		// compare against the predicted rmssd lowered by the decrease threshold
		if (!Double.isNaN(rmssd) && !Double.isNaN(predictedRmssd)) {
			return rmssd < predictedRmssd - rmssdDecreaseThreshold;
		}
		return false;
	}


	/**
	 * Stores the new flag, advances the ring index, then counts true slots across the whole
	 * window, so flags from older calls keep counting until overwritten.
	 */
	private boolean calcIsProloguedRmssdDrecrease(
			boolean isAdditionalRmssdDecrease) {
		boolean retVal;
		isAdditionalRmssdDecreaseBuffer[isAdditionalRmssdDecreaseBufferIdx] = isAdditionalRmssdDecrease;
		if (++isAdditionalRmssdDecreaseBufferIdx >= isAdditionalRmssdDecreaseBuffer.length) {
			isAdditionalRmssdDecreaseBufferIdx = 0;
		}
		int minuteCount = 0;
		for (int i = 0; i < isAdditionalRmssdDecreaseBuffer.length; i++) {
			if (isAdditionalRmssdDecreaseBuffer[i]) {
				// mapped to minutes according to frequency of rmssd calculation in the
				// calling algorithm
				minuteCount++;
			}
		}

		retVal = minuteCount>=prologuedRmssdThrshold;
		return retVal;
	}

	/**
	 * The new value overwrites the oldest slot before the maximum is taken, so the result covers
	 * the latest window including this sample.
	 */
	private double calcMaxOfMovementAcceleration(double movementAcceleration) {
		movementAccelerationBuffer[movementAccelerationBufferIdx] = movementAcceleration;
		if (++movementAccelerationBufferIdx >= movementAccelerationBuffer.length) {
			movementAccelerationBufferIdx = 0;
		}
		return maximum(movementAccelerationBuffer);
	}

	/**
	 * Negative predictions are clamped to 0, while NaN passes through; for INVERSE with slope -50
	 * and a maximum of 0, -50/0.0 is -Infinity, which clamps to 0.
	 */
	private double calcPredictedRmssd(double currentMaxOfMovementAcceleration) {
		double predictedRmssd;
		if (regressionMethod == RegressionMethod.LINEAR) {
			predictedRmssd = linearRmssdPredictorIntercept
					+ currentMaxOfMovementAcceleration
					* linearRmssdPredictorSlope;
		} else { // regressionMethod == RegressionMethod.INVERSE
			predictedRmssd = linearRmssdPredictorIntercept
					+ linearRmssdPredictorSlope
					/ currentMaxOfMovementAcceleration;
		}
		if (!Double.isNaN(predictedRmssd) && predictedRmssd < 0)
			predictedRmssd = 0;
		return predictedRmssd;
	}

	/**
	 * Reads the first historyLength entries, which is the whole array as allocated by init.
	 */
	private boolean historyHasTrigger() {
		for (int i = 0; i < historyLength; i++) {
			if (prolonguedRmssdDreaseHistory[i])
				return true;
		}
		return false;
	}

	/**
	 * Only a value that parses to the integer 1 counts as a request; text that is not a number
	 * counts as no request.
	 */
	private boolean isExtTriggered() {

		try {
			int readIn = Integer
					.parseInt(getMutableValueInterface()
							.getMutableValue(mutableValueForExternalTriggering));
			return (readIn == 1);
		} catch (NumberFormatException e) {
		}
		return false;
	}

	/**
	 * Math.max returns NaN when either argument is NaN, so any unfilled NaN slot makes the maximum
	 * NaN. The prediction is therefore NaN, and no decrease can be flagged until the window has
	 * filled. The array needs at least one element.
	 */
	private double maximum(double[] accelerations) {
		double retVal = accelerations[0];
		for (int i = 1; i < accelerations.length; i++) {
			retVal = Math.max(retVal, accelerations[i]);
		}
		return retVal;
	}

	/**
	 * Uses the same spacing rule as the direct path and resets the counter only when a trigger
	 * actually fires.
	 */
	private void onExtTriggeredProloguedRmssdDrecrease() {
		// check distance between triggers of that type
		boolean triggered;
		triggered = (timeAfterLastTrigger >= minTimeBetweenTriggers);
		setConditionStateAndTrigger("PRD",
				"ext triggered by mutable value, prd trigger found in history",
				triggered);
		if (triggered) {
			timeAfterLastTrigger = 0;
		}
	}

	/**
	 * Reports the condition on every call, passing triggered as false when the last trigger is
	 * still too recent.
	 */
	private void onProloguedRmssdDrecrease(final double rmssd,
			final double predictedRmssd) {
		boolean triggered;

		// check distance between triggers of that type
		triggered = (timeAfterLastTrigger >= minTimeBetweenTriggers);
		setConditionStateAndTrigger("PRD", "rmssd:" + rmssd
				+ ", predictedRmssd:" + predictedRmssd, triggered);
		if (triggered) {
			timeAfterLastTrigger = 0;
		}
	}

	private void setRegressionMethod() {
		try {
			// valueOf is case-sensitive, so a name such as "linear" also takes the fallback.
			regressionMethod = RegressionMethod.valueOf(regressionMethodString);
		} catch (IllegalArgumentException e) {
			// fall back to linear for unknown method names
			regressionMethod = RegressionMethod.LINEAR;
		}
	}

	/**
	 * The counters are advanced before the trigger checks, so after a trigger, the next one at the
	 * default spacing of 60 is allowed exactly 60 calls later.
	 */
	@Override
	public void calculate(IAlgorithmModel model) {
		double movementAcceleration = ((MovementAccelerationData) model
				.getValuesForCharacteristic(
						LanterenCharacteristics.MOVEMENT_ACCELERATION_BUFFERED)
				.get(0)).getMovementAcceleration();
		double rmssd = ((RmssdData) model.getValuesForCharacteristic(
				LanterenCharacteristics.RMSSD_BUFFERED).get(0)).getRmssd();

		HrvIsValidData hrvIsValidData = ((HrvIsValidData) model
				.getValuesForCharacteristic(
						LanterenCharacteristics.HRV_IS_VALID_BUFFERED).get(0));
		// An invalid HRV makes rmssd NaN, which counts as no decrease, while the acceleration
		// still enters its window.
		if (!hrvIsValidData.getHrvIsValid()) {
			rmssd = Double.NaN;
		}

		double currentMaxOfMovementAcceleration = calcMaxOfMovementAcceleration(movementAcceleration);
		double predictedRmssd = calcPredictedRmssd(currentMaxOfMovementAcceleration);
		boolean isAdditionalRmssdDecrease = calcIsAdditionalRmssdDecrease(
				rmssd, predictedRmssd);

		if (isAdditionalRmssdDecrease) {
			timeAfterAdditionalRmssdDecrease = 0;
		} else {
			if (timeAfterAdditionalRmssdDecrease < Integer.MAX_VALUE) {
				timeAfterAdditionalRmssdDecrease++;
			}
		}

		if (timeAfterLastTrigger < Integer.MAX_VALUE) {
			timeAfterLastTrigger++;
		}

		boolean isProloguedRmssdDrecrease = calcIsProloguedRmssdDrecrease(isAdditionalRmssdDecrease);

		if (mode == TriggerMode.DIRECT) {
			if (isProloguedRmssdDrecrease) {
				onProloguedRmssdDrecrease(rmssd, predictedRmssd);
			}
		}

		// The history is written on every call in this mode, so a request succeeds if any of the
		// last historyLength calls saw a prolonged decrease.
		if (mode == TriggerMode.TRIGGERED_BY_MUTABLE_VALUE) {
			prolonguedRmssdDreaseHistory[prolonguedRmssdDreaseHistoryIdx] = isProloguedRmssdDrecrease;
			if (++prolonguedRmssdDreaseHistoryIdx >= prolonguedRmssdDreaseHistory.length)
				prolonguedRmssdDreaseHistoryIdx = 0;

			if (isExtTriggered()) {
				// The value is reset to "0" before the history check, so each request is consumed
				// once even when no trigger follows.
				getMutableValueInterface().setMutableValue(
						mutableValueForExternalTriggering, "0");
				if (historyHasTrigger())
					onExtTriggeredProloguedRmssdDrecrease();
			}
		}
	}

	@Override
	public ISynchronizer getSynchronizer() {
		return simpleSynchronizer;
	}

	@Override
	public void init() {
		super.init();

		setRegressionMethod();
		// A null or empty name keeps the algorithm in direct mode.
		if (mutableValueForExternalTriggering != null
				&& !mutableValueForExternalTriggering.isEmpty())
			mode = TriggerMode.TRIGGERED_BY_MUTABLE_VALUE;
		else
			mode = TriggerMode.DIRECT;

		// The NaN fill, together with maximum's NaN propagation, suppresses predictions until
		// movementAccelerationWindowLength samples have arrived.
		movementAccelerationBuffer = new double[movementAccelerationWindowLength];
		for (int i = 0; i < movementAccelerationWindowLength; i++) {
			movementAccelerationBuffer[i] = Double.NaN;
		}
		isAdditionalRmssdDecreaseBuffer = new boolean[prologuedRmssdWindow];
		for (int i = 0; i < prologuedRmssdWindow; i++) {
			isAdditionalRmssdDecreaseBuffer[i] = false;
		}

		if (mode == TriggerMode.TRIGGERED_BY_MUTABLE_VALUE) {
			prolonguedRmssdDreaseHistory = new boolean[historyLength];
			for (int i = 0; i < historyLength; i++)
				prolonguedRmssdDreaseHistory[i] = false;
		}
	}

	@Override
	public Set<BufferedCharacteristic<? extends AbstractAttribute, ? extends AbstractData>> necessaryAttributes() {
		return getUnmodifiableSet(
				LanterenCharacteristics.MOVEMENT_ACCELERATION_BUFFERED,
				LanterenCharacteristics.RMSSD_BUFFERED,
				LanterenCharacteristics.HRV_IS_VALID_BUFFERED);
	}

	@Override
	public void putData(AbstractData data) {
		// calculate runs only when the synchronizer returns a complete model; a null result means
		// the data was buffered and nothing is computed.
		IAlgorithmModel model = getSynchronizer().putAttributeAndSynchronize(
				data, Duration.standardSeconds(60));

		if (model != null) {
			calculate(model);
		}

	}

	/**
	 * Needs both strictly more than minTimeBetweenTriggers calls since the last trigger, a
	 * stricter test than the PRD paths' >=, and enough calls since the last decrease. Only the
	 * trigger counter is reset, and the message carries the current wall-clock time.
	 */
	public void randomTrigger() {
		boolean triggered = false;
		triggered = (timeAfterLastTrigger > minTimeBetweenTriggers)
				& (timeAfterAdditionalRmssdDecrease >= minTimeForIntersperesedTriggerAfterAdditionalRmssdDecrease);
		if (triggered) {
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(System.currentTimeMillis());
			trigger("RND", "time: " + hmFormat.format(cal.getTime()));
			timeAfterLastTrigger = 0;
		}
	}

}

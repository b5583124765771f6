package com.lanteren.xs.triggeralgorithm.impl.algorithm.simplermssd;

import com.lanteren.movisensgattlib.LanterenCharacteristics;
import com.lanteren.movisensgattlib.attributes.HrvIsValidData;
import com.lanteren.movisensgattlib.attributes.MovementAccelerationData;
import com.lanteren.movisensgattlib.attributes.RmssdData;
import com.lanteren.movisensgattlib.helper.AbstractData;
import com.lanteren.movisensgattlib.helper.BufferedCharacteristic;
import com.lanteren.smartgattlib.helper.AbstractAttribute;
import com.lanteren.xs.triggeralgorithm.impl.algorithm.simplermssd.ActivityLevelDetector.ActivityLevel;
import com.lanteren.xs.triggeralgorithm.impl.synchronizer.SimpleSynchronizer;
import com.lanteren.xs.triggeralgorithm.spec.algorithm.AbstractAlgorithm;
import com.lanteren.xs.triggeralgorithm.spec.algorithm.MutableValueInterface;
import com.lanteren.xs.triggeralgorithm.spec.annotation.GenerateMatlabAdapter;
import com.lanteren.xs.triggeralgorithm.spec.annotation.StudyParameter;
import com.lanteren.xs.triggeralgorithm.spec.model.IAlgorithmModel;
import com.lanteren.xs.triggeralgorithm.spec.synchronizer.ISynchronizer;

import java.util.List;
import java.util.Set;

import org.joda.time.Duration;

@GenerateMatlabAdapter
public class SimpleRmssdAlgorithm extends AbstractAlgorithm {
	
	/**
	 * Built from necessaryAttributes() while the field is initialized, so that method must not
	 * depend on state set later in the constructor.
	 */
	private final SimpleSynchronizer simpleSynchronizer = new SimpleSynchronizer(necessaryAttributes());
	/**
	 * Defines the ratio to the mean rmssd below which a rmssd value counts as low. Default value is 0.7.
	 */
	private static final double STANDARD_RMSSD_RATIO = 0.7;
	
	/**
	 * Defines how many consecutive non-active values must pass after activity before rmssd values are used.
	 * Default value is 10.
	 */
	private static final int STANDARD_WAIT_AFTER_ACTIVE_DURATION = 10;
	
	/**
	 * Defines how many rmssd values should be available for mean rmssd calculation.
	 * Default value is 30
	 */
	private static final double STANDARD_MINIMUM_RMSSD_COUNT = 30.0;
	
	/**
	 * Defines minimum number of rmssd values which must be below the reference rmssd threshold to trigger event.
	 * Default value is 5.
	 */
	private static final int STANDARD_MINIMUM_LOW_RMSSD_DURATION = 5;
	
	/**
	 * Counts consecutive calculations whose level was not ACTIVE, and resets to 0 on any ACTIVE
	 * value.
	 */
	int notActiveCounter = 0;
	
	int lowRmssdCounter = 0;
	
	/**
	 * The running sum covers every accepted value since creation and is never reset, so the mean
	 * is a whole-session mean.
	 */
	double meanRmssdSum = 0;
	int meanRmssdCounter = 0;
	/**
	 * Stays NaN until enough values arrive, which blocks the low-RMSSD test in calculate.
	 */
	double meanRmssd = Double.NaN;
	
	@StudyParameter
	private int settleAfterActiveDuration = STANDARD_WAIT_AFTER_ACTIVE_DURATION;
	@StudyParameter
	private int minimumLowRmssdDuration = STANDARD_MINIMUM_LOW_RMSSD_DURATION;
	@StudyParameter
	private double rmssdRatio = STANDARD_RMSSD_RATIO;
	
	private ActivityLevelDetector activityLevelDetector;
	
	public SimpleRmssdAlgorithm(final MutableValueInterface mvi){
		super(mvi);
	}
	
	@Override
	public ISynchronizer getSynchronizer() {
		return simpleSynchronizer;
	}
	
	/**
	 * Adds a RMSSD value to the running sum and, once at least STANDARD_MINIMUM_RMSSD_COUNT
	 * values were added, saves the mean of all added values in meanRmssd.
	 * @param rmssd
	 */
	public void calcMeanRmssd(double rmssd) {
		if(!Double.isNaN(rmssd)){
			meanRmssdSum += rmssd;
			meanRmssdCounter++;
			if(meanRmssdCounter >= STANDARD_MINIMUM_RMSSD_COUNT) {
				meanRmssd = meanRmssdSum / meanRmssdCounter;
			}
		}
	}
	
	@Override
	public void calculate(final IAlgorithmModel model) {
		// Only the first element of each list is read. The lists come sorted by sample time, so
		// this is the oldest sample in the window; an empty list throws.
		final List<? extends AbstractData> accelerationValues = model.getValuesForCharacteristic(LanterenCharacteristics.MOVEMENT_ACCELERATION_BUFFERED);
		final MovementAccelerationData movementAccelerationData = (MovementAccelerationData) accelerationValues.get(0);
		final double accvalue = movementAccelerationData.getMovementAcceleration();
		final List<? extends AbstractData> rmssdValues = model.getValuesForCharacteristic(LanterenCharacteristics.RMSSD_BUFFERED);
		final double rmssd = ((RmssdData) rmssdValues.get(0)).getRmssd();
		final List<? extends AbstractData> hrvIsValidValues = model.getValuesForCharacteristic(LanterenCharacteristics.HRV_IS_VALID_BUFFERED);
		final boolean hrvIsValid = ((HrvIsValidData)hrvIsValidValues.get(0)).getHrvIsValid();
		
		// activityLevelDetector is only assigned in init(), so calculate must not run before
		// init().
		final ActivityLevel currentActivityLevel = activityLevelDetector.getActivityLevel(accvalue);
		// The counter is updated before the settle checks below, so the current value counts
		// toward the settle time.
		if(currentActivityLevel != ActivityLevel.ACTIVE) {
			notActiveCounter++;
		} else {
			notActiveCounter = 0;
		}
		// Only LIGHT periods feed the reference mean, whereas INACTIVE periods may still be
		// compared against it below.
		if(isLightActivitySettled(currentActivityLevel) && hrvIsValid) {
			calcMeanRmssd(rmssd);
		}
		double newRmssd = rmssd;
		if(!isLightOrInactiveSettled(currentActivityLevel) || !hrvIsValid) {
			newRmssd = Double.NaN;
		}
		// A ratio of exactly rmssdRatio is not low. With mean 40 and ratio 0.7, an RMSSD of 27
		// (0.675) counts as low and 28 (0.7) does not. Any value that is not low resets the run.
		if(!Double.isNaN(newRmssd) && !Double.isNaN(meanRmssd) && newRmssd > 0 && (newRmssd / meanRmssd) < rmssdRatio) {
			lowRmssdCounter++;
		} else {
			lowRmssdCounter = 0;
		}
		boolean triggered = false;
		// Stays true on every further low value, so a long low run reports triggered on each
		// calculation from the 5th onward (with defaults).
		if(lowRmssdCounter >= minimumLowRmssdDuration) {
			triggered = true;
		}
		setConditionStateAndTrigger("PLR", "rmssd:"+newRmssd+", meanRmssd:"+meanRmssd , triggered);
	}
	@Override
	public void putData(final AbstractData gattData) {
		ISynchronizer synchronizer = getSynchronizer();
		// A model is returned only once the synchronizer has a complete 60-second window;
		// otherwise the data is just buffered.
		IAlgorithmModel algorithmModel = synchronizer.putAttributeAndSynchronize(gattData, Duration.standardSeconds(60));
		if (algorithmModel != null) {
			calculate(algorithmModel);
		}
	}
	
	/**
	 * 
	 * @return true if there was no activity in the given settle time and the current level is light
	 */
	boolean isLightActivitySettled(ActivityLevel currentActivityLevel) {
		// Strictly greater, so with the default 10 the 11th consecutive non-active value is the
		// first one accepted.
		if(notActiveCounter > settleAfterActiveDuration && currentActivityLevel == ActivityLevel.LIGHT) {
			return true;
		} else {
			return false;
		}
	}
	
	boolean isLightOrInactiveSettled(ActivityLevel currentActivityLevel) {
		if(notActiveCounter > settleAfterActiveDuration && currentActivityLevel != ActivityLevel.ACTIVE) {
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public void init(){
		super.init();
		activityLevelDetector = new ActivityLevelDetector();
	}
	@Override
	public Set<BufferedCharacteristic<? extends AbstractAttribute, ? extends AbstractData>> necessaryAttributes() {
		return getUnmodifiableSet(LanterenCharacteristics.MOVEMENT_ACCELERATION_BUFFERED, LanterenCharacteristics.RMSSD_BUFFERED, LanterenCharacteristics.HRV_IS_VALID_BUFFERED);
	}
}

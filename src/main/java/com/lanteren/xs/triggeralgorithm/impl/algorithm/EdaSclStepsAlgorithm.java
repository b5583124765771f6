/*
 * Triggers when the EDA SCL mean rises a set ratio above its recent baseline, unless a recent jump
 * in step count suppresses it. putData passes each synchronized model to calculate, which reads
 * the EDA mean, the steps and whether the EDA data is fresh, then hands them to processData. Two
 * fixed-length lists hold the last baselineLen EDA and step values; init seeds them with NaN, so
 * nothing triggers until they fill. A suppression countdown carries over between calls.
 */
package com.lanteren.xs.triggeralgorithm.impl.algorithm;

import com.lanteren.movisensgattlib.LanterenCharacteristics;
import com.lanteren.movisensgattlib.attributes.EdaSclMeanData;
import com.lanteren.movisensgattlib.attributes.StepsData;
import com.lanteren.movisensgattlib.helper.AbstractData;
import com.lanteren.movisensgattlib.helper.BufferedCharacteristic;
import com.lanteren.smartgattlib.helper.AbstractAttribute;
import com.lanteren.xs.triggeralgorithm.impl.synchronizer.SimpleSynchronizer;
import com.lanteren.xs.triggeralgorithm.spec.algorithm.AbstractAlgorithm;
import com.lanteren.xs.triggeralgorithm.spec.algorithm.MutableValueInterface;
import com.lanteren.xs.triggeralgorithm.spec.annotation.GenerateMatlabAdapter;
import com.lanteren.xs.triggeralgorithm.spec.annotation.ParameterValueType;
import com.lanteren.xs.triggeralgorithm.spec.annotation.ParticipantDefinedParameter;
import com.lanteren.xs.triggeralgorithm.spec.model.IAlgorithmModel;
import com.lanteren.xs.triggeralgorithm.spec.synchronizer.ISynchronizer;

import java.util.LinkedList;
import java.util.Set;

import org.joda.time.Duration;

@GenerateMatlabAdapter
public class EdaSclStepsAlgorithm extends AbstractAlgorithm {

	@ParticipantDefinedParameter(name = "baselineLen", description = "Length of Baseline in [min]", defaultValue = "2", type = ParameterValueType.INTEGER)
	private int baselineLen = 2;

	@ParticipantDefinedParameter(name = "stepCountCutPoint", description = "Cut point between the two models for step based trigger suppression [steps]", type = ParameterValueType.INTEGER, defaultValue = "10")
	private int stepCountCutPoint = 10;
	@ParticipantDefinedParameter(name = "stepCountThresholdLow", description = "Threshold (additional steps) for low step count [steps]", type = ParameterValueType.INTEGER, defaultValue = "5")
	private int stepCountThresholdLow = 5;
	@ParticipantDefinedParameter(name = "stepCountThresholdHigh", description = "Threshold (additional steps) for high step count [steps]", type = ParameterValueType.INTEGER, defaultValue = "50")
	private int stepCountThresholdHigh = 50;
	@ParticipantDefinedParameter(name = "suppressDuration", description = "Duration of trigger suppression in [min]", type = ParameterValueType.INTEGER, defaultValue = "2")
	private int suppressDuration = 2;

	@ParticipantDefinedParameter(name = "sclRiseThresholdRatio", description = "Threshold of EDA SCL rise ratio", type = ParameterValueType.DOUBLE, defaultValue = "0.2")
	private double sclRiseThresholdRatio = 0.2;

	/**
	 * Kept at exactly baselineLen entries, because each add in processData is paired with
	 * removeFirst.
	 */
	private LinkedList<Double> edaBaselineValues;

	private LinkedList<Double> stepBaselineValues;

	private final SimpleSynchronizer simpleSynchronizer = new SimpleSynchronizer(
			necessaryAttributes());
	private int currentSuppressDuration = 0;

	public EdaSclStepsAlgorithm(final MutableValueInterface aMutableValueInterface) {
		super(aMutableValueInterface);
	}

	/**
	 * A NaN anywhere makes the mean NaN, and an empty list gives 0/0, which is also NaN.
	 */
	private double mean(LinkedList<Double> values) {
		double retVal = 0;
		for (Double val : values) {
			retVal += val;
		}
		retVal /= values.size();
		return retVal;
	}

	@Override
	public void calculate(IAlgorithmModel model) {
		double edaMean = ((EdaSclMeanData) model.getValuesForCharacteristic(
				LanterenCharacteristics.EDA_SCL_MEAN_BUFFERED).get(0))
				.getEdaSclMean();

		int steps = ((StepsData) model.getValuesForCharacteristic(
				LanterenCharacteristics.STEPS_BUFFERED).get(0)).getSteps();

		boolean dataFresh = isDataFresh(model,
				LanterenCharacteristics.EDA_SCL_MEAN_BUFFERED);

		processData(edaMean, steps, dataFresh);

	}

	@Override
	public ISynchronizer getSynchronizer() {
		return simpleSynchronizer;
	}

	@Override
	public void init() {
		super.init();
		edaBaselineValues = new LinkedList<Double>();
		stepBaselineValues = new LinkedList<Double>();

		for (int i = 0; i < baselineLen; i++) {
			edaBaselineValues.add(Double.NaN);
			stepBaselineValues.add(Double.NaN);
		}
	}

	@Override
	public Set<BufferedCharacteristic<? extends AbstractAttribute, ? extends AbstractData>> necessaryAttributes() {
		return getUnmodifiableSet(
				LanterenCharacteristics.EDA_SCL_MEAN_BUFFERED,
				LanterenCharacteristics.STEPS_BUFFERED);
	}

	/**
	 * EDA below 0.02 is treated as missing. When the step baseline mean is below the cut point
	 * (default 10), steps of at least the mean plus 5 start suppression: a mean of 4 with 9 steps
	 * does. Above the cut point, the jump must reach the mean plus 50. A mean exactly at the cut
	 * point, or a NaN mean, matches neither rule.
	 */
	void processData(double eda, double steps, boolean dataFresh) {
		boolean triggered = false;
		double r_eda = eda;
		if (eda < 0.02) {
			r_eda = Double.NaN;
		}
		double edaBaselineMean = mean(edaBaselineValues);
		double stepBaselineMean = mean(stepBaselineValues);

		if (stepBaselineMean < stepCountCutPoint
				&& steps >= stepCountThresholdLow + stepBaselineMean) {
			// too many steps in last minutes
			currentSuppressDuration = suppressDuration;
		}
		if (stepBaselineMean > stepCountCutPoint
				&& steps >= stepBaselineMean + stepCountThresholdHigh) {
			// too many steps in last minutes
			currentSuppressDuration = suppressDuration;
		}

		// Example: a baseline of 2.0 and a ratio of 0.2 need r_eda above 2.4; stale data or an
		// active suppression blocks the trigger.
		if (!Double.isNaN(r_eda) && !Double.isNaN(edaBaselineMean)
				&& (r_eda > edaBaselineMean * (1 + sclRiseThresholdRatio))
				&& currentSuppressDuration == 0 && dataFresh) {
			triggered = true;
		}
		// Decrementing after the check means a suppressDuration of 2 blocks this call and the next
		// one, and the call after that may trigger.
		if (currentSuppressDuration > 0) {
			currentSuppressDuration--;
		}
		// NaN readings are stored too, so a low EDA value keeps the baseline mean NaN for the next
		// baselineLen calls.
		edaBaselineValues.add(new Double(r_eda));
		edaBaselineValues.removeFirst();
		stepBaselineValues.add(new Double(steps));
		stepBaselineValues.removeFirst();

		// Reported on every call, with triggered false when the conditions failed.
		setConditionStateAndTrigger("EdaSclStepsAlgorithm", "EdaScl:"
				+ r_eda, triggered);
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

}

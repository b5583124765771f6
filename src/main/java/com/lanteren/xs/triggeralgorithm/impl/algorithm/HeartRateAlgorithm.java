/*
 * Triggers when the latest mean heart rate is above a fixed threshold. putData passes each sample
 * through a synchronizer, and every model that comes back is checked by calculate, which reports
 * the condition state along with the heart rate value.
 */
package com.lanteren.xs.triggeralgorithm.impl.algorithm;

import com.lanteren.movisensgattlib.LanterenCharacteristics;
import com.lanteren.movisensgattlib.attributes.HrMeanData;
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

import java.util.List;
import java.util.Set;

import org.joda.time.Duration;

/**
 * This Algorithm triggers if a certain heart rate threshold is exceeded.
 */
@GenerateMatlabAdapter
public class HeartRateAlgorithm extends AbstractAlgorithm {
   /**
    * Beats per minute; the constructor always assigns this value to heartRateThreshold.
    */
   private static final int STANDARD_HEART_RATE_THRESHOLD = 150;

   /**
    * Heart rate threshold, when an HR value greater is returned, the algorithm triggers.
    */
   @ParticipantDefinedParameter(name = "heartRateThreshold", description = "Heart Rate Threshold", type = ParameterValueType.INTEGER, defaultValue = "" + STANDARD_HEART_RATE_THRESHOLD)
   private final int heartRateThreshold;
   private final SimpleSynchronizer simpleSynchronizer;

   public HeartRateAlgorithm(MutableValueInterface mutableValueInterface) {
      super(mutableValueInterface);
      this.heartRateThreshold = STANDARD_HEART_RATE_THRESHOLD;
      // Built in the constructor from necessaryAttributes, so the synchronizer waits only for
      // buffered mean heart rate data.
      this.simpleSynchronizer = new SimpleSynchronizer(necessaryAttributes());
   }

   @Override
   public void calculate(IAlgorithmModel synchronizedData) {
      List<HrMeanData> attributes = synchronizedData.getValuesForCharacteristic(LanterenCharacteristics.HR_MEAN_BUFFERED);
      // Only the first value in the synchronized model is checked.
      HrMeanData hrMeanData = attributes.get(0);
      double hr = hrMeanData.getHrMean();
      // The comparison is strict: a mean of 150 does not trigger, while 150.5 does.
      boolean triggered = hr > heartRateThreshold;
      String text = "HR";
      // The state is reported on every sample, so a value at or below the threshold reports false.
      setConditionStateAndTrigger(text, "bpm:" + hr, triggered);
   }

   @Override
   public ISynchronizer getSynchronizer() {
      return simpleSynchronizer;
   }

   @Override
   public Set<BufferedCharacteristic<? extends AbstractAttribute, ? extends AbstractData>> necessaryAttributes() {
      return getUnmodifiableSet(LanterenCharacteristics.HR_MEAN_BUFFERED);
   }

   @Override
   public void putData(AbstractData data) {
      // A null model means the synchronizer has no data ready yet within the 60 second span, and
      // no check runs.
      IAlgorithmModel model = getSynchronizer().putAttributeAndSynchronize(data, Duration.standardSeconds(60));
      if (model != null) {
         calculate(model);
      }
   }
}

/*
 * Counts consecutive body position samples that are lying or sitting, and reports a triggered
 * state once the count reaches a minimum. putData passes each sample through a synchronizer, and
 * each model that comes back reaches calculate. calculate updates the running count held in the
 * object and reports it on every sample. The count measures processed samples, not seconds, so its
 * real duration depends on how often samples arrive.
 */
package com.lanteren.xs.triggeralgorithm.impl.algorithm;

import com.lanteren.movisensgattlib.LanterenCharacteristics;
import com.lanteren.movisensgattlib.attributes.BodyPositionData;
import com.lanteren.movisensgattlib.attributes.EnumBodyPosition;
import com.lanteren.movisensgattlib.attributes.SensorLocation;
import com.lanteren.movisensgattlib.helper.AbstractData;
import com.lanteren.movisensgattlib.helper.BufferedCharacteristic;
import com.lanteren.smartgattlib.helper.AbstractAttribute;
import com.lanteren.xs.triggeralgorithm.impl.synchronizer.SimpleSynchronizer;
import com.lanteren.xs.triggeralgorithm.spec.algorithm.AbstractAlgorithm;
import com.lanteren.xs.triggeralgorithm.spec.algorithm.MutableValueInterface;
import com.lanteren.xs.triggeralgorithm.spec.annotation.GenerateMatlabAdapter;
import com.lanteren.xs.triggeralgorithm.spec.annotation.SensorParameter;
import com.lanteren.xs.triggeralgorithm.spec.annotation.SensorParameters;
import com.lanteren.xs.triggeralgorithm.spec.annotation.StudyParameter;
import com.lanteren.xs.triggeralgorithm.spec.model.IAlgorithmModel;
import com.lanteren.xs.triggeralgorithm.spec.synchronizer.ISynchronizer;

import java.util.List;
import java.util.Set;

import org.joda.time.Duration;

/**
 * Counts consecutive sedentary body positions and reports the count.
 */
@GenerateMatlabAdapter
@SensorParameters({
        @SensorParameter(name = "sensorLocation", characteristic = SensorLocation.class, description = "Sensor location of sensor")
})
public class SedentaryAlgorithm extends AbstractAlgorithm {

   // Default minimum number of consecutive sedentary samples before the state becomes true.
   private static final int STANDARD_MINIMUM_SEDENTARY_DURATION = 30;
   // Running count kept between calls; it grows with each sedentary sample and resets to zero on
   // any other position.
   private int sedentaryCount = 0;

   /**
    * Once sedentaryCount reaches this minimum value, algorithm triggers.
    */
   @StudyParameter()
   private int minSedentaryDuration = STANDARD_MINIMUM_SEDENTARY_DURATION;
   // A field initializer, so it runs before the constructor body; necessaryAttributes returns a
   // constant set, so this order is allowed.
   private final SimpleSynchronizer simpleSynchronizer = new SimpleSynchronizer(necessaryAttributes());

   public SedentaryAlgorithm(MutableValueInterface mutableValueInterface) {
      super(mutableValueInterface);
   }

   private boolean isSedentary(short bodyPosition) {
      // A position value that maps to none of the five listed positions, including one with no
      // matching constant, counts as not sedentary.
      EnumBodyPosition enumBodyPosition = EnumBodyPosition.getByValue(bodyPosition);
      return enumBodyPosition == EnumBodyPosition.LYING_SUPINE ||
              enumBodyPosition == EnumBodyPosition.LYING_LEFT ||
              enumBodyPosition == EnumBodyPosition.LYING_PRONE ||
              enumBodyPosition == EnumBodyPosition.LYING_RIGHT ||
              enumBodyPosition == EnumBodyPosition.SITTING_LYING;
   }

   @Override
   public void calculate(IAlgorithmModel synchronizedData) {

      List<BodyPositionData> bodyPositionDataList = synchronizedData.getValuesForCharacteristic(LanterenCharacteristics.BODY_POSITION_BUFFERED);
      BodyPositionData bodyPositionData = bodyPositionDataList.get(0);
      // For example, with the default minimum of 30, the 30th consecutive sedentary sample makes
      // the state true. It stays true on each further sedentary sample until one non-sedentary
      // sample resets the count to 0.
      if (isSedentary(bodyPositionData.getBodyPosition().getValue())) {
            sedentaryCount++;
      } else {
         sedentaryCount = 0;
      }
      boolean trigger = sedentaryCount >= minSedentaryDuration;
      // The current count is reported with every sample, whether or not the state is triggered.
      setConditionStateAndTrigger("Sedentary", "sedCount:" + sedentaryCount, trigger);
   }

   @Override
   public ISynchronizer getSynchronizer() {
      return simpleSynchronizer;
   }

   @Override
   public Set<BufferedCharacteristic<? extends AbstractAttribute, ? extends AbstractData>> necessaryAttributes() {
      return getUnmodifiableSet(LanterenCharacteristics.BODY_POSITION_BUFFERED);
   }

   @Override
   public void putData(AbstractData data) {
      // calculate runs only when the synchronizer returns a model within the 60 second span, so
      // only those samples change the count.
      IAlgorithmModel model = getSynchronizer().putAttributeAndSynchronize(data, Duration.standardSeconds(60));
      if (null != model) {
         calculate(model);
      }
   }
}

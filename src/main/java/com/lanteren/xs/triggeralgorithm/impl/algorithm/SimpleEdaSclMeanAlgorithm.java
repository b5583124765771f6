/*
 * Triggers when the mean skin conductance level changes from the previous sample by more than a
 * set percentage of that previous value. putData passes each sample through a synchronizer, and
 * calculate compares the new mean with the one stored on the last call, then stores the new mean
 * for the next call.
 */
package com.lanteren.xs.triggeralgorithm.impl.algorithm;

import com.lanteren.movisensgattlib.LanterenCharacteristics;
import com.lanteren.movisensgattlib.attributes.EdaSclMeanData;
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

import java.util.List;
import java.util.Set;

import org.joda.time.Duration;

/**
 * This Algorithm triggers if two consecutive EDA SCL means differ more than defined.
 */
@GenerateMatlabAdapter
public class SimpleEdaSclMeanAlgorithm extends AbstractAlgorithm {

   private static final int STANDARD_EDA_THRESHOLD_PERCENTAGE = 80;
   /**
    * NaN marks that no earlier mean exists, so the first sample can never trigger.
    */
   private double oldMean = Double.NaN;
   private final SimpleSynchronizer simpleSynchronizer;

   /**
    * After the second occurrence of an EDA Mean this defines the percentage the amplitude of the two mean values have to differ.
    */
   @StudyParameter()
   private int edaThresholdPercentage = STANDARD_EDA_THRESHOLD_PERCENTAGE;

   public SimpleEdaSclMeanAlgorithm(MutableValueInterface mutableValueInterface) {
      super(mutableValueInterface);
      simpleSynchronizer = new SimpleSynchronizer(necessaryAttributes());
   }

   @Override
   public void calculate(IAlgorithmModel synchronizedData) {
      boolean triggered = false;
      List<EdaSclMeanData> edaDataList = synchronizedData.getValuesForCharacteristic(LanterenCharacteristics.EDA_SCL_MEAN_BUFFERED);
      EdaSclMeanData edaSclMeanData = edaDataList.get(0);
      double meanValue = edaSclMeanData.getEdaSclMean();

      // The first sample skips the comparison and reports false.
      if (!Double.isNaN(oldMean)) {
         // For example, an old mean of 10 with 80 percent gives a needed change of 8. A new mean
         // of 19 differs by 9 and triggers, while 18 differs by exactly 8 and does not.
         double needChange = oldMean * (((double) edaThresholdPercentage) / 100d);
         double diff = Math.abs(meanValue - oldMean);
         if (needChange < diff) {
            triggered = true;
         }
      }
      setConditionStateAndTrigger("EDA", "scl mean:" + meanValue, triggered);
      // Stored after reporting, so every sample is compared with the one just before it, not with
      // a fixed baseline.
      oldMean = meanValue;
   }

   @Override
   public ISynchronizer getSynchronizer() {
      return simpleSynchronizer;
   }

   @Override
   public Set<BufferedCharacteristic<? extends AbstractAttribute, ? extends AbstractData>> necessaryAttributes() {
      return getUnmodifiableSet(LanterenCharacteristics.EDA_SCL_MEAN_BUFFERED);
   }

   @Override
   public void putData(AbstractData data) {
      // Only samples that produce a model within the 60 second span reach calculate and update
      // oldMean.
      IAlgorithmModel model = getSynchronizer().putAttributeAndSynchronize(data, Duration.standardSeconds(60));
      if (model != null) {
         calculate(model);
      }
   }

}

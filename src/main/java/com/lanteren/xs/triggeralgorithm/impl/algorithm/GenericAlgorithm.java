/*
 * Evaluates one configurable threshold rule on a single sensor characteristic and reports whether
 * the rule holds each time a new sample is processed. Data enters through putData, passes the
 * synchronizer, reaches calculate, and evaluateAbstractData then extracts one number from the
 * sample. evaluateLogicalOperator stores that number in a time-keyed window and combines one or
 * two comparator checks. evaluateWindow applies the temporal rule over the window, and the result
 * goes to setConditionStateAndTrigger. The characteristic and the package-private configuration
 * fields must be set before init, because init reads them once to build the synchronizer,
 * comparators, operators and window, and putData needs all of these.
 */
package com.lanteren.xs.triggeralgorithm.impl.algorithm;

import com.lanteren.movisensgattlib.attributes.BatteryLevelData;
import com.lanteren.movisensgattlib.attributes.BodyPositionData;
import com.lanteren.movisensgattlib.attributes.ChargingData;
import com.lanteren.movisensgattlib.attributes.EdaSclMeanData;
import com.lanteren.movisensgattlib.attributes.HrMeanData;
import com.lanteren.movisensgattlib.attributes.HrvIsValidData;
import com.lanteren.movisensgattlib.attributes.InclinationData;
import com.lanteren.movisensgattlib.attributes.LightData;
import com.lanteren.movisensgattlib.attributes.MetData;
import com.lanteren.movisensgattlib.attributes.MetLevelData;
import com.lanteren.movisensgattlib.attributes.MovementAccelerationData;
import com.lanteren.movisensgattlib.attributes.RmssdData;
import com.lanteren.movisensgattlib.attributes.SensorTemperatureData;
import com.lanteren.movisensgattlib.attributes.SkinTemperatureData;
import com.lanteren.movisensgattlib.attributes.StepsData;
import com.lanteren.movisensgattlib.helper.AbstractData;
import com.lanteren.movisensgattlib.helper.BufferedCharacteristic;
import com.lanteren.smartgattlib.helper.AbstractAttribute;
import com.lanteren.xs.triggeralgorithm.impl.synchronizer.SimpleSynchronizer;
import com.lanteren.xs.triggeralgorithm.spec.algorithm.AbstractAlgorithm;
import com.lanteren.xs.triggeralgorithm.spec.algorithm.ConditionReceiver;
import com.lanteren.xs.triggeralgorithm.spec.algorithm.MutableValueInterface;
import com.lanteren.xs.triggeralgorithm.spec.model.IAlgorithmModel;
import com.lanteren.xs.triggeralgorithm.spec.synchronizer.ISynchronizer;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import org.joda.time.Duration;

public class GenericAlgorithm extends AbstractAlgorithm {

   private SimpleSynchronizer simpleSynchronizer;
   /**
    * When true, calculate drops any sample whose arrival time is more than 120 seconds after its
    * sample time.
    */
   boolean ignoreOldValues;

   private BufferedCharacteristic<? extends AbstractAttribute, ? extends AbstractData> characteristic;
   /**
    * The four configuration strings below are read only in init and turned into enums there, so
    * changing them afterwards has no effect until init runs again.
    */
   String logicalOperatorString = "equal";
   String temporalOperatorString = "at least";
   String thresholdTypeString = "absolute";
   String calculationTypeString = "sum";
   /**
    * Lower or single threshold; for range operators this is the lower bound and secondCompareValue
    * the upper one. In percentage mode it is a percent of the previous sample.
    */
   double firstCompareValue = 0d;
   double secondCompareValue = 0d;
   /**
    * Number of samples the window holds; init raises values below 1 to 1 and adds one extra slot
    * in percentage mode.
    */
   Integer temporalValue = 1;
   /**
    * If true, and the temporal operator is inWindow, the window is emptied whenever a condition
    * receiver registers.
    */
   Boolean resetWindowOnActivation = false;
   private LogicalOperator logicalOperator;
   private TemporalOperator temporalOperator;
   private ThresholdType thresholdType;
   private CalculationType calculationType;
   private LogicalOperatorExecutor firstComparator;
   private LogicalOperatorExecutor secondComparator;
   /**
    * Sample values keyed by sample time; shared by evaluateLogicalOperator, evaluateWindow and
    * LogicalOperatorExecutor.
    */
   private WindowLinkedMap<Long, Double> window;


   public GenericAlgorithm(MutableValueInterface mutableValueInterface) {
      super(mutableValueInterface);
   }

   /**
    * Maps each supported data type to the single number the rule compares: booleans become 1 or 0,
    * body position becomes its numeric code, and inclination uses only X. A type not listed here
    * is ignored, so the window and the condition state stay unchanged.
    */
   private void evaluateAbstractData(AbstractData abstractData) {
      if (abstractData instanceof MovementAccelerationData) {
         evaluateLogicalOperator(abstractData.getSampleTime(), ((MovementAccelerationData) abstractData).getMovementAcceleration());
         return;
      }
      if (abstractData instanceof StepsData) {
         evaluateLogicalOperator(abstractData.getSampleTime(), ((StepsData) abstractData).getSteps());
         return;
      }
      if (abstractData instanceof LightData) {
         evaluateLogicalOperator(abstractData.getSampleTime(), ((LightData) abstractData).getClear());
         return;
      }
      if (abstractData instanceof SensorTemperatureData) {
         evaluateLogicalOperator(abstractData.getSampleTime(), ((SensorTemperatureData) abstractData).getTemperature());
         return;
      }
      if (abstractData instanceof EdaSclMeanData) {
         evaluateLogicalOperator(abstractData.getSampleTime(), ((EdaSclMeanData) abstractData).getEdaSclMean());
         return;
      }
      if (abstractData instanceof HrMeanData) {
         evaluateLogicalOperator(abstractData.getSampleTime(), ((HrMeanData) abstractData).getHrMean());
         return;
      }
      if (abstractData instanceof HrvIsValidData) {
         evaluateLogicalOperator(abstractData.getSampleTime(), ((HrvIsValidData) abstractData).getHrvIsValid() ? 1 : 0);
         return;
      }
      if (abstractData instanceof RmssdData) {
         evaluateLogicalOperator(abstractData.getSampleTime(), ((RmssdData) abstractData).getRmssd());
         return;
      }
      if (abstractData instanceof BatteryLevelData) {
         evaluateLogicalOperator(abstractData.getSampleTime(), ((BatteryLevelData) abstractData).getLevel());
         return;
      }
      if (abstractData instanceof ChargingData) {
         evaluateLogicalOperator(abstractData.getSampleTime(), ((ChargingData) abstractData).getCharging() ? 1 : 0);
         return;
      }
      if (abstractData instanceof BodyPositionData) {
         evaluateLogicalOperator(abstractData.getSampleTime(), ((BodyPositionData) abstractData).getBodyPosition().getValue());
         return;
      }
      if (abstractData instanceof InclinationData) {
         evaluateLogicalOperator(abstractData.getSampleTime(), ((InclinationData) abstractData).getX());
         return;
      }
      if (abstractData instanceof MetData) {
         evaluateLogicalOperator(abstractData.getSampleTime(), ((MetData) abstractData).getMet());
         return;
      }
      if (abstractData instanceof MetLevelData) {
         evaluateLogicalOperator(abstractData.getSampleTime(), ((MetLevelData) abstractData).getVigorous());
         return;
      }
      if (abstractData instanceof SkinTemperatureData) {
         evaluateLogicalOperator(abstractData.getSampleTime(), ((SkinTemperatureData) abstractData).getTemperature());
      }
   }

   private void evaluateLogicalOperator(Long sampleTime, Number value) {
      boolean conditionState;
      // A sample with a sample time already in the window replaces the old value instead of adding
      // an entry.
      window.put(sampleTime, value.doubleValue());

      // insideRange keeps the lower bound inclusive and the upper bound exclusive. For example,
      // with bounds 60 and 100, the value 60 passes and 100 fails. outsideRange counts both bounds
      // as outside, so 100 or 60 passes.
      switch (logicalOperator) {
         case insideRange:
            conditionState = evaluateWindow(LogicalOperator.greaterOrEqual, firstComparator) & evaluateWindow(LogicalOperator.less, secondComparator);
            break;
         case outsideRange:
            conditionState = evaluateWindow(LogicalOperator.greaterOrEqual, secondComparator) | evaluateWindow(LogicalOperator.lessOrEqual, firstComparator);
            break;
         default:
            conditionState = evaluateWindow(logicalOperator, firstComparator);
            break;
      }
      // The condition state is reported for every evaluated sample, whether it is true or false.
      setConditionStateAndTrigger("Generic Trigger triggerd: " + logicalOperator.name(), value.toString(), conditionState);
   }

   private boolean evaluateWindow(LogicalOperator logicalOperator, LogicalOperatorExecutor logicalOperatorExecutor) {
      boolean firstBool = false;
      boolean secondBool = true;

      switch (temporalOperator) {
         case atLeast:
            // atLeast judges the rule only on a full window, and in percentage mode one extra
            // sample is needed as the base for the first change. For example, with temporalValue 3
            // and values 120, 130 and 90 under "greater 100", the AND over all three is false.
            int size = thresholdType != ThresholdType.absolute ? temporalValue + 1 : temporalValue;
            if (size == window.values().size()) {
               for (Long key : window.keySet()) {
                  // In percentage mode the oldest key has no earlier value, so its check would
                  // always be false. It is skipped so that it cannot force the AND to false.
                  if (!(window.firstKey().equals(key) && thresholdType == ThresholdType.percentage)) {
                     secondBool = logicalOperatorExecutor.execute(logicalOperator, key) & secondBool;
                  }
               }
               return secondBool;
            }
            return false;
         case atLeastOnce:
            // atLeastOnce needs no full window: it is true as soon as any checked sample passes.
            for (Long key : window.keySet()) {
               if (!(window.firstKey().equals(key) && thresholdType == ThresholdType.percentage)) {
                  firstBool = logicalOperatorExecutor.execute(logicalOperator, key) | firstBool;
               }
            }
            return firstBool;
         case inWindow:
            Double value = WindowCalculator.INSTANCE.calculateValueFromWindow(window, calculationType);
            // SUM is judged on a partly filled window, while the other aggregates wait until the
            // window holds windowSize entries. A null aggregate always yields false.
            if ((calculationType == CalculationType.SUM || window.isWindowFilled()) && value != null) {
               // The aggregate is compared with no previous value, which matters in percentage
               // mode because execute then returns false.
               return logicalOperatorExecutor.execute(logicalOperator, value, null);
            } else {
               return false;
            }
         default:
            return false;
      }
   }

   @Override
   public void calculate(IAlgorithmModel synchronizedData) {
      List<? extends AbstractData> values = synchronizedData.getValuesForCharacteristic(characteristic);
      // Only the first value that the synchronized model returns for the configured characteristic
      // is evaluated.
      AbstractData data = values.get(0);
      if (ignoreOldValues && ((data.getArivalTime() - data.getSampleTime()) > TimeUnit.SECONDS.toMillis(120))) {
         return;
      }
      evaluateAbstractData(data);

   }

   @Override
   public ISynchronizer getSynchronizer() {
      return simpleSynchronizer;
   }

   @Override
   public void init() {
      simpleSynchronizer = new SimpleSynchronizer(necessaryAttributes());
      firstComparator = new LogicalOperatorExecutor(Double.valueOf(firstCompareValue));
      secondComparator = new LogicalOperatorExecutor(Double.valueOf(secondCompareValue));
      logicalOperator = LogicalOperator.getEnumByString(logicalOperatorString);
      temporalOperator = TemporalOperator.getEnumByString(temporalOperatorString);
      thresholdType = ThresholdType.getEnumByString(thresholdTypeString);
      calculationType = CalculationType.getEnumByString(calculationTypeString);
      int size = temporalValue > 0 ? temporalValue : 1;
      int thresholdTypePercentageUpdate = thresholdType != ThresholdType.percentage ? 0 : 1;
      // For example, temporalValue 5 in percentage mode gives a window of 6 entries, so there are
      // five changes, each measured against the sample before it.
      window = new WindowLinkedMap<Long, Double>(size + thresholdTypePercentageUpdate);
   }

   @Override
   public Set<BufferedCharacteristic<? extends AbstractAttribute, ? extends AbstractData>> necessaryAttributes() {
      // With no characteristic set, the synchronizer is built for an empty set of attributes.
      if (characteristic != null) {
         return getUnmodifiableSet(characteristic);
      }
      return Collections.emptySet();
   }

   @Override
   public void putData(AbstractData data) {
      // The synchronizer returns a model only once it can produce synchronized data for the
      // required characteristic within 60 seconds; otherwise nothing is calculated.
      IAlgorithmModel model = getSynchronizer().putAttributeAndSynchronize(data, Duration.standardSeconds(60));
      if (model != null) {
         calculate(model);
      }
   }

   @Override
   public boolean registerConditionReceiver(ConditionReceiver conditionReceiver) {
      // Clearing the window restarts inWindow accumulation, for example a sum, from zero when a
      // new receiver registers.
      if (resetWindowOnActivation && this.temporalOperator == TemporalOperator.inWindow) {
         window.clear();
      }
      return super.registerConditionReceiver(conditionReceiver);
   }

   public void setCharacteristic(BufferedCharacteristic<? extends AbstractAttribute, ? extends AbstractData> characteristic) {
      this.characteristic = characteristic;
   }

   /**
    * An inner class, so it reads the enclosing window and thresholdType, and each instance carries
    * one threshold value.
    */
   private class LogicalOperatorExecutor {

      private Double comparatorValue;

      /**
       * Compares the value stored at key, using the value at the next lower sample time as the
       * base for percentage change. The oldest key has no such base.
       */
      private boolean execute(LogicalOperator operator, Long key) {

         Double value = window.get(key);
         Map.Entry<Long, Double> lowerEntry = window.lowerEntry(key);
         return execute(operator, value, lowerEntry != null ? lowerEntry.getValue() : null);

      }

      private LogicalOperatorExecutor(Double comparatorValue) {
         this.comparatorValue = comparatorValue;
      }

      private boolean execute(LogicalOperator operator, Double value, Double connectedValue) {

         Double comparatorValue = this.comparatorValue;
         // In percentage mode both sides are rewritten: the value becomes the absolute change from
         // the previous sample, and the threshold becomes that percentage of the previous value.
         // For example, previous 80, current 100 and threshold 20 give a change of 20 against a
         // limit of 16, so "greater" is true.
         if (thresholdType == ThresholdType.percentage) {
            if (connectedValue == null) {
               return false;
            }
            value = Math.abs(value - connectedValue);
            comparatorValue = this.comparatorValue / 100 * connectedValue;
         }

         switch (operator) {
            case equal:
               // Double.equals requires an exact match, so values that differ only by rounding
               // count as unequal.
               return comparatorValue.equals(value);
            case unequal:
               return !comparatorValue.equals(value);
            case less:
               // The threshold sits on the left of compareTo, so each result is inverted. A
               // positive result means the threshold is larger, so the value is less.
               return comparatorValue.compareTo(value) > 0;
            case greater:
               return comparatorValue.compareTo(value) < 0;
            case lessOrEqual:
               return comparatorValue.compareTo(value) >= 0;
            case greaterOrEqual:
               return comparatorValue.compareTo(value) <= 0;
            default:
               return false;
         }
      }
   }

   enum LogicalOperator {
      equal, unequal, lessOrEqual, greaterOrEqual, less, greater, insideRange, outsideRange;

      /**
       * Maps the display strings of the configuration to constants; any other string throws
       * IllegalArgumentException.
       */
      static LogicalOperator getEnumByString(String stringRepresentation) {
         switch (stringRepresentation) {
            case "greater or equal":
               return greaterOrEqual;
            case "outside range":
               return outsideRange;
            case "less or equal":
               return lessOrEqual;
            case "unequal":
               return unequal;
            case "less":
               return less;
            case "equal":
               return equal;
            case "greater":
               return greater;
            case "inside range":
               return insideRange;
            default:
               throw new IllegalArgumentException();
         }
      }
   }

   enum TemporalOperator {
      atLeast, atLeastOnce, inWindow;

      /**
       * The configuration string "at least in window" selects inWindow, and "at least once in"
       * selects atLeastOnce.
       */
      static TemporalOperator getEnumByString(String stringRepresentation) {
         switch (stringRepresentation) {
            case "at least":
               return atLeast;
            case "at least in window":
               return inWindow;
            case "at least once in":
               return atLeastOnce;
            default:
               throw new IllegalArgumentException();
         }
      }
   }

   enum ThresholdType {
      absolute, percentage;

      static ThresholdType getEnumByString(String stringRepresentation) {
         switch (stringRepresentation) {
            case "absolute":
               return absolute;
            // Only "percentage change" selects percentage mode.
            case "percentage change":
               return percentage;
            default:
               throw new IllegalArgumentException();
         }
      }
   }

   enum CalculationType {
      SUM, MEAN, MEDIAN, MIN, MAX;

      static CalculationType getEnumByString(String stringRepresentation) {
         switch (stringRepresentation) {
            case "sum":
               return SUM;
            case "mean":
               return MEAN;
            case "median":
               return MEDIAN;
            case "min":
               return MIN;
            case "max":
               return MAX;
            default:
               throw new IllegalArgumentException();
         }
      }
   }

   /**
    * Sorted map that drops its smallest key once it holds more than windowSize entries.
    */
   class WindowLinkedMap<K, T> extends TreeMap<K, T> {
      /**
       * Maximum number of entries kept; put removes the oldest one when this is exceeded.
       */
      private final int windowSize;

      /**
       * True once the map holds at least windowSize entries; inWindow uses it to wait before
       * judging non-SUM aggregates.
       */
      public boolean isWindowFilled() {
         return (values().size() >= windowSize);
      }

      @Override
      public T put(K key, T value) {
         T put = super.put(key, value);
         if (values().size() > windowSize)
            remove(firstKey());
         return put;
      }

      private WindowLinkedMap(int windowSize) {
         this.windowSize = windowSize;
      }
   }
}

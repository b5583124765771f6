/*
 * Collects, for one calculation, the values of a fixed set of buffered characteristics, each keyed
 * by its sample time, and reports when every characteristic holds as many values as a given time
 * window implies. The constructor sets which characteristics are allowed, and the add and lookup
 * methods throw IllegalArgumentException for any other. Each add also records that
 * characteristic's period length, which modelIsComplete divides into the window length to get the
 * expected count. getValuesForCharacteristic hands back a new list ordered by sample time, while
 * getHashMapForCharacteristic exposes the stored map itself.
 */
package com.lanteren.xs.triggeralgorithm.impl.model;

import com.lanteren.movisensgattlib.helper.AbstractData;
import com.lanteren.movisensgattlib.helper.BufferedCharacteristic;
import com.lanteren.smartgattlib.helper.AbstractAttribute;
import com.lanteren.xs.triggeralgorithm.spec.model.IAlgorithmModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.joda.time.Duration;

public class AlgorithmModel implements IAlgorithmModel {

	// maps each characteristic to its values keyed by sample time
	private final HashMap<BufferedCharacteristic<?, ?>, HashMap<Long, AbstractData>> modelMap;
	/**
	 * Holds the last seen period length for each characteristic. It has no entry until the first
	 * value for that characteristic arrives.
	 */
	private final HashMap<BufferedCharacteristic<?, ?>, Integer> periodLengths;

	public AlgorithmModel(
			Set<BufferedCharacteristic<? extends AbstractAttribute, ? extends AbstractData>> necessaryTypes) {
		periodLengths = new HashMap<BufferedCharacteristic<?, ?>, Integer>();
		modelMap = new HashMap<BufferedCharacteristic<?, ?>, HashMap<Long, AbstractData>>();
		for (BufferedCharacteristic<? extends AbstractAttribute, ? extends AbstractData> bc : necessaryTypes) {
			HashMap<Long, AbstractData> timeMap = new HashMap<>();
			modelMap.put(bc, timeMap);
		}
	}

	@Override
	public void addAllData(HashMap<Long, AbstractData> dataList) {
		// The map keys are ignored and each value's own sample time is used. If one value has an
		// unknown characteristic, the exception is thrown partway, so the values added before it
		// stay.
		for (Long sampleTime : dataList.keySet()) {
			addData(dataList.get(sampleTime));
		}
	}

	@Override
	public void addData(AbstractData attribute) {
		Long sampleTime = attribute.getSampleTime();
		if (this.modelMap.containsKey(attribute.getCharacteristic())) {
			// This is overwritten on every add, so the most recently added value decides the
			// expected fill level.
			periodLengths.put(attribute.getCharacteristic(), attribute.getPeriodlength());
			HashMap<Long, AbstractData> timeMap = this.modelMap.get(attribute.getCharacteristic());
			// A second value with the same sample time replaces the first, so the size of this map
			// counts distinct sample times.
			timeMap.put(sampleTime, attribute);
		} else {
			throw new IllegalArgumentException("Characteristic not available!");
		}
	}

	@Override
	public List<AbstractData> getAllValues() {
		// The order is that of HashMap iteration, both across characteristics and within them.
		List<AbstractData> allValues = new ArrayList<>();
		Collection<HashMap<Long, AbstractData>> values = modelMap.values();
		for (HashMap<Long, AbstractData> abstractData : values) {
			allValues.addAll(abstractData.values());
		}
		return allValues;
	}

	@Override
	public HashMap<Long, AbstractData> getHashMapForCharacteristic(BufferedCharacteristic<?, ?> bc) {
		if (this.modelMap.containsKey(bc)) {
			// This returns the stored map and not a copy, so changes to it change the model.
			return this.modelMap.get(bc);
		} else {
			throw new IllegalArgumentException("Characteristic not available!");
		}
	}

	@Override
	public <T extends AbstractData> List<T> getValuesForCharacteristic(BufferedCharacteristic<?, T> bc) {
		if (this.modelMap.containsKey(bc)) {
			List<T> values = new ArrayList<>();
			@SuppressWarnings("unchecked")
			final Collection<T> unsortedValues = (Collection<T>) this.modelMap.get(bc).values();
			for (T value : unsortedValues) {
				values.add(value);
			}
			// The sort is ascending by sample time. Equal times compare as 0, though within one
			// characteristic the times are already unique keys.
			Collections.sort(values, new Comparator<T>() {
				@Override
				public int compare(T lhs, T rhs) {
					if (lhs.getSampleTime() < rhs.getSampleTime()) {
						return -1;
					} else if (lhs.getSampleTime() > rhs.getSampleTime()) {
						return 1;
					}
					return 0;
				}
			});
			return values;
		} else {
			throw new IllegalArgumentException("Characteristic not available!");
		}
	}

	@Override
	public boolean modelIsComplete(Duration interpolationDuration) {
		boolean isComplete = true;
		for (BufferedCharacteristic<?, ?> type : this.modelMap.keySet()) {
			final Integer periodlength = this.periodLengths.get(type);
			if (periodlength != null) {
				// Example: a 60 s window with period length 1 expects 60 values, and with period
				// length 7 integer division gives 8. A period length of 0 throws
				// ArithmeticException.
				final int filllevel = (int) (interpolationDuration.getStandardSeconds() / (periodlength.intValue()));
				// It needs the exact count, so surplus values also make the model incomplete.
				final boolean periodComplete = this.modelMap.get(type).size() == filllevel;
				isComplete &= periodComplete;
			} else {
				// The model is incomplete as soon as any characteristic has no value yet. An empty
				// characteristic set yields true.
				return false;
			}
		}
		return isComplete;
	}

}

/*
 * Buffers incoming values per characteristic, keyed by sample time, for a synchronizer to assemble
 * from. The constructor fixes the characteristics. addAttribute keeps only the first value for
 * each time and reports whether it was stored, and deleteAllOlderValues prunes by time. The
 * accessors return the stored maps directly, so callers can change the buffer through them.
 */
package com.lanteren.xs.triggeralgorithm.impl.model;

import com.lanteren.movisensgattlib.helper.AbstractData;
import com.lanteren.movisensgattlib.helper.BufferedCharacteristic;
import com.lanteren.smartgattlib.helper.AbstractAttribute;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class SynchronizerModel {

	private HashMap<BufferedCharacteristic, HashMap<Long, AbstractData>> charValues;

	public SynchronizerModel(Set<BufferedCharacteristic<? extends AbstractAttribute, ? extends AbstractData>> set) {
		charValues = new HashMap<BufferedCharacteristic, HashMap<Long, AbstractData>>();
		for (BufferedCharacteristic<? extends AbstractAttribute, ? extends AbstractData> bc : set) {
			charValues.put(bc, new HashMap<Long, AbstractData>());
		}
	}

	/**
	 * @return true if no data with same sampleTime and characteristic has been
	 *         added
	 */
	public boolean addAttribute(AbstractData data) {
		final BufferedCharacteristic characteristic = data.getCharacteristic();
		if (!charValues.containsKey(characteristic)) {
			throw new IllegalArgumentException("Algorithm doesn't use this BufferedCharacteristic. "
					+ "Can't add BufferedCharacteristic \" + BufferedCharacteristic.getName() + \" to model.");
		}
		HashMap<Long, AbstractData> map = charValues.get(data.getCharacteristic());
		// The first value for a sample time wins, and a later duplicate is dropped with false.
		// AlgorithmModel.addData does the opposite and keeps the latest one.
		if (!map.containsKey(data.getSampleTime())) {
			map.put(data.getSampleTime(), data);
			return true;
		}
		return false;
	}

	/**
	 * Deletes all values whose sample time is older than the given time
	 * 
	 * @param time
	 */
	public void deleteAllOlderValues(long time) {
		for (BufferedCharacteristic characteristic : charValues.keySet()) {
			HashMap<Long, AbstractData> values = charValues.get(characteristic);
			// Removing through the iterator avoids ConcurrentModificationException. The comparison
			// is strictly less than, so a value exactly at the given time is kept.
			Iterator<Long> it = values.keySet().iterator();
			while (it.hasNext()) {
				Long next = it.next();
				if (next < time) {
					it.remove();
				}
			}
		}
	}

	public AbstractData get(BufferedCharacteristic characteristic, Long time) {
		// For a characteristic not given to the constructor, the outer lookup yields null and this
		// throws NullPointerException.
		return charValues.get(characteristic).get(time);
	}

	public HashMap<Long, AbstractData> getAll(BufferedCharacteristic characteristic) {
		// For an unconfigured characteristic this returns null rather than throwing.
		return charValues.get(characteristic);
	}

	public Collection<HashMap<Long, AbstractData>> getValues() {
		return charValues.values();
	}

	public void remove(BufferedCharacteristic characteristic, Long time) {
		// For an unconfigured characteristic this throws NullPointerException, and removing a
		// missing time does nothing.
		charValues.get(characteristic).remove(time);
	}
}

/*
 * Pairs an entry's name and sample rate with its channel names, data type, unit and an org.unisens
 * ValuesEntry; only the ValuesEntry can be replaced later.
 */
package com.lanteren.xs.android.sensors.logging;

import org.unisens.ValuesEntry;

public class UnisensValuesEntry extends UnisensEntry {

	private UnisensDataType dataType;
	/**
	 * getChannels hands out this same array, so a change made by a caller is seen by this entry
	 * too.
	 */
	private String[] channels;
	private String unit;
	private ValuesEntry valuesEntry;

	public UnisensValuesEntry(String name, String[] channels, UnisensDataType dataType, double sampleRate, ValuesEntry valuesEntry, String unit) {
		super(name, sampleRate);

		this.channels = channels;
		this.dataType = dataType;
		this.valuesEntry = valuesEntry;
		this.unit = unit;
	}

	public String[] getChannels() {
		return channels;
	}

	public UnisensDataType getDataType() {
		return dataType;
	}

	public String getUnit() {
		return unit;
	}

	public ValuesEntry getValuesEntry() {
		return valuesEntry;
	}

	public void setValuesEntry(ValuesEntry valuesEntry) {
		this.valuesEntry = valuesEntry;
	}

}

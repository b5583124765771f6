package com.lanteren.xs.android.sensors.logging;

/**
 * Pairs an entry name with the sample rate it was logged at; both are fixed at construction.
 */
public class UnisensEntry {
	
	private String entryName;
	private double sampleRate;
	
	
	public UnisensEntry(String name, double sampleRate){
		this.entryName = name;
		this.sampleRate = sampleRate;
	}
	
	/**
	 * Gets name of the entry f.e. the sensor name.
	 * @return
	 */
	public String getEntryName() {
		return entryName;
	}


	/**
	 * Gets sample rate.
	 * @return
	 */
	public double getSampleRate() {
		return sampleRate;
	}


}

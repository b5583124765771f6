/*
 * Extends the named, sampled entry with an org.unisens EventEntry handle, which the setter can
 * replace after construction without touching name or sample rate.
 */
package com.lanteren.xs.android.sensors.logging;

import org.unisens.EventEntry;

public class UnisensEventEntry extends UnisensEntry{
	
	private EventEntry eventEntry;
	
	public UnisensEventEntry(String name, double sampleRate, EventEntry eventEntry){
		super(name, sampleRate);

		this.eventEntry = eventEntry;
	}

	public EventEntry getEventEntry() {
		return eventEntry;
	}

	public void setEventEntry(EventEntry eventEntry) {
		this.eventEntry = eventEntry;
	}

}

/*
 * Carries one Android Location as an event; the getter returns the constructor's reference
 * unchanged.
 */
package com.lanteren.xs.android.stdlib.sampling.logconditions.context.events;

import android.location.Location;

public class LocationEvent {
	private Location mLocation;

	public LocationEvent(Location location) {
		mLocation = location;
	}

	public Location getLocation() {
		return mLocation;
	}
}

/*
 * Decides whether a stream of location fixes shows the device staying put. While moving, it keeps
 * a window of recent fixes and their centroid. Once every fix lies within radius plus accuracy of
 * the centroid for longer than duration, it turns static and then checks each new fix against that
 * fixed centroid alone. A fix outside it, or a call to setMoving, resets the detector to moving
 * with a one-fix window.
 */
package com.lanteren.xs.android.stdlib.sampling.logconditions.context;

import android.location.Location;

import java.util.ArrayList;
import java.util.List;

public class LocationStaticDetector {

	private Integer radius = 100;
	/**
	 * Duration is in seconds, compared against getTime differences divided by 1000; radius is in
	 * metres, as used with distanceTo.
	 */
	private Integer duration = 120;
	private List<Location> lastLocations = new ArrayList<Location>();
	private CentroidCalculator centroidCalculator = new CentroidCalculator();
	private Location centroid = null;
	private Boolean isStatic = false;
	private Long staticStartTime = 0l;

	public LocationStaticDetector() {
		super();
	}

	private boolean isMoving() {
		return !isStatic;
	}

	public Integer getDuration() {
		return duration;
	}

	public Location getLastStatic() {
		return centroid;
	}

	public Integer getRadius() {
		return radius;
	}

	public Boolean isStatic(Location loc) {
		float acc = 0;
		if (loc.hasAccuracy()) {
			acc = loc.getAccuracy();
		}
		// Fixes reported worse than 100 m are ignored and leave the state unchanged.
		if (acc > 100) {
			return isStatic;
		}

		// add location to all stack and hold the last n locations
		lastLocations.add(loc);
		centroidCalculator.add(loc);
		if (isMoving()) {
			List<Location> toRemove = new ArrayList<Location>();
			for (Location oldLoc : lastLocations) {
			    long oldTime = oldLoc.getTime();
			    long diff = (loc.getTime() - oldTime) / 1000;
				// Drops fixes more than duration seconds older than the new one while more than
				// three would remain, so at least three always stay. With five fixes, at most two
				// go.
				if (diff > duration && (lastLocations.size() - toRemove.size()) > 3) // remove
																						// all
																						// geopoints
																						// older
																						// then
																						// duration
					toRemove.add(oldLoc);
			}
			// Nothing pruned means the window is too short in time or too small in count to judge,
			// so the state is returned as is.
			if (toRemove.size() == 0)
				return isStatic;// nothing to do here, too few point to decide
								// and not older then duration yet.
			else {
				for (Location removing : toRemove) // remove old points from
													// center calc
					centroidCalculator.remove(removing);
				lastLocations.removeAll(toRemove);
			}
		}

		boolean inRadius = false;
		if (isMoving() || centroid == null) {// static reference point needs to
												// be calculated.
			centroid = centroidCalculator.getCentroid();

			inRadius = true;
			for (Location loc1 : lastLocations) {
				if (loc1.distanceTo(centroid) > radius + acc) {
					inRadius = false;
					break;
				}
			}
		} else { // if static no need to recalc center
			inRadius = !(loc.distanceTo(centroid) > radius + acc);
		}

		if (inRadius && isMoving()) {
			// The first in-radius check starts the clock. Static is declared only on a later fix
			// more than duration seconds after it, for example at 121 s with the default of 120.
			if (staticStartTime != 0l) {
				long diff = (loc.getTime() - staticStartTime) / 1000;
				if (staticStartTime != 0l && diff > duration)
					isStatic = true;
			} else
				staticStartTime = loc.getTime();
		} else if (!inRadius && isStatic) {
			setMoving(loc);
		}

		return isStatic;
	}

	public void setDuration(Integer duration) {
		this.duration = duration;
	}

	public void setMoving(Location loc) {
		lastLocations.clear();
		lastLocations.add(loc);
		centroidCalculator.clear();
		centroidCalculator.add(loc);
		centroid = null;
		isStatic = false;
		staticStartTime = 0l;
	}

	public void setRadius(Integer radius) {
		this.radius = radius;
	}

	public void setStatic(Location loc) {
		this.isStatic = true;
		this.centroid = loc;
		this.staticStartTime = loc.getTime();
	}
}

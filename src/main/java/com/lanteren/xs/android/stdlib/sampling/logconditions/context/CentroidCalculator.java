/*
 * Keeps running sums of latitude, longitude and timestamp over a set of locations. add and remove
 * adjust the sums, and getCentroid divides them by the current count to give the mean.
 */
package com.lanteren.xs.android.stdlib.sampling.logconditions.context;

import android.location.Location;

import java.util.ArrayList;

public class CentroidCalculator {

	/**
	 * Running sums, not means; index 0 is latitude and index 1 is longitude.
	 */
	double[] centroid = new double[] { 0.0d, 0.0d };
	Long time = 0l;

	ArrayList<Location> locations = new ArrayList<>();

	public void add(Location loc) {
		locations.add(loc);
		centroid[0] += loc.getLatitude();
		centroid[1] += loc.getLongitude();
		time += loc.getTime();
	}

	public void clear() {
		centroid[0] = 0;
		centroid[1] = 0;
		locations.clear();
		time = 0l;
	}

	public Location getCentroid() {
		if (locations.size() == 0)
			return null;

		Location loc = new Location("Centroid");
		loc.setLatitude(centroid[0] / locations.size());
		loc.setLongitude(centroid[1] / locations.size());
		// The timestamp mean uses long division, so times 1000 and 1001 average to 1000.
		loc.setTime(time / locations.size());
		return loc;
	}

	public void remove(Location loc) {
		locations.remove(loc);
		centroid[0] -= loc.getLatitude();
		centroid[1] -= loc.getLongitude();
		time -= loc.getTime();
	}

}

/*
 * Maps a speed to a distance filter between 30 and 1000.
 */
package com.lanteren.xs.android.stdlib.sampling.logconditions.context;

public class LocationUtils {

  public static float calculateDistanceFilter(float speed) {
    float distanceFilter;
    int speedRes = 5;
    if (speed <= 0) { // still
      return 30f;
    } else {
      // Floor and the two speedRes factors cancel, so a speed of 12.7 gives (12 + 0.5) / 5 = 2.5,
      // which becomes 75 below. Any speed under 5 clamps to 1, which becomes 30.
      distanceFilter = (float) ((Math.floor(speed) * speedRes / speedRes + 0.5) / ((float) speedRes));
      if (distanceFilter < 1) {
        distanceFilter = 1;
      }
    }
    distanceFilter *= 30;

    if (distanceFilter < 1000) {
      return distanceFilter;
    } else {
      return 1000;
    }
  }
}

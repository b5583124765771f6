/*
 * Holds one geofence's id, name, centre, radius, mode and stay duration, and converts the centre
 * into an Android Location.
 */
package com.lanteren.xs.android.stdlib.sampling.triggers

import android.location.Location

data class Geofence(
    val id: Int,
    val name: String,
    val latitude: Double,
    val longitude: Double,
    val radius: Int,
    val mode: GeofenceMode,
    val durationOfStay: Int,
) {
  // returns a location without altitude or time
  fun locationFromGeofence(): Location {
    // The provider name "geofence" labels the result; radius, mode and durationOfStay are not
    // carried into the Location.
    return Location("geofence").apply {
      latitude = this@Geofence.latitude
      longitude = this@Geofence.longitude
    }
  }
}

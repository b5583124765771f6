/*
 * Lists the three mode values a Geofence carries: enter, exit and stay.
 */
package com.lanteren.xs.android.stdlib.sampling.triggers

enum class GeofenceMode {
  enter,
  exit,
  stay;
}

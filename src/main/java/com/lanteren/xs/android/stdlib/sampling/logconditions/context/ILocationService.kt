/*
 * Declares how a location service starts and stops fused location updates, one geofence at a time
 * and a timeout alarm, and how it connects and disconnects.
 */
package com.lanteren.xs.android.stdlib.sampling.logconditions.context

import android.location.Location

/**
 * Location, geofence and timeout requests of the location service.
 */
interface ILocationService {
    fun requestLocationUpdate(priority: Int, interval: Long, fastestInterval: Long,
                              smallestDisplacement: Float)

    fun cancelLocationUpdate()

    fun requestGeofenceUpdate(requestID: String, location: Location, radius: Int,
                              geofenceTransition: Int, loiteringDelay: Int)
    fun cancelGeofenceUpdate()

    /**
     * LocationService reads highAccuracyTimeout as milliseconds and adds it to elapsed realtime.
     */
    fun requestTimeoutUpdate(highAccuracyTimeout: Int)


    fun cancelTimeoutUpdate()

    fun connect()
    fun disconnect()

}

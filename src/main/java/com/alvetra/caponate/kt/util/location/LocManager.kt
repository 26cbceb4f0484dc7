package com.alvetra.caponate.kt.util.location

import android.location.Location

object LocManager {
    private const val MIN_DISTANCE = 1
    private const val MIN_TIME = 1000 * 2
    private var currentLocation: Location? = null
    private var capoLocationListeners: MutableList<CapoLocationListener> = ArrayList()

    fun init() {}

    fun getCurrentLocation(refresh: Boolean): Location? {
        return currentLocation
    }

    fun addCapoLocationListener(capoLocationListener: CapoLocationListener) {
        // Add, remove and contains all lock on the list itself.
        synchronized(capoLocationListeners) {
            capoLocationListeners.add(
                capoLocationListener
            )
        }
        // The location is copied once so the null check and the callback see the same value. The
        // callback runs outside the lock, and a new listener gets the last known location right
        // away.
        val location = currentLocation
        if (location != null) capoLocationListener.locationChanged(location)
    }

    fun removeCapoLocationListener(capoLocationListener: CapoLocationListener) {
        synchronized(capoLocationListeners) {
            capoLocationListeners.remove(
                capoLocationListener
            )
        }
    }

    fun containsCapoLocationListener(capoLocationListener: CapoLocationListener): Boolean {
        synchronized(capoLocationListeners) {
            return capoLocationListeners.contains(
                capoLocationListener
            )
        }
    }

    fun forceLocationChanged() {}

    fun stop() {}

}

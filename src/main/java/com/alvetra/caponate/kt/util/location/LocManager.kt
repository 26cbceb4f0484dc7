/*
 * Keeps the latest device location and passes it to registered CapoLocationListener objects. init
 * registers one platform listener with each enabled provider and seeds currentLocation from the
 * newest last known fix. Each platform update replaces currentLocation and calls
 * forceLocationChanged, which notifies a copy of the listener list. The list is guarded by
 * synchronizing on itself, while currentLocation and locationManager are plain fields. stop only
 * unregisters updates; init must run again to resume them.
 */
package com.alvetra.caponate.kt.util.location

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import com.alvetra.caponate.kt.CaponateApplication

object LocManager {
    /**
     * Metres moved before a new update is delivered.
     */
    private const val MIN_DISTANCE = 1
    /**
     * Milliseconds between updates, here 2 seconds.
     */
    private const val MIN_TIME = 1000 * 2
    private val PROVIDERS = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
    private var currentLocation: Location? = null
    private var capoLocationListeners: MutableList<CapoLocationListener> = ArrayList()
    private var locationManager: LocationManager? = null

    /**
     * The same instance is passed to requestLocationUpdates and removeUpdates, so stop can
     * unregister it.
     */
    private val platformListener = LocationListener { location ->
        currentLocation = location
        forceLocationChanged()
    }

    // Without the location permission nothing is asked for and no location arrives.
    fun init() {
        val ctx = CaponateApplication.getInstance().applicationContext
        // Returning here leaves locationManager null, so later refreshes find no fix.
        if (ctx.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) return
        val manager = ctx.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        locationManager = manager
        for (provider in PROVIDERS) {
            // Disabled providers are skipped and not checked again until init runs again.
            if (manager.isProviderEnabled(provider)) {
                manager.requestLocationUpdates(provider, MIN_TIME.toLong(), MIN_DISTANCE.toFloat(), platformListener)
            }
        }
        getCurrentLocation(true)
    }

    fun getCurrentLocation(refresh: Boolean): Location? {
        if (refresh) {
            val manager = locationManager
            // Takes the newest fix by time across providers; if none exists, the previous
            // currentLocation is kept.
            PROVIDERS.mapNotNull { manager?.getLastKnownLocation(it) }.maxByOrNull { it.time }?.let {
                currentLocation = it
            }
        }
        return currentLocation
    }
    fun addCapoLocationListener(capoLocationListener: CapoLocationListener) {
        synchronized(capoLocationListeners) {
            capoLocationListeners.add(
                capoLocationListener
            )
        }
        val location = currentLocation
        // A new listener gets the known location at once, called outside the lock.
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

    fun forceLocationChanged() {
        val location = currentLocation ?: return
        // Copying under the lock lets listeners add or remove themselves while being notified, and
        // keeps their calls outside the lock.
        val listeners = synchronized(capoLocationListeners) { capoLocationListeners.toList() }
        listeners.forEach { it.locationChanged(location) }
    }

    fun stop() {
        locationManager?.removeUpdates(platformListener)
        // currentLocation and the registered listeners survive stop.
        locationManager = null
    }

}

/*
 * Checks that LocManager forwards location fixes to registered CapoLocationListener callbacks.
 * Robolectric's shadow LocationManager injects the fixes, and idling the main looper delivers
 * them. Each test registers the listener, grants or denies fine location, then calls init. The
 * listener is removed at the end because LocManager is reached statically and outlives the test.
 */
package com.alvetra.caponate.kt

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import androidx.test.core.app.ApplicationProvider
import com.alvetra.caponate.kt.util.location.CapoLocationListener
import com.alvetra.caponate.kt.util.location.LocManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class LocManagerTest {
    private val app = ApplicationProvider.getApplicationContext<CaponateApplication>()
    private val locationManager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private val received = ArrayList<Location>()
    private val listener = object : CapoLocationListener {
        override fun locationChanged(location: Location) {
            received.add(location)
        }
    }

    /**
     * A GPS fix at the given latitude, stamped with the current time.
     */
    private fun fix(latitude: Double) = Location(LocationManager.GPS_PROVIDER).apply {
        this.latitude = latitude
        longitude = -8.4
        time = System.currentTimeMillis()
    }

    @Test
    fun fixesReachListenersUntilStopped() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        LocManager.addCapoLocationListener(listener)
        LocManager.init()
        shadowOf(locationManager).simulateLocation(fix(43.3))
        // Runs the callbacks queued on the main looper so the fix reaches the listener.
        ShadowLooper.idleMainLooper()
        assertEquals(listOf(43.3), received.map { it.latitude })
        assertEquals(43.3, LocManager.getCurrentLocation(false)!!.latitude, 0.0)

        LocManager.stop()
        shadowOf(locationManager).simulateLocation(fix(44.0))
        ShadowLooper.idleMainLooper()
        // After stop the 44.0 fix is not delivered, so only the earlier fix remains.
        assertEquals(1, received.size)
        LocManager.removeCapoLocationListener(listener)
    }

    @Test
    fun withoutPermissionNoLocationArrives() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        LocManager.addCapoLocationListener(listener)
        LocManager.init()
        shadowOf(locationManager).simulateLocation(fix(45.0))
        ShadowLooper.idleMainLooper()
        // Only checks that this fix is absent, not that the list is empty.
        assertTrue(received.none { it.latitude == 45.0 })
        LocManager.removeCapoLocationListener(listener)
    }
}

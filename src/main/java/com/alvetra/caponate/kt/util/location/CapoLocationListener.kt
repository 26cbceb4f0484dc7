/*
 * Callback interface through which location updates reach interested code.
 */
package com.alvetra.caponate.kt.util.location

import android.location.Location

interface CapoLocationListener {
    fun locationChanged(location: Location)
}

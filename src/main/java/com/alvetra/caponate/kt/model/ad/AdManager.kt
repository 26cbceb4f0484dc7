package com.alvetra.caponate.kt.model.ad

/**
 * Stand-in for the ad service: it keeps whether the config allows ads and shows none (no ad SDK).
 */
object AdManager {
    var adsEnabled = false
        private set

    fun setHasAds(hasAds: Boolean) {
        adsEnabled = hasAds
    }
}

package com.alvetra.caponate.kt.model.ad

/**
 * Stand-in for the ad service: it keeps whether the config allows ads and shows none (no ad SDK).
 */
object AdManager {
    var adsEnabled = false
        private set

    enum class AdFormat(val value: Int) {
        BANNER(0), INTERSTITIAL(1), VIDEO(2);
    }

    fun setHasAds(hasAds: Boolean) {
        adsEnabled = hasAds
    }
}

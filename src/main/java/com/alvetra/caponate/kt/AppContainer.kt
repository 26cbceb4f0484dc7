package com.alvetra.caponate.kt

object AppContainer {
    /**
     * Prefix that turns an asset file name into a URL that coil loads.
     */
    const val ASSETS_FILE_PATH = "file:///android_asset/"
}

package com.alvetra.caponate.kt.util.externaltrigger

/**
 * Something outside the app, such as a beacon, that the definition names.
 */
open class ExternalTrigger(val name: String?)

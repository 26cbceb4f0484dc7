/*
 * Publishes the process's Application through a companion field set in onCreate; reading it
 * earlier throws, because the field is lateinit.
 */
package com.alvetra.caponate.kt

import android.app.Application

class CaponateApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    companion object {
        @get:JvmName("instance")
        lateinit var instance: CaponateApplication
            private set

        fun getInstance(): CaponateApplication = instance
    }
}

/*
 * Keeps small typed settings in one preferences DataStore, keyed by plain strings. Each public
 * pair wraps a key type around the generic read and store, so a key must be read with the type it
 * was written with.
 */
package com.alvetra.caponate.kt.util

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.first

/**
 * The delegate gives one DataStore per process for this name; opening a second DataStore on the
 * same file fails at runtime.
 */
private val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "caponate")

object DataStoreUtil {
    // Takes one snapshot of the current preferences and returns default when the key is absent.
    private suspend fun <T> read(ctx: Context, key: Preferences.Key<T>, default: T): T =
        ctx.dataStore.data.first()[key] ?: default

    private suspend fun <T> store(ctx: Context, key: Preferences.Key<T>, value: T) {
        // edit applies the change atomically and suspends until it is written.
        ctx.dataStore.edit { it[key] = value }
    }

    suspend fun readString(ctx: Context, key: String, default: String) = read(ctx, stringPreferencesKey(key), default)

    suspend fun storeString(ctx: Context, key: String, value: String) = store(ctx, stringPreferencesKey(key), value)

    suspend fun readBoolean(ctx: Context, key: String, default: Boolean) = read(ctx, booleanPreferencesKey(key), default)

    suspend fun storeBoolean(ctx: Context, key: String, value: Boolean) = store(ctx, booleanPreferencesKey(key), value)

    suspend fun readInt(ctx: Context, key: String, default: Int) = read(ctx, intPreferencesKey(key), default)

    suspend fun storeInt(ctx: Context, key: String, value: Int) = store(ctx, intPreferencesKey(key), value)

    suspend fun readLong(ctx: Context, key: String, default: Long) = read(ctx, longPreferencesKey(key), default)

    suspend fun storeLong(ctx: Context, key: String, value: Long) = store(ctx, longPreferencesKey(key), value)

    // The collection becomes a set, so a duplicate entry is stored once.
    suspend fun storeStringSet(ctx: Context, key: String, value: Collection<String>) =
        store(ctx, stringSetPreferencesKey(key), value.toSet())
}

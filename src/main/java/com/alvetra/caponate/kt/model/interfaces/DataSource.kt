/*
 * Describes a record source walked with a current-record position: the move methods shift it, the
 * field getters read the record under it, and the write methods name a record explicitly.
 */
package com.alvetra.caponate.kt.model.interfaces

import com.google.android.gms.maps.model.LatLng
import com.alvetra.caponate.kt.model.resource.CollectionResource

import java.util.HashMap

interface DataSource {
    val count: Int
    fun moveToNext():Boolean
    fun moveToNextCyclic():Boolean
    fun moveToPrevious(): Boolean
    fun moveToPreviousCyclic(): Boolean
    fun getIntForField(fieldName: String): Int
    fun getFloatForField(fieldName: String): Float
    fun getStringForField(fieldName: String): String
    fun getGoogleLatLngForField(fieldName: String): LatLng?
    val idForActualRecord: Int
    /**
     * CollectionResource matches actualRecord against the record id column, not a cursor position,
     * and keeps its current record after the write.
     */
    fun addIntForField(actualRecord: Int, fieldName: String, sum: Int)
    fun setIntForField(actualRecord: Int, fieldName: String, value: Int)
    fun goToStart()
    fun goToId(nextId: Int)
    fun getSumForField(fieldName: String): Float
    fun getFieldsTypes():HashMap<String,CollectionResource.FieldType>
}

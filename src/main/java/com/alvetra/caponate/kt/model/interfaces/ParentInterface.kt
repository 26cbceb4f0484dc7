package com.alvetra.caponate.kt.model.interfaces

import com.alvetra.caponate.kt.model.section.Section

/**
 * What an element asks of the section or container that holds it.
 */
interface ParentInterface {
    fun getDataSource(): DataSource?
    fun getParentSection(): Section?
}

package com.alvetra.caponate.kt.model

import android.app.Activity
import android.content.Context
import com.alvetra.caponate.kt.manager.ActionManager
import com.alvetra.caponate.kt.manager.BarManager
import com.alvetra.caponate.kt.manager.ConfigManager
import com.alvetra.caponate.kt.manager.ExternalTriggerManager
import com.alvetra.caponate.kt.manager.FirebaseManager
import com.alvetra.caponate.kt.manager.ResourceManager
import com.alvetra.caponate.kt.manager.SectionManager
import com.alvetra.caponate.kt.model.shading.ShadingManager
import com.alvetra.caponate.kt.util.DataStoreUtil
import java.lang.ref.WeakReference

/**
 * The generated app: its definition is read once per process from one asset stream.
 */
object App {
    const val DEFINITION_ASSET = "app.def"

    private var appId = 0
    var activity: WeakReference<Activity>? = null

    fun getAppId(): Int = appId

    fun isLoaded(): Boolean = SectionManager.sections.isNotEmpty()

    /**
     * Layout: the app id int, then each part in the order its decoder finds what it looks up:
     * config URL, shadings, resources, command bar, bars, external triggers, Firebase, sections.
     */
    suspend fun load(ctx: Context, binaryReader: BinaryReader = BinaryReader(DEFINITION_ASSET)) {
        appId = binaryReader.readInt()
        ConfigManager.decode(ctx, binaryReader)
        ShadingManager.decode(binaryReader)
        ResourceManager.decode(binaryReader)
        ActionManager.decode(binaryReader)
        BarManager.decode(binaryReader)
        ExternalTriggerManager.decode(binaryReader)
        FirebaseManager.decode(binaryReader)
        SectionManager.decode(binaryReader)
        binaryReader.close()
    }

    fun getSectionIdByName(name: String): Int? = SectionManager.sections.firstOrNull { it.name == name }?.sectionID

    suspend fun setDisabled(ctx: Context, disabled: Boolean) = DataStoreUtil.storeBoolean(ctx, "disabled", disabled)

    suspend fun isDisabled(ctx: Context) = DataStoreUtil.readBoolean(ctx, "disabled", false)

    suspend fun setDisabledMessage(ctx: Context, message: String) = DataStoreUtil.storeString(ctx, "disabledMessage", message)

    suspend fun getDisabledMessage(ctx: Context) = DataStoreUtil.readString(ctx, "disabledMessage", "")

    /**
     * The last BACK: the activity finishes and the sections go, so that a next start loads the
     * definition again.
     */
    fun clean() {
        activity?.get()?.finish()
        SectionManager.sections.clear()
        SectionManager.sectionStack.clear()
        SectionManager.currentSection = null
    }
}

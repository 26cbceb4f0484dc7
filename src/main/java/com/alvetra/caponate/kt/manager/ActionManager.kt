/*
 * Reads the command-bar settings and label strings from the app's binary stream, turns action
 * names into Action.Type values, and carries out actions at run time. handleAction is the single
 * entry point. SECTION opens a section through SectionManager, BACK pops the section stack, and
 * FUNCTION asks FunctionScript for a list of action types and feeds each one back into
 * handleAction. All state lives in this singleton, so labels read by decode are shared by every
 * later getLabel call.
 */
package com.alvetra.caponate.kt.manager

import android.util.Log
import com.caponate.functionscript.FunctionScript
import com.caponate.functionscript.WrongFunctionException
import com.alvetra.caponate.kt.model.App
import com.alvetra.caponate.kt.model.BinaryReader
import com.alvetra.caponate.kt.model.action.Action
import com.alvetra.caponate.kt.model.resource.FontResource
import com.alvetra.caponate.kt.model.shading.Shading
import com.alvetra.caponate.kt.model.shading.ShadingManager

object ActionManager {
    private var overloadCancel: Byte = 0
    private var commandBarShading: Shading? = null
    private var shadingSelected: Shading? = null
    private var font: FontResource? = null
    private var colorFont: Shading? = null
    private var overload: String? = null
    private var pendingAction: Action? = null
    private val labels = ArrayList<String>()
    private val actionMap = HashMap<String, Action.Type>()

    /**
     * Keys are lower-case and matched exactly, so "Section" is not found. The map is filled once,
     * when the object is first used.
     */
    init {
        actionMap["section"] = Action.Type.SECTION
        actionMap["select"] = Action.Type.SELECT
        actionMap["call"] = Action.Type.CALL
        actionMap["back"] = Action.Type.BACK
        actionMap["end"] = Action.Type.END
        actionMap["browser"] = Action.Type.BROWSER
        actionMap["submit"] = Action.Type.SUBMIT
        actionMap["noop"] = Action.Type.NOOP
        actionMap["update"] = Action.Type.UPDATE
        actionMap["sms"] = Action.Type.SMS
        actionMap["mylocation"] = Action.Type.MYLOCATION
        actionMap["view"] = Action.Type.VIEW
        actionMap["set"] = Action.Type.SET
        actionMap["buy"] = Action.Type.BUY
        actionMap["unbuy"] = Action.Type.UNBUY
        actionMap["checkout"] = Action.Type.CHECKOUT
        actionMap["filter"] = Action.Type.FILTER
        actionMap["tts"] = Action.Type.TTS
        actionMap["interstitial"] = Action.Type.INTERSTITIAL
        actionMap["next"] = Action.Type.NEXT
        actionMap["previous"] = Action.Type.PREVIUS
        actionMap["share"] = Action.Type.SHARE
        actionMap["player"] = Action.Type.PLAYER
        actionMap["route"] = Action.Type.ROUTE
        actionMap["request"] = Action.Type.REQUEST
        actionMap["play"] = Action.Type.PLAY
        actionMap["stop"] = Action.Type.STOP
        actionMap["videoad"] = Action.Type.VIDEOAD
        actionMap["track"] = Action.Type.TRACK
        actionMap["privacy"] = Action.Type.PRIVACY
        actionMap["enabletrigger"] = Action.Type.ENABLETRIGGER
        actionMap["disabletrigger"] = Action.Type.DISABLETRIGGER
        actionMap["notification"] = Action.Type.NOTIFICATION
        actionMap["toast"] = Action.Type.TOAST
        actionMap["camera"] = Action.Type.CAMERA
        actionMap["gallery"] = Action.Type.GALLERY
        actionMap["file"] = Action.Type.FILE
        actionMap["download"] = Action.Type.DOWNLOAD
        actionMap["purchase"] = Action.Type.PURCHASE
        actionMap["function"] = Action.Type.FUNCTION
        actionMap["permission"] = Action.Type.PERMISSION
    }
    /**
     * Empties the name table, and init does not run again, so afterwards getActionByString returns
     * NOOP for every name.
     */
    fun clean() {
        actionMap.clear()
    }
    fun decode(binaryReader: BinaryReader) {

        // The count is a signed byte, so only a count of 1 to 127 makes the block present. A zero
        // or negative count means none of the fields below are read.
        val nLabels: Byte = binaryReader.readByte()
        if (nLabels > 0) {
            // The three style indices come before the labels and must be read in this order, since
            // the reader is sequential. The font index is resolved against ResourceManager's list
            // as it stands at this moment, and an index outside that list gives null.
            commandBarShading = ShadingManager.getShading(binaryReader.readByte())
            colorFont = ShadingManager.getShading(binaryReader.readByte())
            font = ResourceManager.getFontResource(binaryReader.readByte())
            // Labels are appended in read order, so getLabel(0) returns the first one read.
            for (i in 0 until nLabels) {
                labels.add(binaryReader.readString())
            }
            overload = binaryReader.readString()
            // The cancel flag and the selected shading are read from the stream only when
            // readString returned non-null for overload.
            if (overload != null) {
                overloadCancel = binaryReader.readByte()
                shadingSelected = ShadingManager.getShading(binaryReader.readByte())
            }
        }
    }

    /**
     * A null or unmapped name falls back to NOOP; for example, "close" gives NOOP.
     */
    fun getActionByString(s: String?): Action.Type {
        return actionMap[s] ?: Action.Type.NOOP
    }

    fun getLabel(b: Byte): String {
        // The byte is used as a list index with no bounds check, so a negative index, or one at or
        // past the number of labels, throws IndexOutOfBoundsException.
        return labels[b.toInt()]
    }

    fun handleAction(action: Action) {
        Log.d("XXXX", "Action: ${action.type}")
        // Only SECTION, BACK and FUNCTION have an effect here; every other type is logged and then
        // ignored.
        when(action.type) {
            Action.Type.SECTION -> section(action.parameter)
            Action.Type.BACK -> SectionManager.back()
            Action.Type.FUNCTION -> handleFunctionScriptFunctions(action.parameter)
            else -> {}
        }
    }

    // The parameter is either a numeric section id or a section name
    private fun section(s: String?) {
        // "12" parses to id 12. "home" is not a number, so App.getSectionIdByName("home") is asked
        // instead. A null parameter gives no id.
        val sectionID = s?.let { it.toIntOrNull() ?: App.getSectionIdByName(it) }
        // With no id, nothing opens and the section stack is left as it was.
        sectionID?.let {
            SectionManager.openSection(it)
        }
    }

    private fun handleFunctionScriptFunctions(s: String?) {
        try {
            val res = FunctionScript.getFunction(s)
            // Each returned type is dispatched with a null parameter, so a SECTION produced this
            // way reaches section(null) and opens nothing.
            for(r in res) {
                handleAction(Action(r, null))
            }
        } catch (e: WrongFunctionException) {
            e.printStackTrace()
        }
    }
}

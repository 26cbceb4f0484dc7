/*
 * Describes one action as a type and an optional parameter, built either from the binary app
 * definition or from a FunctionScript call.
 */
package com.alvetra.caponate.kt.model.action

import com.alvetra.caponate.kt.manager.ActionManager
import com.alvetra.caponate.kt.model.BinaryReader
import com.alvetra.caponate.kt.model.interfaces.DataSource
import com.alvetra.caponate.kt.util.Util

class Action {
    enum class Type {
        SECTION, SELECT, CALL, BACK, END, BROWSER, SUBMIT, NOOP, UPDATE, SMS, MYLOCATION, VIEW, SET, BUY,
        UNBUY, CHECKOUT, FILTER, TTS, INTERSTITIAL, NEXT, PREVIUS, SHARE, PLAYER, ROUTE, REQUEST, PLAY, STOP,
        VIDEOAD, TRACK, PRIVACY, ENABLETRIGGER, DISABLETRIGGER, NOTIFICATION, TOAST, CAMERA, GALLERY, FILE,
        DOWNLOAD, PURCHASE, FUNCTION, PERMISSION
    }

    val type: Type
    val parameter: String?

    /**
     * Layout: the action word, then its parameter.
     */
    constructor(binaryReader: BinaryReader) {
        // The word is mapped to a Type by ActionManager, and a parameter string is always read
        // after it, even for actions that ignore it.
        type = ActionManager.getActionByString(binaryReader.readString())
        parameter = binaryReader.readString()
    }

    /**
     * One FunctionScript call: entry 0 is the action word, entry 1 (if any) its parameter.
     */
    constructor(function: Array<String>, dataSource: DataSource?) {
        type = ActionManager.getActionByString(function[0])
        // A call without a parameter leaves it null; otherwise the parameter is adapted and then
        // has its fields and variables filled from the data source.
        parameter = function.getOrNull(1)?.let {
            Util.replaceFieldsAndVariables(dataSource, Util.adaptFunctionScriptParameter(it), false, false, false, null)
        }
    }
}

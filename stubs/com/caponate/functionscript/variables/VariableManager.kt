// Stand-in for the function-script library's variables, which no registry serves: it answers the
// system variables that scripts read ({lang}); any other name is unset and reads as "".
package com.caponate.functionscript.variables

import java.util.Locale

object VariableManager {

    fun getString(name: String): String = when (name) {
        "lang" -> Locale.getDefault().language
        else -> ""
    }
}

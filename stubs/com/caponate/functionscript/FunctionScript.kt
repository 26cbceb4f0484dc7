// Stand-in for the function-script library, which no registry serves: it parses a script such as
// section("Menu");back() into one string array per call, the function name first, then each
// argument as written (quotes kept).
package com.caponate.functionscript

object FunctionScript {

    @Throws(WrongFunctionException::class)
    fun getFunction(script: String?): List<Array<String>> {
        if (script.isNullOrBlank()) throw WrongFunctionException("Empty script")
        val calls = ArrayList<Array<String>>()
        var i = 0
        while (i < script.length) {
            val open = script.indexOf('(', i)
            if (open < 0) throw WrongFunctionException("Missing '(' in: $script")
            val name = script.substring(i, open).trim()
            if (!name.matches(Regex("[A-Za-z_][A-Za-z0-9_]*"))) throw WrongFunctionException("Bad function name: '$name'")
            val call = arrayListOf(name)
            val arg = StringBuilder()
            var quote: Char? = null
            i = open + 1
            while (true) {
                if (i >= script.length) throw WrongFunctionException("Unclosed call in: $script")
                val c = script[i++]
                when {
                    quote != null -> { arg.append(c); if (c == quote) quote = null }
                    c == '"' || c == '\'' -> { arg.append(c); quote = c }
                    c == ',' || c == ')' -> {
                        val a = arg.trim().toString()
                        if (a.isEmpty() && (c == ',' || call.size > 1)) throw WrongFunctionException("Empty argument in: $script")
                        if (a.isNotEmpty()) call.add(a)
                        arg.clear()
                        if (c == ')') break
                    }
                    c == '(' -> throw WrongFunctionException("Nested '(' in: $script")
                    else -> arg.append(c)
                }
            }
            calls.add(call.toTypedArray())
            while (i < script.length && script[i].isWhitespace()) i++
            if (i < script.length) {
                if (script[i] != ';') throw WrongFunctionException("Expected ';' at $i in: $script")
                i++
                while (i < script.length && script[i].isWhitespace()) i++
            }
        }
        return calls
    }
}

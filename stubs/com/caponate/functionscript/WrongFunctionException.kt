// Stand-in for the function-script library, which no registry serves: thrown for a script that
// does not parse.
package com.caponate.functionscript

class WrongFunctionException(message: String) : Exception(message)

// Stand-in for the mediation host's logger (com.almevia.msp.util), which no registry here serves.
package com.almevia.msp.util

object Logger {
    fun info(message: String) = println(message)

    fun error(vararg message: String) = System.err.println(message.joinToString(" "))
}

package io.privonor.logger

import android.util.Log

/** The SDK's own diagnostics: where they go ([logger], none when null) and under which tag. */
class LogConfig(val logger: Logger?, val logTag: String = "Privonor")

/** Writes to the Android log. */
class Logger {
    fun error(message: String) = LogMessage(Log.ERROR, message)
    fun warn(message: String) = LogMessage(Log.WARN, message)
}

class LogMessage(private val priority: Int, private val message: String) {
    private var tag = "Privonor"
    private var error: Throwable? = null

    fun withTag(tag: String) = apply { this.tag = tag }
    fun withError(error: Throwable) = apply { this.error = error }

    fun log() {
        val trace = error?.let { "\n" + Log.getStackTraceString(it) }.orEmpty()
        Log.println(priority, tag, message + trace)
    }
}

/*
 * Wraps android.util.Log. Each object writes under its own name as the tag, so AppLogger, AppLog
 * and CrashLogger lines can be told apart in logcat.
 */
package logging

import android.util.Log

/** Log lines of the widgets' list factories. */
object AppLogger {
    fun log(message: String) {
        Log.d("AppLogger", message)
    }
}

object AppLog {
    fun debug(message: String) {
        Log.d("AppLog", message)
    }

    fun error(message: String) {
        Log.e("AppLog", message)
    }
}

/** Failures that are caught and kept going. */
object CrashLogger {
    fun log(message: String) {
        Log.e("CrashLogger", message)
    }
}

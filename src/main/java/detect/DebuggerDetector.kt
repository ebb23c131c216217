/*
 * Reports whether the process is being debugged from three signals: the debuggable manifest flag,
 * the runtime's debugger-connection check and the TracerPid field of /proc/self/status. The proc
 * file is read only when both in-memory checks are false.
 */
package detect

import timber.log.Timber
import kotlinx.coroutines.Dispatchers
import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.Debug
import java.io.BufferedReader
import java.io.FileInputStream
import java.io.InputStreamReader
import kotlinx.coroutines.withContext

class DebuggerDetector(private val appContext: Context) {
    // A non-zero TracerPid in /proc/self/status means another process is tracing this one.
    private suspend fun checkTracerPid(): Boolean {
        return withContext(Dispatchers.IO) {
            var reader: BufferedReader? = null
            try {
                reader = BufferedReader(
                    InputStreamReader(FileInputStream("/proc/self/status")),
                    1000,
                )
                // Lines that do not match return true so reading continues; at end of file
                // readLine gives null, which ends the loop with no match.
                while (reader.readLine()?.let { line ->
                        if (line.length > TRACER_PID.length &&
                            line.substring(0, TRACER_PID.length).equals(TRACER_PID, ignoreCase = true)
                        ) {
                            // Skips the name plus one separator character, so "TracerPid:\t1234"
                            // yields 1234 and returns true, while a value of 0 returns false.
                            val tracerPid = Integer.decode(
                                line.substring(TRACER_PID.length + 1)
                                    .trim { it <= ' ' },
                            )
                            return@withContext tracerPid > 0
                        }
                        true
                    } == true
                );
            } catch (ex: Exception) {
                Timber.e(ex)
            } finally {
                reader?.close()
            }
            return@withContext false
        }
    }

    private fun isDebuggable(): Boolean {
        // Infix and binds tighter than !=, so the mask is applied before the comparison.
        return appContext.applicationContext.applicationInfo.flags and
                ApplicationInfo.FLAG_DEBUGGABLE != 0
    }

    private fun isDebuggerConnected(): Boolean {
        return Debug.isDebuggerConnected()
    }

    suspend fun isDebuggerAttached(): Boolean {
        // A debuggable build counts as attached even when no debugger is present.
        if (!isDebuggable() && !isDebuggerConnected()) {
            return checkTracerPid()
        }
        return true
    }

    companion object {
        private val TRACER_PID = "TracerPid"
    }
}

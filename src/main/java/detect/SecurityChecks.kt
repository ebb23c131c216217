/*
 * Combines five detectors into one answer. RootDetector and EmulatorDetector read Build fields and
 * the file system; the other detectors are used only through their boolean calls.
 */
package detect

import android.content.Context
import android.os.Build
import java.io.File

/** True when any of the device checks fails. */
class SecurityChecks(
    private val debugger: DebuggerDetector,
    private val root: RootDetector,
    private val emulator: EmulatorDetector,
    private val hook: HookDetector,
    private val proxy: ProxyDetector,
) {
    /**
     * The || chain stops at the first detector that reports true, so later checks are skipped.
     */
    suspend fun isDeviceCompromised(): Boolean =
        debugger.isDebuggerAttached() || root.isRooted() || emulator.isEmulator() || hook.isHooked() || proxy.isProxyDetected()
}

/**
 * A null Build.TAGS counts as not test-keys, leaving the su paths to decide.
 */
class RootDetector {
    /**
     * Only these exact paths are checked; an su binary elsewhere is not found.
     */
    private val suPaths = listOf(
        "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk", "/data/local/xbin/su", "/data/local/bin/su",
    )

    /** A test-keys build or an su binary in the usual places. */
    fun isRooted(): Boolean =
        Build.TAGS?.contains("test-keys") == true || suPaths.any { File(it).exists() }
}

class EmulatorDetector(private val context: Context) {
    /** The build values that the stock emulator images report. */
    fun isEmulator(): Boolean =
        Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator") ||
            Build.MODEL.contains("Android SDK built for") || Build.HARDWARE in setOf("goldfish", "ranchu") ||
            Build.PRODUCT.startsWith("sdk_gphone")
}

/*
 * Looks for signs of instrumentation: an Xposed bridge that can be loaded and asked for its
 * version, mount entries containing any of three path fragments, and known Frida files under
 * /data/local/tmp. Each check catches and logs its own exceptions and answers false when one is
 * thrown. The public suspend entry point ORs the checks in that order and stops at the first true.
 */
package detect

import timber.log.Timber
import android.content.Context
import dalvik.system.DexClassLoader
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader

class HookDetector(private val appContext: Context) {

    private fun hasFridaFiles(): Boolean {

        try {
            // Only existence is tested, trying the 64-bit agent, then the 32-bit agent, then the
            // server binary.
            val fridaAgentLibrary64 = File("/data/local/tmp/re.frida.server/frida-agent-64.so")
            if (fridaAgentLibrary64.exists()) return true
            val fridaAgentLibrary32 = File("/data/local/tmp/re.frida.server/frida-agent-32.so")
            if (fridaAgentLibrary32.exists()) return true
            val fridaServer = File("/data/local/tmp/frida-server")
            if (fridaServer.exists()) return true
        } catch (ex: Exception) {
            Timber.e(ex)
        }
        return false
    }

    private fun hasSuspiciousMounts(): Boolean {

        try {
            val suspiciousMounts = arrayOf(
                SUSPICIOUS_MOUNT_PATH_1,
                SUSPICIOUS_MOUNT_PATH_2,
                SUSPICIOUS_MOUNT_PATH_3,
            )
            val mountsFile = File("/proc/self/mounts")
            val mountsStream = FileInputStream(mountsFile)
            val reader = BufferedReader(InputStreamReader(mountsStream))
            // Acts as a found flag: once it is non-zero, the lambda returns false on the next
            // line, which ends the loop early.
            var containsSuspiciousMount = 0
            while (reader.readLine()?.let { line ->
                    if (containsSuspiciousMount == 0) {
                        for (suspiciousMount in suspiciousMounts) {
                            // This is a substring match, so a fragment anywhere in the mount line
                            // counts.
                            if (line.contains(suspiciousMount)) {
                                containsSuspiciousMount++
                                break
                            }
                        }
                        return@let true
                    }
                    return@let false
                } == true
            );
            reader.close()
            mountsStream.close()
            return containsSuspiciousMount > 0
        } catch (ex: Exception) {
            Timber.e(ex)
        }
        return false
    }

    private fun hasXposedBridge(context: Context): Boolean {
        try {
            val xposedJar = File("/system/framework/XposedBridge.jar")
            if (xposedJar.exists()) {
                // The private dex directory is the optimized-output directory for DexClassLoader.
                // Because the system class loader is the parent, the app's own class loader is not
                // in the delegation chain.
                val dexDir = context.getDir("dex", Context.MODE_PRIVATE)
                val classLoader = DexClassLoader(
                    xposedJar.path, dexDir.path, null, ClassLoader.getSystemClassLoader(),
                )
                val xposedBridge = classLoader.loadClass("de.robv.android.xposed.XposedBridge")
                val getXposedVersion = xposedBridge.getDeclaredMethod("getXposedVersion")
                if (!getXposedVersion.isAccessible) {
                    getXposedVersion.isAccessible = true
                }
                // The method is invoked as a static method. A missing jar class or method throws,
                // which is logged and yields false.
                return getXposedVersion.invoke(null) != null
            }
        } catch (ex: Exception) {
            Timber.e(ex)
        }
        return false
    }

    private suspend fun checkHooks(): Boolean {
        // Because || short-circuits, the mount file and the Frida paths are read only when the
        // earlier checks are false.
        return hasXposedBridge(appContext) || hasSuspiciousMounts() || hasFridaFiles()
    }

    suspend fun isHooked(): Boolean {
        return checkHooks()
    }

    companion object {
        private val SUSPICIOUS_MOUNT_PATH_1 = "magisk"
        private val SUSPICIOUS_MOUNT_PATH_2 = "core/mirror"
        private val SUSPICIOUS_MOUNT_PATH_3 = "core/img"
    }
}

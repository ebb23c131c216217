package react.log;

import android.util.Log;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.util.RCTLog;

import com.facebook.common.logging.FLog;

/**
 * Sends log messages from native code to logcat and, when a React instance
 * is active, to the JS console.
 */
public abstract class ReactLog {
    public static void info(String message) {
        FLog.i("ReactNative", message);
    }

    /**
     * ERROR maps to "error" and INFO joins WARN as "warn". Any other priority, ASSERT included,
     * maps to "none".
     */
    private static String levelName(int priority) {
        switch (priority) {
            case Log.ERROR:      return "error";
            case Log.INFO:
            case Log.WARN:       return "warn";
            case Log.VERBOSE:
            case Log.DEBUG:      return "log";
            default:             return "none";
        }
    }

    private static void logToJs(ReactContext context, String message,
                                int priority) {
        // Only WARN and above reach JS. A null context, no active React instance or a null message
        // means logcat only.
        if ((priority >= Log.WARN) && (context != null) &&
                context.hasActiveReactInstance() && (message != null)) {
            context.getJSModule(RCTLog.class).
                    logIfNoNativeHook(levelName(priority), message);
        }
    }

    /**
     * Logs the given message to Android's logcat (at Warning level) and,
     * if possible, to react (JS).
     */
    public static void log(ReactContext context, String message) {
        // The JS copy is attempted first; the logcat write happens either way.
        logToJs(context, message, Log.WARN);
        FLog.w("ReactNative", message);
    }
}

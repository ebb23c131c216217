/*
 * Static logging front end: every helper passes into log(level, category, format, args). That
 * method drops everything while logging is disabled and formats the message, prefixing the
 * category name. It writes the line to logcat under TAG and, once the application context exists,
 * appends a timestamped entry to a FileLogger created on first need. Most named helpers only fix a
 * level, and the Throwable helpers log the stack trace as text at error level.
 */
package app.overlay;

import android.util.Log;

import java.io.File;

/**
 * The SDK's log. Off until enabled (debug mode 1739 or App Info); then each line goes to logcat
 * and, through FileLogger, to the log file that power mode can send.
 */
public abstract class Logger {
    public static final String TAG = "OverlaySDK";

    public enum LogCategory {NETWORK, SWT, SEGMENTATION, FIND_ELEMENT}

    /**
     * Volatile, so enable on one thread is seen by logging threads without locking. Nothing here
     * turns it off again.
     */
    public static volatile boolean enabled = false;
    private static FileLogger fileLogger;

    public static void enable() {
        enabled = true;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * Returns the enabled flag, boxed, as the config.
     */
    public static Object getLoggingConfig() {
        return enabled;
    }

    /**
     * Creates the file logger if needed, even while logging is off.
     */
    public static File getLogFile() {
        return fileLogger().exportLog();
    }

    /**
     * Synchronized, so concurrent first calls share one FileLogger.
     */
    private static synchronized FileLogger fileLogger() {
        if (fileLogger == null) {
            fileLogger = new FileLogger();
        }
        return fileLogger;
    }

    public static void log(int level, LogCategory category, String format, Object... args) {
        if (!enabled || format == null) {
            return;
        }
        // Without args the format is used verbatim, so a lone message containing % is not parsed.
        // With args, String.format throws when the format does not match them.
        String message = args == null || args.length == 0 ? format : String.format(format, args);
        if (category != null) {
            // Category NETWORK with "sent 3" gives "NETWORK: sent 3".
            message = category.name() + ": " + message;
        }
        Log.println(level, TAG, message);
        // Logcat gets the line even before the context exists, and only the file entry waits for
        // the context.
        if (AppContext.getApplicationInstance() != null) {
            fileLogger().addEntry(new LogEntry(level, message, System.currentTimeMillis()));
        }
    }

    public static void log(String message, String tag, int level) {
        // Passes tag and message as arguments so neither is read as a format, giving "tag:
        // message".
        log(level, null, "%s: %s", tag, message);
    }

    public static void log(String format, Object... args) {
        log(Log.DEBUG, null, format, args);
    }

    public static void log(LogCategory category, String format, Object... args) {
        log(Log.DEBUG, category, format, args);
    }

    public static void i(String format, Object... args) {
        log(Log.INFO, null, format, args);
    }

    public static void e(String format, Object... args) {
        log(Log.ERROR, null, format, args);
    }

    public static void o(String format, Object... args) {
        log(Log.WARN, null, format, args);
    }

    public static void h(LogCategory category, String format, Object... args) {
        log(Log.ERROR, category, format, args);
    }

    public static void info(String format, Object... args) {
        log(Log.INFO, null, format, args);
    }

    public static void info(LogCategory category, String format, Object... args) {
        log(Log.INFO, category, format, args);
    }

    public static void debug(String format, Object... args) {
        log(Log.DEBUG, null, format, args);
    }

    public static void debug(LogCategory category, String format, Object... args) {
        log(Log.DEBUG, category, format, args);
    }

    public static void warn(String format, Object... args) {
        log(Log.WARN, null, format, args);
    }

    public static void warn(LogCategory category, String format, Object... args) {
        log(Log.WARN, category, format, args);
    }

    public static void error(String format, Object... args) {
        log(Log.ERROR, null, format, args);
    }

    public static void error(LogCategory category, String format, Object... args) {
        log(Log.ERROR, category, format, args);
    }

    public static void logError(LogCategory category, String format, Object... args) {
        log(Log.ERROR, category, format, args);
    }

    public static void trace(String format, Object... args) {
        log(Log.VERBOSE, null, format, args);
    }

    public static void verbose(LogCategory category, String format, Object... args) {
        log(Log.VERBOSE, category, format, args);
    }

    public static void logMessage(String message) {
        // Goes through "%s" so percent signs in the message print as they are.
        log(Log.DEBUG, null, "%s", message);
    }

    public static void logDetails(String message) {
        log(Log.VERBOSE, null, "%s", message);
    }

    public static void exception(Throwable t) {
        log(Log.ERROR, null, "%s", Log.getStackTraceString(t));
    }

    public static void logException(Throwable t) {
        exception(t);
    }

    public static void logThrowable(Throwable t) {
        exception(t);
    }

    public static void fatal(Throwable t) {
        exception(t);
    }
}

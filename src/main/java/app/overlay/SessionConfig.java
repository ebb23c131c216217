/*
 * Process-wide static settings: app id and version, debug and enabled switches, a session timeout
 * in seconds, an analytics listener and a tracking flag. getEncodedCredentials lazily builds and
 * caches a Base64 form of "appId;appVersion". setCredentials and reset clear that cache, so the
 * next call rebuilds it from the current values.
 */
package app.overlay;

import android.util.Base64;

public abstract class SessionConfig
{
    /**
     * "-1" is the placeholder until setCredentials supplies a real id and version.
     */
    public static String appId = "-1";
    public static String appVersion = "-1";
    public static String encodedCredentials;
    public static boolean debugMode = false;
    public static boolean enabled = true;
    /**
     * 30 * 60 = 1800 seconds, i.e. thirty minutes.
     */
    public static long timeoutSeconds = 30 * 60;
    public static AppContext.AdViewListener analyticsListener;
    public static boolean trackingEnabled = false;

    // Synchronized with setCredentials and reset: a key built from the old id on a network thread
    // is otherwise cached after they clear it, and every later request carries the wrong key.
    public static synchronized String getEncodedCredentials()
    {
        if (encodedCredentials == null)
        {
            try
            {
                // For example, id "a" and version "1" encode the bytes of "a;1". NO_WRAP keeps the
                // result on one line with no line breaks.
                encodedCredentials = Base64.encodeToString((SessionConfig.getAppId() + ";" + SessionConfig.getAppVersion()).getBytes("UTF-8"), Base64.NO_WRAP);
            }
            catch (Exception e)
            {
                // On failure the cache stays null, so this call returns null and the next call
                // tries again.
                Logger.error(e.getMessage());
            }
        }

        return encodedCredentials;
    }

    public static void setTimeout(long timeout)
    {
        timeoutSeconds = timeout;
    }

    public static void setAnalyticsListener(AppContext.AdViewListener listener)
    {
        analyticsListener = listener;
    }

    public static synchronized void setCredentials(String id, String version)
    {
        appId = id;
        appVersion = version;
        encodedCredentials = null;
    }

    public static void setDebugMode(boolean enable)
    {
        debugMode = enable;
    }

    public static String getAppId()
    {
        return appId;
    }

    public static void setTrackingEnabled(boolean enabled)
    {
        trackingEnabled = enabled;
    }

    public static String getAppVersion()
    {
        return appVersion;
    }

    public static void setEnabled(boolean enable)
    {
        enabled = enable;
    }

    public static boolean isDebugMode()
    {
        return debugMode;
    }

    public static boolean isEnabled()
    {
        return enabled;
    }

    public static long getTimeout()
    {
        return timeoutSeconds;
    }

    public static AdDialog getLegacyConfig()
    {
       // Always returns null.
       return null;
    }

    public static AppContext.AdViewListener getAnalyticsListener()
    {
        return analyticsListener;
    }

    public static boolean isTrackingEnabled()
    {
        return trackingEnabled;
    }

    // restores the default settings; tracking is left unchanged
    public static synchronized void reset()
    {
        appId = "-1";
        appVersion = "-1";
        encodedCredentials = null;
        debugMode = false;
        enabled = true;
        timeoutSeconds = 30 * 60;
        analyticsListener = null;
    }
}

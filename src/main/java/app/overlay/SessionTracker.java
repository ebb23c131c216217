/*
 * Tracks app sessions as the app moves between background and foreground. The constructor starts a
 * session at once. setAppInBackground(true) pauses the session and records the time.
 * setAppInBackground(false) measures the time away and then resumes, resets the session in place,
 * or restarts the SDK, depending on two thresholds. Start, pause, resume and stop notify the
 * weakly held SessionListener and set sessionActive in a finally block, so both still happen when
 * a tracker call fails.
 */
package app.overlay;

import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import app.prefs.AnalyticsManager;

public class SessionTracker {

    public RuleBasedGoalTracker goalTracker;

    /**
     * Weak, so the tracker does not keep the listener alive; notifications are skipped once it has
     * been collected.
     */
    public WeakReference<SessionListener> listenerRef;

    public long restartThresholdSeconds;

    public long refetchThresholdSeconds;

    public boolean sessionActive;

    /**
     * Wall-clock time of the last pause, -1 until pauseSession first runs; resetSession also
     * stores it as the last session end.
     */
    public long pauseTimeMillis = -1;

    public SessionTracker(SessionListener sessionListener, long refetchThresholdSeconds, long restartThresholdSeconds, RuleBasedGoalTracker goalTracker) {

        listenerRef = new WeakReference<SessionListener>(sessionListener);

        this.refetchThresholdSeconds = refetchThresholdSeconds;

        this.restartThresholdSeconds = restartThresholdSeconds;

        sessionActive = true;

        this.goalTracker = goalTracker;

        startSession();
    }

    /**
     * Increment session_counter on cache local promo
     */
    public final void incrementSessionCounter() {

        try {

            // we create new session - so lets increment the session counter
            String sessionValue = LanguageMapStore.getInstance().getUserValue("session_counter");
            // The stored counter is parsed and incremented, so "4" becomes "5"; with nothing
            // stored, PromoManager's promo key is used instead. A non-numeric value throws, is
            // logged, and leaves both stores unchanged.
            String newSessionCounter = (sessionValue != null) ? Integer.toString(Integer.parseInt(sessionValue.trim()) + 1) : PromoManager.getInstance().getPromoKey();

            UserData.getInstance().setSessionCounter(newSessionCounter);

            LanguageMapStore.getInstance().putUserValue("session_counter", newSessionCounter);

        } catch (Exception e) {

            Logger.error("failed to set session counter " + e.getMessage());
        }
    }

    public final void broadcastForeground(boolean isOnForeground) {

        Bundle bundle = new Bundle();

        bundle.putBoolean("walkme.sdk.IS_APP_FOREGROUND", isOnForeground);

        EventBus.getInstance().dispatchEvent("walkme.sdk.IS_APP_FOREGROUND", bundle);
    }

    public final void pauseSession() {

        // Foreground false is broadcast before anything else, so it goes out even if the steps
        // below fail.
        broadcastForeground(false);

        Logger.debug("pauseSession");

        try {

            pauseTimeMillis = System.currentTimeMillis();

            // pause the sampling
            PromotionTracker.getInstance().stopSampling();

            AnalyticsManager.getInstance().onAppEnteredBackground();

        } catch (Exception | Error e) {

            Logger.error("pauseSession " + e.getLocalizedMessage());

        } finally {

            // notify all listeners we stopped the session
            if (listenerRef != null && listenerRef.get() != null) {

                listenerRef.get().onSessionStopped();
            }

            sessionActive = false;
        }
    }

    /**
     * Synchronized, so two calls never run at the same time; the reset posted below runs later,
     * outside this lock.
     */
    public synchronized void setAppInBackground(final boolean isStop) {

        Logger.debug("setAppInBackground: " + isStop);

        // A stop while no session is active returns early, so a repeated stop neither moves
        // pauseTimeMillis forward nor notifies the listener again.
        if (isStop) {

            // Ignore the call when no session is active
            if (!sessionActive) {

                return;
            }

            pauseSession();

            return;
        }

        // Whole seconds since the last pause, rounded down by integer division.
        long time = ((System.currentTimeMillis() - pauseTimeMillis) / 1000);

        UserData.getInstance().addSessionTime(time);

        broadcastForeground(true);
        AnalyticsManager.getInstance().onAppEnteredForeground();

        // Example with a refetch threshold of 30 and a restart threshold of 600: 10 s away
        // resumes, 45 s resets the session and 900 s restarts the SDK. Exactly 600 s resets, since
        // a restart needs strictly more. While FlowManager holds an unfinished flow, the session
        // is only resumed, however long the app was away.
        if (time >= refetchThresholdSeconds && (!FlowManager.getInstance().hasState() || FlowManager.getInstance().isFinished())) {

            if(time > restartThresholdSeconds){

                Logger.debug("time passed: " + time + " should fetch the data");

                AppContext.restartSdk(false);

            } else {

                Logger.debug("time passed: " + time + " restart session without fetching the data");

                // The reset runs on the serial executor after this method has returned.
                AsyncExecutors.executeSerial(new Runnable() {
                    @Override
                    public void run() {

                        resetSession();

                    }
                });
            }

        } else {

            resumeSession();
        }

    }

    /**
     * Order matters: showing promotions are dismissed and per-session state is rebuilt before
     * startSession, which then increments the counter and restarts sampling on fresh state. The
     * session end stored here is the pause time, not the current time.
     */
    private void resetSession() {

        try {

            EventBus.getInstance().dispatchEvent("walkme.sdk.PROMOTION_CALL_DISMISS", null);

            UserData.resetInstance();

            AnalyticsManager.getInstance().reinitialize();

            ElementStateManager.recreate();

            if (goalTracker != null) {
                goalTracker.reset();
            }

            PromoManager.getInstance().restartPromoData();

            LanguageMapStore.getInstance().putUserObject("io.abbi.app", "user.last_session_end_ts", pauseTimeMillis);

            AnalyticsManager.getInstance().onSessionStarted();
            startSession();

        } catch (Exception e) {

            Logger.error("Failed to reset session " + e.getMessage());
        }
    }

    public final void resumeSession() {

        Logger.debug("session resumed");

        try {

            // resume the sampling
            PromotionTracker.getInstance().startSampling();

        } catch (Exception | Error e) {

            Logger.error("startSession " + e.getLocalizedMessage());

        } finally {

            // notify all listeners we started the session
            if (listenerRef != null && listenerRef.get() != null) {

                listenerRef.get().onSessionStarted();
            }

            sessionActive = true;
        }
    }

    /**
     * Also called from the constructor and from resetSession; each call increments the session
     * counter once.
     */
    public final void startSession() {

        Logger.debug("startSession");
        Logger.debug("##### New Session #####");

        try {

            CtaManager.getInstance().save();

            // increment the session counter
            incrementSessionCounter();

            PromotionTracker.getInstance().resetCounters();

            PromotionTracker.getInstance().startSampling();

        } catch (Exception | Error e) {

            Logger.error("startSession " + e.getLocalizedMessage());

        } finally {

            // notify all listeners we started the session
            if (listenerRef != null && listenerRef.get() != null) {

                listenerRef.get().onSessionStarted();
            }

            sessionActive = true;
        }
    }

    /**
     * Stops current session.
     */
    public void stopSession() {

        broadcastForeground(false);

        Logger.debug("stopSession");

        try {

            PromotionTracker.getInstance().stopSampling();

            // Unlike a pause, a stop reinitializes analytics and records the current time as the
            // session end; pauseTimeMillis keeps its old value.
            AnalyticsManager.getInstance().reinitialize();

            LanguageMapStore.getInstance().putUserObject("io.abbi.app", "user.last_session_end_ts", System.currentTimeMillis());

        } catch (Exception | Error e) {

            Logger.error("stopSession " + e.getLocalizedMessage());

        } finally {

            // notify all listeners we stopped the session
            if (listenerRef != null && listenerRef.get() != null) {

                listenerRef.get().onSessionStopped();
            }

            sessionActive = false;
        }
    }

    public interface SessionListener {
        void onSessionStarted();

        void onSessionStopped();
    }

    /** Impressions shown in the current session: in all and per campaign. */
    public static class CampaignCapping {
        private int count;
        private final Map<String, Integer> impressionCounts = new HashMap<>();

        public int currentCount() {
            return count;
        }

        /**
         * Returns the live map, so a caller's changes affect later records.
         */
        public Map<String, Integer> getImpressionCounts() {
            return impressionCounts;
        }

        /**
         * Example: record("a"), record("a"), record("b") gives a count of 3 with a=2 and b=1; a
         * null id is counted like any other key.
         */
        public void record(String promoId) {
            count++;
            Integer current = impressionCounts.get(promoId);
            impressionCounts.put(promoId, current == null ? 1 : current + 1);
        }
    }
}

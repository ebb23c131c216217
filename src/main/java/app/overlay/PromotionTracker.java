/*
 * One shared tracker whose methods all lock on the instance. startSampling and stopSampling gate
 * updateTimestampAndRecord, and both reset methods swap in a fresh CampaignCapping.
 */
package app.overlay;

import app.model.TriggerType;

/**
 * Counts the campaign impressions of the current session for capping. Impressions are counted
 * only while sampling, that is while a session runs in the foreground.
 */
public final class PromotionTracker {
    private static final PromotionTracker instance = new PromotionTracker();
    private boolean sampling;
    /**
     * A reset replaces this object rather than clearing it, so a reference taken from
     * getImpressionState before a reset keeps the old counts.
     */
    private SessionTracker.CampaignCapping impressionState = new SessionTracker.CampaignCapping();

    public static PromotionTracker getInstance() {
        return instance;
    }

    public synchronized void startSampling() {
        sampling = true;
    }

    public synchronized void stopSampling() {
        sampling = false;
    }

    /** A new session starts with no impressions counted. */
    public synchronized void resetCounters() {
        impressionState = new SessionTracker.CampaignCapping();
    }

    public synchronized void resetImpressionState() {
        impressionState = new SessionTracker.CampaignCapping();
    }

    public synchronized SessionTracker.CampaignCapping getImpressionState() {
        return impressionState;
    }

    public synchronized void updateTimestampAndRecord(String promoId, TriggerType trigger) {
        // Outside sampling the impression is dropped, not queued for later.
        if (sampling) {
            impressionState.record(promoId);
        }
    }
}

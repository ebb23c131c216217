/*
 * Static helpers for showing promotions: one records when a promotion was seen, one checks that a
 * current promotion exists and the flow has started, and one checks session impression caps
 * against the app config.
 */
package app.overlay;

import app.model.Promotion;

public abstract class PromoHelper {

    /**
     * Stores the current epoch milliseconds under the promotion's id, so a later showing of the
     * same promotion overwrites the time.
     */
    public static void markPromoSeen(Promotion promo) {
        long now = System.currentTimeMillis();
        LanguageMapStore.getInstance().putUserObject("ABBI_SDK_PROMOS_SEEN_TIMESTAMP", String.valueOf(promo.getPromotionId()), now);
    }

    public static boolean canShowPromo() {
        return (PromoManager.getInstance().getCurrentPromo() != null && FlowManager.getInstance().isStarted());
    }

    /**
     * Returns false when no config is loaded, and true when any exception occurs during the check.
     */
    public static boolean isWithinCapping(String mediaId, SessionTracker.CampaignCapping cap) {
        try {
            int totalImpressions = cap.currentCount();
            int currentImpressions = 0;

            if (cap.getImpressionCounts().containsKey(mediaId)) {
                Integer impressions = (Integer) cap.getImpressionCounts().get(mediaId);
                currentImpressions = (impressions != null) ? impressions.intValue() : 0;
            }

            AppConfig config = AppInspector.getInstance().getConfigValue();
            if (config == null) return false;

            // When the caps object has no such key, the limit defaults to 3.
            int maxCap = config.getCaps().optInt("max_session_static_imps", 3);
            // The campaign's own cap holds within the session as well: one that may show several
            // times a session stays in the session's list after its impression.
            Promotion promotion = PromoManager.getInstance().findPromo(mediaId);
            // The session total must stay strictly below the cap, while the count for this media
            // may equal it. With a cap of 3, a total of 2 and a media count of 3 passes, but a
            // total of 3 fails. A promotion that is not found is judged by the counts alone.
            return totalImpressions < maxCap && currentImpressions <= maxCap && (promotion == null || !promotion.isCapReached());

        } catch (Exception e){
            Logger.error("isValidCapping failed for campaign " + mediaId + " with error: " + e.getMessage());
        }

        return true;
    }

}

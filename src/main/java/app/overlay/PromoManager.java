/*
 * Singleton facade over a PromotionManager store that most methods delegate to. It also holds the
 * current and pending promotions, the last promotion JSON, and an active flag. setPromoData feeds
 * the store and persists the JSON unless the flow is finished. restartPromoData rebuilds a fresh
 * store from that kept JSON. onDataFetched marks the manager active, starts sampling, and
 * broadcasts. The show methods hand a promotion to CampaignManager.
 */
package app.overlay;

import app.model.Promotion;
import app.model.PromotionSettings;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PromoManager {
    public static final PromoManager INSTANCE = new PromoManager();
    public Promotion currentPromo;
    public Promotion pendingPromo;
    /**
     * Starts empty and is replaced by setPromoData. restartPromoData replays it into a new store.
     */
    public JSONObject promoData = new JSONObject();
    /**
     * Set true only in onDataFetched; reset and restartPromoData set it back to false.
     */
    public boolean active = false;
    public PromotionManager dataStore = new PromotionManager();

    public static PromoManager getInstance() {
        return INSTANCE;
    }


    public void onDataFetched() {
        // Set before the broadcast, so listeners of DATA_FETCHED see isActive() as true.
        active = true;
        Logger.info("====================== " + "DEFAULT " + " MODE ====================");
        // The second banner is logged in addition to the first, not instead of it.
        if (FlowManager.getInstance().isFinished()) {
            Logger.info("====================== " + "SIMULATE " + " MODE ====================");
        }
        syncSession();
        EventBus.getInstance().dispatchEvent("walkme.sdk.DATA_FETCHED", null);
    }

    public void displayPendingPromo() {
        showPendingPromo();
    }

    public boolean isActive() {
        return active;
    }

    public void clearPromoStore() {
        dataStore.notifyDataFetched();
    }

    public void clearCurrent() {
        currentPromo = null;
    }

    public void clearPending() {
        pendingPromo = null;
    }

    /**
     * Drops the JSON and the store but leaves currentPromo and pendingPromo untouched.
     */
    public void reset() {
        promoData = new JSONObject();
        dataStore = new PromotionManager();
        active = false;
    }

    public void restartPromoData() {
        try {
            active = false;
            dataStore = new PromotionManager();
            // The new store is fed with isAutoStart false. active stays false until onDataFetched
            // runs again.
            dataStore.handleCampaignResponse(promoData, false);
        } catch (Exception e) {
            Logger.error("restartPromoData() crashed. error: " + e.getMessage());
        }
    }

    public void showCurrentPromo() {
        showPromo(currentPromo);
    }

    public void showPendingPromo() {
        showPromo(pendingPromo);
    }

    public String getPromoText(String label) {
        return dataStore.getPromotionLabel(label);
    }

    public void clearData() {
        dataStore.clearPromotionLists();
    }

    public void registerPromo(Promotion promotion) {
        dataStore.processCampaign(promotion);
    }

    public void setPromoLong(String key, long value) {
        dataStore.setPromotionTimestamp(key, value);
    }

    public void setPromoString(String key, String value) {
        dataStore.setCampaignState(key, value);
    }

    public synchronized void setPromoData(JSONObject promoData, boolean isAutoStart) {
        try {
            // Assigned before handling, so the JSON is kept even if handleCampaignResponse throws.
            this.promoData = promoData;
            dataStore.handleCampaignResponse(promoData, isAutoStart);
            if (!FlowManager.getInstance().isFinished()) {
                // Persisted under PROMOTION_DATA only while the flow is not finished.
                PersistentStore.getInstance().putString("PROMOTION_DATA", promoData.toString());
            }
        } catch (Exception e) {
            Logger.error("setPromoData() crashed. error: " + e.getMessage());
        }
    }

    public long getPromoLong(String key) {
        return dataStore.getPromotionValue(key);
    }

    public final void showPromo(Promotion promotion) {
        if (promotion != null) {
            // A launcher promotion is skipped while CampaignManager already has a launcher player.
            // A null promotion does nothing.
            if (promotion.isLauncher() && CampaignManager.getInstance().hasLauncherPlayer()) {
                return;
            }
            CampaignManager.getInstance().startCampaign(promotion, promotion.getSettings().getTriggerSource());
        }
    }

    public Promotion getCurrentPromo() {
        return currentPromo;
    }

    public void recordPromo(Promotion promotion) {
        dataStore.processLinks(promotion);
    }

    public void triggerPromo(String promotionId) {
        // Always tags the request with the TRIGGER_API source.
        dataStore.fetchPromotion(promotionId, PromotionSettings.TriggerSource.TRIGGER_API);
    }

    public Promotion findPromo(String promotionId) {
        return dataStore.loadCachedPromotion(promotionId);
    }

    public List getAllPromos() {
        return dataStore.getLauncherPromotions();
    }

    public void setCurrentPromo(Promotion promotion) {
        if (promotion == null) {
            // Null goes through clearCurrent, which has the same effect as assigning null.
            clearCurrent();
        } else {
            currentPromo = promotion;
        }
    }

    public List getPromoList(String key) {
        List promos = dataStore.getGroupPromotions(key);
        if (promos != null) {
            return promos;
        }
        // Never returns null; a missing group yields a new empty list.
        return new ArrayList<>();
    }

    public Map getPromoMap() {
        return dataStore.getOnboardingListGoals();
    }

    public void setPendingPromo(Promotion promotion) {
        pendingPromo = promotion;
    }

    public String getPromoKey() {
        return dataStore.getContextId();
    }

    public void removePromo(String key) {
        dataStore.resetPromotionState(key);
    }

    public List getShownPromos() {
        return dataStore.getStaticPromotions();
    }

    public void clearPromo(String key) {
        dataStore.applyAbTestVariant(key);
    }

    public void refreshSession() {
        // Same call as syncSession.
        PromotionTracker.getInstance().startSampling();
    }

    public void dropPromo(String key) {
        dataStore.removeLauncherPromotion(key);
    }

    public final void syncSession() {
        PromotionTracker.getInstance().startSampling();
    }

    public void deletePromo(String key) {
        dataStore.removeStaticPromotion(key);
    }
}

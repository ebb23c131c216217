/*
 * Takes a campaign list from a server response, filters which campaigns may be shown, then loads
 * each one's content from the local store or the network and files its id into the static,
 * launcher and group lists and the state maps. handleCampaignResponse is the entry point: it sets
 * context and A/B testing, builds the filtered list and sets expectedCount, then hands off to
 * fetchCachedPromotions or loadPromotionList. Both paths end in applyPromotionData, which
 * increments fetchedCount; when the count equals expectedCount it drops A/B variants, sorts the
 * lists and calls onDataFetched. Handling content also preloads images and follows links, fetching
 * each linked id once through requestedIds. The maps and sets are plain collections written both
 * by direct calls and by HTTP callbacks; only the two id lists are synchronized wrappers.
 */
package app.overlay;

import android.text.TextUtils;

import app.model.Promotion;
import app.model.PromotionSettings;
import app.model.PromotionType;
import app.model.Step;
import app.model.TriggerType;
import app.prefs.AnalyticsManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

public class PromotionManager {

    /**
     * Maps a settings key to the promotion ids added under it by addToGroup, in insertion order;
     * an empty key is not stored.
     */
    public final Map groupIndex = new HashMap();
    /**
     * Ids of promotions with a STATIC trigger and no reached cap, excluding currentPromotionId,
     * filled by applyPromotionData and sorted once every expected promotion is handled.
     */
    public final List staticPromotions = Collections.synchronizedList(new ArrayList());
    /**
     * Ids of promotions whose type is LAUNCHER; applyPromotionData adds them here instead of the
     * static list.
     */
    public final List launcherPromotions = Collections.synchronizedList(new ArrayList());
    /**
     * Counts calls to applyPromotionData and failed refetches, compared against expectedCount;
     * nothing in this class resets it.
     */
    public final AtomicInteger fetchedCount = new AtomicInteger();
    /**
     * Campaign id to a map of onboarding item uuid to completion goal, filled by
     * parseOnboardingList.
     */
    public final Map onboardingListGoals = new HashMap();
    /**
     * Promotion id to LoadState; applyPromotionData replaces the entry, while
     * storePromotionContent only adds a default one when none exists.
     */
    public final Map promotionStates = new HashMap();
    /**
     * Ids already requested or applied; fetchPromotion and fetchLinkedPromotion skip any id found
     * here, so each id is requested at most once per instance.
     */
    public final Set requestedIds = new HashSet();
    /**
     * Ids seen in loaded lists or explicit fetches, handed as a whole to
     * LanguageMapStore.removeKeys.
     */
    public final Set listedIds = new HashSet();

    /**
     * Stays null until a response carries ab_testings; a later response without it leaves the old
     * assigner in place.
     */
    public ABTestAssigner abTesting = null;
    /**
     * Set by fetchPromotion; applyPromotionData keeps this id out of the static list.
     */
    public String currentPromotionId = null;
    /**
     * Size of the merged list built in handleCampaignResponse; applyPromotionData and refetch
     * failures compare fetchedCount against it.
     */
    public int expectedCount;
    /**
     * Taken from the config's session count in handleCampaignResponse.
     */
    public String contextId;

    public List getLauncherPromotions() {
        return this.launcherPromotions;
    }

    /**
     * Passes each top-level widget to parseOnboardingList: for a walkthrough or SWT flow, the
     * widgets of every step; for a single step, its own widgets. parseOnboardingList acts only on
     * onboarding-list groups, and errors are logged here, so applyPromotionData carries on.
     */
    public final void registerOnboardingGoals(Promotion p) {
        try {
            if (p.isWalkthroughOrSwt()) {
                for (Step step : (List<Step>) ((Flow) p).getSteps()) {
                    if (step.getPromotionWidgets() != null) {
                        for (InAppElement theElement : (List<InAppElement>) step.getPromotionWidgets()) {
                            parseOnboardingList(p.getPromotionId(), theElement);
                        }
                    }
                }
            } else if (p instanceof Step) {
                List<InAppElement> promotionWidgets = ((Step) p).getPromotionWidgets();
                if (promotionWidgets != null) {
                    for (InAppElement theElement : promotionWidgets) {
                        parseOnboardingList(p.getPromotionId(), theElement);
                    }
                }
            }
        } catch (Exception e) {
            Logger.error("Failed to handle with OnBoarding Goals " + e.getMessage());
        }
    }

    /**
     * Sends the network result to storePromotionContent, not applyPromotionData, so it stores and
     * preloads content but does not touch fetchedCount, the id lists or groups. Either outcome
     * then refreshes the session.
     */
    public void fetchPromotion(String promotionId, PromotionSettings.TriggerSource triggerSource) {
        try {
            // Set before the duplicate check, so a repeated request still marks this id as current
            // and keeps it out of the static list.
            currentPromotionId = promotionId;
            // A second call with the same id returns here, after updating currentPromotionId but
            // without a request or any change to listedIds.
            if (requestedIds.contains(promotionId)) return;

            requestedIds.add(promotionId);
            // Recorded so the id is part of the set later passed to removeKeys in
            // loadPromotionList.
            listedIds.add(promotionId);

            AnalyticsManager.getInstance().fetchPromotion(promotionId, "-1", new HttpCallback() {
                @Override
                public void onFailure(JSONObject json, Error error) {
                    Logger.error("Couldn't get promotion: " + promotionId);
                    // Fall back to the cached copy when the request fails
                    JSONObject cached = readPromotionJson(PromotionManager.this, promotionId);
                    if (cached != null) {
                        processPromotionContent(PromotionManager.this, cached, promotionId, triggerSource);
                        PromoManager.getInstance().refreshSession();
                    }
                }

                @Override
                public void onSuccess(JSONObject response, Map headers) {
                    processPromotionContent(PromotionManager.this, response, promotionId, triggerSource);
                    PromoManager.getInstance().refreshSession();
                }
            });
        } catch (Exception e) {
            Logger.error("==ERR Failed to get first promotion" + e.getMessage());
        }
    }

    /**
     * Static bridges used by the anonymous callbacks; each one forwards directly to the instance
     * member named in its body.
     */
    public static JSONObject readPromotionJson(PromotionManager manager, String promotionId) {
        return manager.loadPromotionJson(promotionId);
    }

    public static void processPromotionContent(PromotionManager manager, JSONObject json, String promotionId, PromotionSettings.TriggerSource triggerSource) {
        manager.storePromotionContent(json, promotionId, triggerSource);
    }

    public static void updatePromotionContent(PromotionManager manager, JSONObject json, JSONObject metaData, boolean refresh) {
        manager.applyPromotionData(json, metaData, refresh);
    }

    public static AtomicInteger getFetchedCounter(PromotionManager manager) {
        return manager.fetchedCount;
    }

    public static int getExpectedCount(PromotionManager manager) {
        return manager.expectedCount;
    }

    /**
     * Stores the label as the url of the id's LoadState; an id without a state is ignored.
     * getPromotionLabel reads it back.
     */
    public void setCampaignState(String key, String label) {
        LoadState promotionState = (LoadState) this.promotionStates.get(key);
        if (promotionState != null) {
            promotionState.setUrl(label);
        }
    }

    /**
     * The first pass adds every id to listedIds before removeKeys runs, so the store sees the
     * whole set at once; the second pass then refetches each entry or replays it from the store.
     */
    public final void loadPromotionList(List<JSONObject> promotionMetaData) {
        for (JSONObject promotionJsonObj : promotionMetaData) {
            listedIds.add(promotionJsonObj.optString("_id"));
        }
        LanguageMapStore.getInstance().removeKeys(listedIds);
        for (JSONObject promotionMetaObj : promotionMetaData) {
            String id = promotionMetaObj.optString("_id");
            // A true result sends the id to the server. A false one replays the stored content
            // with fromServer false; an id with nothing stored is still counted.
            if (isCachedRevisionCurrent(id, promotionMetaObj)) {
                refetchPromotion(promotionMetaObj);
            } else {
                try {
                    // Malformed stored text throws in the JSONObject constructor before
                    // applyPromotionData runs, so that id is not counted toward expectedCount.
                    String content = LanguageMapStore.getInstance().getDbString(id);
                    applyPromotionData(content != null ? new JSONObject(content) : null, promotionMetaObj, false);
                } catch (Exception e) {
                    Logger.error("failed to loadPromotionContent " + e.getMessage());
                }
            }
        }
    }

    /**
     * Returns the stored content as a Promotion, or null when nothing is stored or parsing fails;
     * unlike applyPromotionData it merges no metadata.
     */
    public Promotion loadCachedPromotion(String id) {
        String content = LanguageMapStore.getInstance().getDbString(id);
        if (content != null) {
            try {
                return Promotion.fromJson(new JSONObject(content));
            } catch (Exception e) {
                Logger.error(e.getMessage());
            }
        }
        return null;
    }

    /**
     * Keeps entries with a non-empty key whatever their enabled flag, cap or status, so
     * handleCampaignResponse can add API-triggered campaigns back after filterDisplayable.
     */
    public final List<JSONObject> filterApiTriggered(List<JSONObject> promotionMetaData) {
        List<JSONObject> triggered = new ArrayList();
        for (JSONObject obj : promotionMetaData) {
            if (!TextUtils.isEmpty(obj.optString("key"))) {
                triggered.add(obj);
            }
        }
        return triggered;
    }

    public Map getOnboardingListGoals() {
        return this.onboardingListGoals;
    }

    /**
     * Gathers links from each action's CTA, from a step's back-cover CTA, and, for SWT flows, from
     * the connected campaign of each step whose getStepType is 7. handleLink turns each into a
     * linked-promotion fetch. An exception from any of them ends the remaining checks.
     */
    public void processLinks(Promotion promotion) {
        try {
            List<PromotionAction> actions = promotion.getActions();
            for (PromotionAction action : actions) {
                if (action.getCta() != null) {
                    handleLink(action.getCta());
                }
            }
            if ((promotion instanceof Step) && ((Step) promotion).getBackcoverCta() != null) {
                handleLink(((Step) promotion).getBackcoverCta());
            }
            if (promotion.isSwt() && (promotion instanceof Flow)) {
                for (Step step : (List<Step>) ((Flow) promotion).getSteps()) {
                    if (step.getStepType() == 7) {
                        handleLink(step.getConnectedCampaign());
                    }
                }
            }
        } catch (Exception e) {
            Logger.error("Error: %s" + e.getMessage());
        }
    }

    public String getContextId() {
        return this.contextId;
    }

    /**
     * Returns the live list stored for the key, or null when nothing was grouped under it.
     */
    public List getGroupPromotions(String key) {
        return (List) this.groupIndex.get(key);
    }

    /**
     * While a flow is started, returns the input list itself, unfiltered and without the
     * PromotionFilter pass. Otherwise it keeps entries that are enabled, or any entry once the
     * flow is finished, and whose status, cap and period checks pass. It then removes the entries
     * chosen by PromotionFilter.selectPromotions.
     */
    public final List<JSONObject> filterDisplayable(List<JSONObject> promotionMetaData) {
        List<JSONObject> result = new ArrayList();


        if (FlowManager.getInstance().isStarted()) {
            return promotionMetaData;
        }

        for (JSONObject obj : promotionMetaData) {

            if (FlowManager.getInstance().isFinished() || obj.optBoolean("enabled", false)) {
                String promoId = obj.optString("_id");
                // Cap defaults to 1, and -1 means unlimited. With cap 3 and 3 recorded
                // impressions, the entry is dropped.
                int cap = obj.optInt("cap", 1);
                if (cap == -1) {
                    cap = Integer.MAX_VALUE;
                }
                String timeUnit = "";
                // Without frequency.betweenSessions the period check gets interval 1 and an empty
                // unit; if betweenSessions exists but lacks interval, optInt gives 0.
                int timePeriod = 1;
                try {
                    JSONObject frequency = obj.optJSONObject("frequency");
                    if (frequency != null) {
                        JSONObject betweenSessions = frequency.optJSONObject("betweenSessions");
                        if (betweenSessions != null) {
                            timePeriod = betweenSessions.optInt("interval");
                            timeUnit = betweenSessions.optString("type");
                        }
                    }
                } catch (Exception e) {
                    Logger.error("" + e.getMessage());
                }
                LanguageMapStore promoStorage = LanguageMapStore.getInstance();
                String promoStatus = promoStorage.getPromoStatus(promoId);
                int impressionCount = promoStorage.getImpressions(promoId);
                // An empty status skips the CTA mapping and goes straight to the cap and period
                // check in the else branch.
                if (!TextUtils.isEmpty(promoStatus)) {
                    // Maps the last tapped CTA to: 0 maybe, 1 never, 2 ok, 3 close
                    int statusType = -1;
                    // The hash only narrows the candidates; equals decides, so a status matching
                    // none of the four strings stays -1 and takes the default branch.
                    switch (promoStatus.hashCode()) {
                        case -751985978:
                            if (promoStatus.equals("abbi://close")) {
                                statusType = 3;
                                break;
                            }
                            break;
                        case -743069386:
                            if (promoStatus.equals("abbi://maybe")) {
                                statusType = 0;
                                break;
                            }
                            break;
                        case -742029478:
                            if (promoStatus.equals("abbi://never")) {
                                statusType = 1;
                                break;
                            }
                            break;
                        case -390581298:
                            if (promoStatus.equals("abbi://ok")) {
                                statusType = 2;
                                break;
                            }
                            break;
                    }
                    // Maybe must first pass isMaybeDue and then the cap and period check; never is
                    // skipped unconditionally; ok, close and unknown statuses share the plain cap
                    // and period check.
                    switch (statusType) {
                        case 0:
                            if (!PeriodChecker.isMaybeDue(promoId)) {
                                Logger.info(String.format("Campaign %s will not be shown because it is waiting for maybe period to pass", new Object[]{promoId}));
                                // continue moves to the next metadata entry, so result.add is
                                // skipped for this campaign.
                                continue;
                            }
                            if (impressionCount >= cap || !PeriodChecker.hasPeriodPassed(promoId, timePeriod, timeUnit)) {
                                Logger.info(String.format("Campaign %s will not be shown because it reached its impression limit", new Object[]{promoId}));
                                continue;
                            }
                            break;
                        case 1:
                            Logger.info(String.format("Campaign %s will not be shown because CTA never was tapped", new Object[]{promoId}));
                            continue;
                        default:
                            if (impressionCount >= cap || !PeriodChecker.hasPeriodPassed(promoId, timePeriod, timeUnit)) {
                                Logger.info(String.format("Campaign %s will not be shown because it reached its impression limit", new Object[]{promoId}));
                                continue;
                            }
                            break;
                    }
                } else if (impressionCount >= cap || !PeriodChecker.hasPeriodPassed(promoId, timePeriod, timeUnit)) {
                    Logger.info(String.format("Campaign %s will not be shown because it reached its impression limit", new Object[]{promoId}));
                    continue;
                }
                result.add(obj);
            }
        }
        try {
            // selectPromotions sees the whole input, but remove matches by equals, which
            // JSONObject inherits from Object, so only the same objects are taken out of result; a
            // failure here leaves result as filtered above.
            Iterator it = PromotionFilter.selectPromotions(promotionMetaData).iterator();
            while (it.hasNext()) {
                result.remove((JSONObject) it.next());
            }
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
        return result;
    }

    public List getStaticPromotions() {
        return this.staticPromotions;
    }

    /**
     * Increments the LoadState only for an id that is in the static list and has a state; other
     * ids are ignored.
     */
    public void resetPromotionState(String promotionId) {
        LoadState state = (LoadState) this.promotionStates.get(promotionId);
        if (this.staticPromotions.contains(promotionId) && state != null) {
            state.increment();
        }
    }

    /**
     * Used on auto-start: it reads only stored content, never checks revisions or calls the
     * server, and passes fromServer false, so the store only gets its context value updated.
     */
    public final void fetchCachedPromotions(List<JSONObject> promotionMetaData) {
        try {
            // One failure stops the loop, so later entries are not applied. A missing cache entry
            // gives null, which applyPromotionData skips but still counts.
            for (JSONObject metaItem : promotionMetaData) {
                applyPromotionData(loadPromotionJson(metaItem.optString("_id")), metaItem, false);
            }
        } catch (Exception exception) {
            Logger.error(exception.getLocalizedMessage());
        }
    }

    /**
     * Returns the stored content parsed as JSON, or null when nothing is stored or the text fails
     * to parse, logging the parse error.
     */
    public final JSONObject loadPromotionJson(String id) {
        String json = LanguageMapStore.getInstance().getDbString(id);
        if (json != null) {
            try {
                return new JSONObject(json);
            } catch (Exception e) {
                Logger.error(e.getMessage());
            }
        }
        return null;
    }

    /**
     * Fires the data-fetched event directly; handleCampaignResponse uses this when there is
     * nothing to load, since applyPromotionData would never reach its completion step.
     */
    public void notifyDataFetched() {
        EventBus.getInstance().dispatchEvent("walkme.sdk.DATA_FETCHED", null);
    }

    /**
     * On a new thread, clears every oblist_ user attribute whose campaign id is not among the
     * given campaigns. An empty list returns at once and keeps all such attributes.
     */
    public final void removeStaleOnboardingAttributes(final List<JSONObject> promotionsToInclude) {
        if (!promotionsToInclude.isEmpty()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Map attributes = UserData.getInstance().getEventTracker().getAttributes();
                        boolean hasOnboardingAttribute = false;
                        Set<String> existingOnboardingIds = new HashSet();
                        if (!attributes.isEmpty()) {
                            Iterator attributeNames = attributes.keySet().iterator();
                            while (attributeNames.hasNext()) {
                                String attributeName = (String) attributeNames.next();
                                if (attributeName.startsWith("oblist_")) {
                                    hasOnboardingAttribute = true;
                                    // Splitting on the prefix gives an empty first part and the id
                                    // second, so "oblist_42" yields "42".
                                    String[] oblist = attributeName.split("oblist_");
                                    if (oblist.length > 1) {
                                        existingOnboardingIds.add(oblist[1]);
                                    }
                                }
                            }
                            if (hasOnboardingAttribute) {
                                Set<String> includedIds = new HashSet();
                                for (JSONObject promotion : promotionsToInclude) {
                                    // Ids are compared as the text of optLong, so an _id of "42"
                                    // matches "42", and a non-numeric _id becomes "0".
                                    includedIds.add(Long.toString(promotion.optLong("_id")));
                                }
                                for (String onboardingId : existingOnboardingIds) {
                                    if (!includedIds.contains(onboardingId)) {
                                        AppContext.setUserAttribute("oblist_" + onboardingId, null);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        Logger.error("failed to remove unnecessary onBoarding attribute " + e.getMessage());
                    }
                }
            }).start();
        }
    }

    /**
     * Acts only on links ClickActionHandler reports as promotion or safe-start links. For a
     * promotion link the id is the text after "promotion/", so ".../promotion/123" gives "123";
     * for a safe-start link it comes from SafeStartLink. Only ids above zero are fetched.
     */
    public final void handleLink(String link) {
        if (link != null && (ClickActionHandler.isPromotion(link) || ClickActionHandler.isSafeStart(link))) {
            String promotionIdSlug = "";
            PromotionSettings.TriggerSource triggerSource;
            if (ClickActionHandler.isPromotion(link)) {
                triggerSource = PromotionSettings.TriggerSource.LINKED_PROMOTION;
                String[] participants = link.split("promotion/");
                if (participants.length > 1) {
                    promotionIdSlug = participants[1];
                }
            } else {
                triggerSource = PromotionSettings.TriggerSource.SAFE_START;
                SafeStartLink safeLink = new SafeStartLink(link);
                if (safeLink.getPromotionId() != null) {
                    promotionIdSlug = safeLink.getPromotionId();
                }
            }
            // An empty or non-numeric slug makes parseLong throw; processLinks and
            // preloadGoalAssets catch it in their own try blocks, which ends their current loop.
            if (Long.parseLong(promotionIdSlug) > 0) {
                fetchLinkedPromotion(promotionIdSlug, triggerSource);
            }
        }
    }

    /**
     * When the id belongs to an A/B test, sends that test's assignment event with the flag set to
     * true; otherwise nothing happens.
     */
    public void applyAbTestVariant(String promotionId) {
        if (this.abTesting != null) {
            String testVariant = this.abTesting.findTestName(promotionId);
            if (testVariant != null) {
                this.abTesting.sendAssignmentEvent(testVariant, promotionId, true);
            }
        }
    }

    /**
     * Removes by id string; an id not in the list leaves it unchanged.
     */
    public void removeLauncherPromotion(String promotionId) {
        try {
            this.launcherPromotions.remove(promotionId);
        } catch (Exception e) {
            Logger.error("Can't remove promotion from list: " + e.toString());
        }
    }

    /**
     * Removes the id only when it is in the static list, has a state, and that state reports
     * needsRetry.
     */
    public void removeStaticPromotion(String promotionId) {
        try {
            LoadState state = (LoadState) this.promotionStates.get(promotionId);
            if (this.staticPromotions.contains(promotionId) && state != null && state.needsRetry()) {
                this.staticPromotions.remove(promotionId);
            }
        } catch (Exception e) {
            Logger.error("Can't remove promotion from list: " + e.toString());
        }
    }

    /**
     * Builds one log entry per campaign. For index 0, _id 42, cap -1, no key, priority 2 and 5
     * impressions it gives "1. \tCampaign 42 with unlimited impressions with priority 2 was seen 5
     * times" plus a newline. Seen-before and CTA lines are appended when present.
     */
    public final String describeCampaign(int index, JSONObject metaData) {
        StringBuilder sb = new StringBuilder();
        String promoId = metaData.optString("_id");
        int impressionLimit = metaData.optInt("cap", 1);
        String capString = impressionLimit == -1 ? "unlimited impressions" : "impression limit " + impressionLimit;
        sb.append((index + 1));
        sb.append(". \tCampaign ");
        sb.append(promoId);
        sb.append(" with ");
        sb.append(capString);
        String key = metaData.optString("key");
        sb.append(TextUtils.isEmpty(key) ? "" : " with API trigger key " + key);
        sb.append(" with priority " + metaData.optInt("priority", 1));
        int viewCount = LanguageMapStore.getInstance().getImpressions(promoId);
        sb.append(" was seen ");
        sb.append(viewCount);
        sb.append(" times\n");
        if (AnalyticsManager.getInstance().isPromoSeen(promoId)) {
            sb.append("\tCampaign ");
            sb.append(promoId);
            sb.append(" was seen in a previous session\n");
        }
        ArrayList triggeredTargets = CtaManager.getInstance().getTriggeredTargets(promoId);
        if (!triggeredTargets.isEmpty()) {
            sb.append("\tCampaign ");
            sb.append(promoId);
            sb.append(" was interacted by these CTAs: ");
            sb.append(triggeredTargets);
            sb.append("\n");
        }
        return sb.toString();
    }

    /**
     * Returns the url stored by setCampaignState, or null for an id without a state.
     */
    public String getPromotionLabel(String key) {
        LoadState promotionState = (LoadState) this.promotionStates.get(key);
        return promotionState != null ? promotionState.getUrl() : null;
    }

    /**
     * Returns the given goals followed by the nested widgets of each group, recursively, with
     * groups themselves kept. [A, G(B, G2(C))] becomes [A, G, B, G2, C].
     */
    public final List flattenGoals(List goals) {
        List combinedGoals = new ArrayList(goals);
        for (Object obj : goals) {
            if (obj instanceof GoalGroup) {
                List children = ((GoalGroup) obj).getWidgets();
                if (children != null) {
                    combinedGoals.addAll(flattenGoals(children));
                }
            }
        }
        return combinedGoals;
    }

    /**
     * A HashSet removes entries present in both lists; because both filters return the same
     * objects from one list, they collapse. Order is lost: [A, B] and [B, C] give A, B and C in
     * any order.
     */
    public final List mergeUnique(List<JSONObject> promotionsMetaData, List<JSONObject> apiTriggered) {
        Set metaDataSet = new HashSet();
        metaDataSet.addAll(promotionsMetaData);
        metaDataSet.addAll(apiTriggered);
        return new ArrayList(metaDataSet);
    }

    /**
     * Clears only the two id lists; states, groups, requestedIds and the counters are kept.
     */
    public void clearPromotionLists() {
        try {
            this.staticPromotions.clear();
            this.launcherPromotions.clear();
        } catch (Exception e) {
            Logger.error("Couldn't clearAllPromotionArrays %s", new Object[]{e.getMessage()});
        }
    }

    /**
     * Updates element states only when the config carries elements; errors are logged and ignored.
     */
    public final void saveContext(SdkConfig config) {
        try {
            if (config.getElements2() != null) {
                ElementStateManager.getInstance().update(config.getPromotionFilters(), config.getElements2());
            }
        } catch (Exception exception) {
            Logger.error(exception.toString());
        }
    }

    /**
     * Preloads the assets of each step of the flow in turn; a flow with no step list does nothing.
     */
    public final void processGroupPromotions(Flow flow) {
        List<Step> steps = flow.getSteps();
        if (steps != null) {
            for (Step step : steps) {
                preloadGoalAssets(step);
            }
        }
    }

    /**
     * Walkthrough and SWT flows preload every step; a single step preloads itself; any other
     * promotion does nothing.
     */
    public void processCampaign(Promotion promotion) {
        if (promotion.isWalkthroughOrSwt()) {
            processGroupPromotions((Flow) promotion);
        } else if (promotion instanceof Step) {
            preloadGoalAssets((Step) promotion);
        }
    }

    /**
     * For every widget, including those nested in groups, this follows links in rich-text ops,
     * then the widget's CTA. It then preloads the image url of an img widget or the icon url of a
     * btn widget. An exception outside the inner try blocks stops the remaining widgets.
     */
    public final void preloadGoalAssets(Step step) {
        try {
            List<InAppElement> promotionWidgets = step.getPromotionWidgets();
            List<InAppElement> goals = promotionWidgets != null ? new ArrayList(promotionWidgets) : new ArrayList();
            if (!goals.isEmpty()) {
                // Flattening also visits group widgets themselves as well as their children.
                for (InAppElement goal : (List<InAppElement>) flattenGoals(goals)) {
                    String linkToPreload = goal.getCta();
                    JSONObject richTextObj = goal.getRichText();
                    if (richTextObj != null) {
                        try {
                            JSONArray ops = richTextObj.optJSONArray("ops");
                            if (ops != null) {
                                for (int i = 0; i < ops.length(); i++) {
                                    JSONObject op = ops.getJSONObject(i);
                                    JSONObject attributes = op.optJSONObject("attributes");
                                    // Ops without attributes or with an empty link are passed
                                    // over.
                                    if (!(attributes == null || attributes.optString("link").isEmpty())) {
                                        handleLink(attributes.optString("link"));
                                    }
                                }
                            }
                        } catch (Exception e) {
                            Logger.error("failed to get link from rich text " + e.getMessage());
                        }
                    }
                    // handleLink ignores a null CTA, so widgets without one reach the image checks
                    // unchanged.
                    handleLink(linkToPreload);
                    if (goal.getType().equals("img")) {
                        String imageUrl = goal.getUrl();
                        if (!TextUtils.isEmpty(imageUrl)) {
                            ImageCache.getInstance().loadImage(imageUrl, null);
                        }
                    } else if (goal.getType().equals("btn")) {
                        try {
                            String iconUrl = goal.getStyle().optJSONObject("icon").optString("url");
                            if (!TextUtils.isEmpty(iconUrl)) {
                                ImageCache.getInstance().loadImage(iconUrl, null);
                            }
                        } catch (Exception e) {
                            // buttons without an icon are skipped
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.error("Error: %s" + e.getMessage());
        }
    }

    /**
     * Stores the timestamp on the id's LoadState; getPromotionValue reads it back, and an id
     * without a state is ignored.
     */
    public void setPromotionTimestamp(String key, long timeStamp) {
        LoadState promotionState = (LoadState) this.promotionStates.get(key);
        if (promotionState != null) {
            promotionState.setTimestamp(timeStamp);
        }
    }

    /**
     * Acts only on a group of type onboarding-list. Its onboarding-list-item children are
     * collected as uuid to completionGoal, empty when absent, and replace any earlier map for the
     * campaign. The user attribute gets an initial state only when none exists, so progress
     * already stored is kept.
     */
    public final void parseOnboardingList(String campaignId, InAppElement goal) {
        try {
            if (goal instanceof GoalGroup) {
                String groupType = ((GoalGroup) goal).getGroupType();
                if (groupType != null && groupType.equals("onboarding-list")) {
                    List<InAppElement> items = ((GoalGroup) goal).getWidgets();
                    Map onboardingListStripes = new HashMap();
                    if (items != null) {
                        for (InAppElement item : items) {
                            String itemGroupType = ((GoalGroup) item).getGroupType();
                            if (itemGroupType != null && itemGroupType.equals("onboarding-list-item")) {
                                onboardingListStripes.put(item.getUuid(), item.getStyle().optString("completionGoal", ""));
                            }
                        }
                    }
                    // Keyed by campaign id, like the other maps: the value maps item uuid to
                    // completion goal.
                    this.onboardingListGoals.put(campaignId, onboardingListStripes);
                    if (UserData.getInstance().getEventTracker().getAttribute("oblist_" + campaignId) == null) {
                        AppContext.setUserAttribute("oblist_" + campaignId, AttributeEvaluator.getInstance().createOnboardingListState(campaignId));
                    }
                }
            }
        } catch (Exception e) {
            Logger.error("Failed to parse goals " + e.getMessage());
        }
    }

    /**
     * Like fetchPromotion but without touching currentPromotionId or listedIds or refreshing the
     * session; each id is requested once, and a failed request falls back to the stored copy.
     */
    public final void fetchLinkedPromotion(final String promotionId, final PromotionSettings.TriggerSource triggerSource) {
        try {
            if (!this.requestedIds.contains(promotionId)) {
                // Marked before the request, so a failed request with no stored copy is not
                // retried through this method.
                this.requestedIds.add(promotionId);
                AnalyticsManager.getInstance().fetchPromotion(promotionId, "-1", new HttpCallback() {
                    @Override
                    public void onFailure(JSONObject response, Error error) {
                        Logger.error("Couldn't get promotion: " + promotionId);
                        JSONObject data = PromotionManager.readPromotionJson(PromotionManager.this, promotionId);
                        if (data != null) {
                            PromotionManager.processPromotionContent(PromotionManager.this, data, promotionId, triggerSource);
                        }
                    }

                    @Override
                    public void onSuccess(JSONObject data, Map headers) {
                        PromotionManager.processPromotionContent(PromotionManager.this, data, promotionId, triggerSource);
                    }
                });
            }
        } catch (Exception e) {
            Logger.exception(e);
            Logger.error("==ERR Failed to parse linked promotion" + e.getLocalizedMessage());
        }
    }

    /**
     * Appends the id under the key, keeping duplicates; addToGroup("k","1") then ("k","2") gives k
     * to [1, 2]. A null or empty key is ignored.
     */
    public final void addToGroup(String key, String data) {
        if (!TextUtils.isEmpty(key)) {
            if (this.groupIndex.containsKey(key)) {
                ((List) this.groupIndex.get(key)).add(data);
            } else {
                List tempList = new ArrayList();
                tempList.add(data);
                this.groupIndex.put(key, tempList);
            }
        }
    }

    /**
     * In-place bubble sort by LoadState start, highest first: starts 1, 3, 2 become 3, 2, 1 on the
     * first pass. A pair where either id has no state is left as is, so such ids stop others from
     * moving past them.
     */
    public final void sortByPriority(List<String> list, Map promotionMap) {
        try {
            int n = list.size();
            for (int i = 0; i < n; i++) {
                for (int j = 0; j < n - 1; j++) {
                    LoadState a = (LoadState) promotionMap.get(list.get(j));
                    LoadState b = (LoadState) promotionMap.get(list.get(j + 1));
                    if (!(a == null || b == null || b.getStart() <= a.getStart())) {
                        String temp = list.get(j + 1);
                        list.set(j + 1, list.get(j));
                        list.set(j, temp);
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    /**
     * Success goes to applyPromotionData with fromServer true, which stores the content and does
     * the counting. Failure counts here and can call onDataFetched, but skips the variant removal
     * and sorting done in applyPromotionData.
     */
    public final void refetchPromotion(final JSONObject metaData) {
        try {
            final String id = metaData.optString("_id");
            Logger.debug("promotion : " + id + " has new revisionId, taking promotion from the server");
            AnalyticsManager.getInstance().fetchPromotion(id, "-1", new HttpCallback() {
                @Override
                public void onFailure(JSONObject response, Error error) {
                    String str = "getPromotionContent#httpCallCompletedWithError() error. res: ";
                    StringBuilder message = new StringBuilder().append(str);
                    str = response != null ? response.toString() : "no json";
                    Logger.error(message.append(str).toString());
                    // With expectedCount 3 and two promotions already applied, this failure makes
                    // the count 3 and triggers onDataFetched.
                    if (PromotionManager.getFetchedCounter(PromotionManager.this).incrementAndGet() == PromotionManager.getExpectedCount(PromotionManager.this)) {
                        PromoManager.getInstance().onDataFetched();
                    }
                }

                @Override
                public void onSuccess(JSONObject json, Map headers) {
                    PromotionManager.updatePromotionContent(PromotionManager.this, json, metaData, true);
                }
            });
        } catch (Exception e) {
            Logger.exception(e);
            Logger.error("==ERR Failed to parse promotion" + e.getLocalizedMessage());
        }
    }

    /**
     * Stamps the id into the content and stores the raw JSON with revision "-1", then adds a
     * default state if needed, parses, preloads and follows links. It does not add to the lists,
     * groups or onboarding goals, and does not count toward expectedCount.
     */
    public final void storePromotionContent(JSONObject json, String promoId, PromotionSettings.TriggerSource triggerSource) {
        try {
            if (json != null) {
                // Written before storing, so the copy later read back by readPromotionJson carries
                // the id under both keys.
                json.put("_id", promoId);
                json.put("promotion_id", promoId);
                LanguageMapStore.getInstance().putDbString(promoId, "-1", json.optString("context_id"), json.toString());
                if (!this.promotionStates.containsKey(promoId)) {
                    this.promotionStates.put(promoId, new LoadState());
                }
                Promotion content = Promotion.fromJson(json);
                if (content != null) {
                    content.setPromotionId(promoId);
                    content.getSettings().setTriggerSource(triggerSource);
                    processCampaign(content);
                    processLinks(content);
                    return;
                }
                return;
            }
            Logger.error("content promotion of id %s returned empty.", new Object[]{promoId});
        } catch (Exception e) {
            Logger.error("Get promotion data by ID error: " + e.getLocalizedMessage());
        }
    }

    /**
     * Missing content throws into the catch below, so the call still counts toward expectedCount
     * and completion can be reached.
     */
    public final void applyPromotionData(JSONObject json, JSONObject metaData, boolean fromServer) {
        try {
            if (json == null) {
                throw new IllegalStateException("promotion content is missing");
            }
            String id = metaData.optString("_id");
            json.put("promotion_id", id);
            JSONObject content = mergeMetaData(metaData, json);
            Promotion promotion = Promotion.fromJson(content);
            if (promotion != null) {
                String context;
                // Recorded so link fetches for this id are skipped later.
                this.requestedIds.add(id);
                JSONObject ctx = metaData.optJSONObject("context");
                if (ctx != null) {
                    context = ctx.optString("id");
                } else {
                    context = "";
                }
                // Server content is stored whole with its revision id; replayed content only has
                // its context value updated.
                if (fromServer) {
                    LanguageMapStore.getInstance().putDbString(id, metaData.optString("revision_id"), context, content.toString());
                } else {
                    LanguageMapStore.getInstance().putDbValue(id, context);
                }
                // LAUNCHER type takes precedence. Otherwise the id joins the static list only if
                // it has a STATIC trigger, its cap is not reached and it is not the current id. A
                // promotion in neither list still gets a state and group entry.
                if (promotion.getType() == PromotionType.LAUNCHER) {
                    this.launcherPromotions.add(id);
                } else if (promotion.getTrigger() == TriggerType.STATIC && !promotion.isCapReached() && !id.equals(this.currentPromotionId)) {
                    this.staticPromotions.add(id);
                }
                // The state is replaced, discarding any label or timestamp set earlier for this
                // id.
                this.promotionStates.put(id, new LoadState(promotion.getPriority(), promotion.getFrequencyInterval()));
                addToGroup(promotion.getSettings().getKey(), id);
                processCampaign(promotion);
                registerOnboardingGoals(promotion);
                processLinks(promotion);
                String msg = "Campaign " + promotion.getPromotionId() + " was fetched from server:\n" + "Campaign type - " + (promotion.getType() != null ? promotion.getType().getDisplayName() : "") + " ; " + "Campaign trigger - " + (promotion.getTrigger() != null ? promotion.getTrigger().getLabel() : "") + "\n";
                Logger.info(msg);
            }
        } catch (Exception exception) {
            Logger.error("===ERR getPromotionContent " + exception.getLocalizedMessage());
        }
        // Every call counts toward expectedCount, including missing or unparsable content.
        this.fetchedCount.incrementAndGet();
        // Once every expected promotion has been handled, finalize the lists
        if (this.fetchedCount.get() == this.expectedCount) {
            // Reached only on the call where the count equals expectedCount exactly. Variants are
            // taken out of the static list only, before both lists are sorted.
            if (this.abTesting != null) {
                this.staticPromotions.removeAll(this.abTesting.getVariants());
            }
            sortByPriority(this.staticPromotions, this.promotionStates);
            sortByPriority(this.launcherPromotions, this.promotionStates);
            PromoManager.getInstance().onDataFetched();
        }
    }

    /**
     * Entry point for a campaign response: it needs a __ctx__ object, otherwise the whole call
     * only logs an error and nothing is notified. The campaign array under "*" then drives the
     * loading path.
     */
    public void handleCampaignResponse(final JSONObject promotionsMetaData, final boolean isAutoStart) {
        try {
            // Reloaded first so the filters and loads below read the current store.
            LanguageMapStore.getInstance().reload();
            JSONObject ctx = promotionsMetaData.getJSONObject("__ctx__");
            final SdkConfig config = new SdkConfig(ctx);
            saveContext(config);
            PromotionEvaluator.getInstance().setContextProvider(config);
            this.contextId = config.getSessionCount();
            JSONObject testingsJson = ctx.optJSONObject("ab_testings");
            if (testingsJson != null) {
                // Replaced only when the context carries ab_testings.
                this.abTesting = new ABTestAssigner(testingsJson);
            }
            JSONArray newPromotions = promotionsMetaData.optJSONArray("*");
            if (newPromotions != null) {
                List<JSONObject> allPromotions = new ArrayList();
                StringBuilder allPromotionsListBuilder = new StringBuilder();
                allPromotionsListBuilder.append("List of campaigns received:\n");
                for (int i = 0; i < newPromotions.length(); i++) {
                    JSONObject metaData = newPromotions.getJSONObject(i);
                    allPromotionsListBuilder.append(describeCampaign(i, metaData));
                    allPromotions.add(metaData);
                }
                if (!allPromotions.isEmpty()) {
                    Logger.info(allPromotionsListBuilder.toString());
                }
                // Set before any load so each counted call compares against the final size: 5
                // received, 2 displayable, 2 keyed of which 1 is displayable give 3 expected.
                List newPromotionList = mergeUnique(filterDisplayable(allPromotions), filterApiTriggered(allPromotions));
                this.expectedCount = newPromotionList.size();
                // An empty list notifies directly, since applyPromotionData will not be called.
                if (newPromotionList.isEmpty()) {
                    notifyDataFetched();
                } else if (isAutoStart && !FlowManager.getInstance().isFinished()) {
                    fetchCachedPromotions(newPromotionList);
                } else {
                    loadPromotionList(newPromotionList);
                }
                // Uses the full received list, so attributes of campaigns that were received but
                // filtered out are kept.
                removeStaleOnboardingAttributes(allPromotions);
                return;
            }
            // Without a "*" array, the event fires at once.
            notifyDataFetched();
        } catch (Exception e) {
            Logger.error("failed to get data " + e.getMessage());
        }
    }

    /**
     * Returns false only when the revision id is non-empty, hasValue returns false and nothing
     * throws; every other case returns true.
     */
    public final boolean isCachedRevisionCurrent(String promoId, JSONObject metaData) {
        try {
            String promoRevisionId = metaData.optString("revision_id");
            // An empty revision id, a stored mismatch, or a failure all return true.
            // loadPromotionList then refetches the promotion from the server.
            if (TextUtils.isEmpty(promoRevisionId) || LanguageMapStore.getInstance().hasValue(promoId, promoRevisionId)) {
                return true;
            }
            return false;
        } catch (Exception e) {
            Logger.error("Failed to handle with cached promotion");
            return true;
        }
    }

    /**
     * Writes the metadata over the content object and returns that same object. A missing numeric
     * field is written as 0 and a missing enabled as false. The key keeps the content's value when
     * the metadata has none; actions are filled only when the content lacks them. On failure it
     * returns a new empty object.
     */
    public static JSONObject mergeMetaData(JSONObject metaData, JSONObject json) {
        try {
            json.put("cap", metaData.optInt("cap"));
            json.put("priority", metaData.optInt("priority"));
            json.put("trigger", metaData.optInt("trigger"));
            json.put("type", metaData.optInt("type"));
            // Stored as a number, so a non-numeric id becomes 0 in the merged content.
            json.put("_id", metaData.optLong("_id"));
            json.put("name", metaData.optString("name"));
            json.put("enabled", metaData.optBoolean("enabled"));
            json.put("key", metaData.optString("key", json.optString("key")));
            if (json.optJSONArray("actions") == null) {
                json.put("actions", metaData.optJSONArray("actions"));
            }
            if (metaData.optJSONObject("steps_filter") != null) {
                json.put("steps_filter", metaData.optJSONObject("steps_filter"));
            }
            if (metaData.optJSONObject("start_point") != null) {
                json.put("start_point", metaData.optJSONObject("start_point"));
            }
            if (metaData.optJSONObject("elements") != null) {
                json.put("elements", metaData.optJSONObject("elements"));
            }
            return json;
        } catch (Exception e) {
            Logger.error("Problem inserting promotion meta data to promotion object: " + e.getMessage());
            return new JSONObject();
        }
    }

    /**
     * Returns the timestamp set by setPromotionTimestamp, or 0 for an id without a state.
     */
    public long getPromotionValue(String key) {
        LoadState promotionState = (LoadState) this.promotionStates.get(key);
        return promotionState != null ? promotionState.getTimestamp() : 0;
    }
}

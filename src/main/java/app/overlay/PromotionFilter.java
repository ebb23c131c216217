/*
 * Groups promotion JSON objects by their "groups" entries and chooses one promotion per group,
 * keeping the choice between calls through LanguageMapStore. groupPromotionsByGroup keeps a
 * promotion only when it is enabled or FlowManager reports finished, and a promotion listed in
 * several groups is added to each. selectPromotions takes the stored choice for a group, else the
 * first promotion with a stored status, else a random one, and returns the promotions of each
 * group that were not chosen.
 */
package app.overlay;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class PromotionFilter {
    public static Map groupPromotionsByGroup(List promotions) {
        HashMap groupedPromotions = new HashMap();
        for (Object p : promotions) {
            JSONObject promotion = (JSONObject) p;
            // A promotion without "enabled" counts as disabled unless the flow is finished.
            if (FlowManager.getInstance().isFinished() || promotion.optBoolean("enabled", false)) {
                JSONArray groups = promotion.optJSONArray("groups");
                try {
                    if (groups != null) {
                        for (int i = 0; i < groups.length(); i++) {
                            List promotionsByGroup =
                                    (List) groupedPromotions.get(groups.getString(i));
                            if (promotionsByGroup == null) {
                                promotionsByGroup = new ArrayList();
                            }
                            promotionsByGroup.add(promotion);
                            // Needed for a newly created list; for an existing one it puts the
                            // same list back.
                            groupedPromotions.put(groups.getString(i), promotionsByGroup);
                        }
                    }
                } catch (Exception e) {
                    Logger.error(e.getMessage());
                }
            }
        }
        return groupedPromotions;
    }

    public static List selectPromotions(List promoList) {
        Map groupedPromotions = groupPromotionsByGroup(promoList);
        // This map is changed below and saved back at the end.
        Map selectedPromotionsByGroup = LanguageMapStore.getInstance().getGroupPromotions();
        List filteredPromotions = new ArrayList();
        try {
            for (Object groupKeyObject : groupedPromotions.keySet()) {
                String groupKey = (String) groupKeyObject;
                List promotionsByGroup = (List) groupedPromotions.get(groupKey);
                if (promotionsByGroup != null) {
                    String selectedPromotionId =
                            (String) selectedPromotionsByGroup.get(groupKey);
                    // Missing or empty ids both lead to a fresh choice.
                    if (TextUtils.isEmpty(selectedPromotionId)) {
                        // Prefer a promotion of the group that already has a status
                        Iterator<JSONObject> it = promotionsByGroup.iterator();
                        while (true) {
                            if (it.hasNext()) {
                                JSONObject promo = it.next();
                                if (LanguageMapStore.getInstance().getPromoStatus(promo.optString("_id")) != null) {
                                    selectedPromotionId = promo.optString("_id");
                                    break;
                                }
                            } else {
                                break;
                            }
                        }
                        if (TextUtils.isEmpty(selectedPromotionId)) {
                            // Lists are created only when a promotion is added, so size is at
                            // least 1; with 3 promotions the index is 0, 1 or 2. Only this random
                            // choice is stored, not a choice made by status.
                            JSONObject nextPromotion = (JSONObject) promotionsByGroup
                                    .get(new Random().nextInt(promotionsByGroup.size()));
                            selectedPromotionId = nextPromotion.optString("_id");
                            selectedPromotionsByGroup.put(groupKey, selectedPromotionId);
                        }
                    }
                    StringBuilder removedPromotions = new StringBuilder();
                    for (Object nextIdObj : promotionsByGroup) {
                        JSONObject promotion = (JSONObject) nextIdObj;
                        // The chosen promotion is left out; every other promotion of the group
                        // goes into the returned list.
                        if (promotion.optString("_id").equals(selectedPromotionId)) {
                            continue;
                        } else {
                            removedPromotions.append(
                                    String.format("%s, ", promotion.optString("_id")));
                            filteredPromotions.add(promotion);
                        }
                    }
                    Logger.debug(
                            String.format(
                                    "Selected promotion: %s for group: %s. Filtering out promotions:"
                                            + " %s",
                                    selectedPromotionId, groupKey, removedPromotions.toString()));
                }
            }
            // An exception anywhere skips this save and returns the list built so far.
            LanguageMapStore.getInstance().saveGroupPromotions(selectedPromotionsByGroup);
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
        return filteredPromotions;
    }
}

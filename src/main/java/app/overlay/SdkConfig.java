/*
 * Wraps a config JSONObject with accessors for its "promotions", "app" elements and "user"
 * SESSION_CNT sections. Every accessor logs failures and returns a fallback instead of throwing,
 * and the session count is cached after its first successful read.
 */
package app.overlay;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class SdkConfig {

    public final JSONObject config;
    public String sessionCount;

    public SdkConfig(JSONObject config) {
        this.config = config;
    }

    /**
     * Collects the elements named in each promotion's filter expression; a missing "promotions"
     * object gives an empty list, and a failure mid-loop returns what was collected so far.
     */
    public List getPromotionFilters() {
        List elements = new ArrayList();
        try {
            JSONObject promotions = config.getJSONObject("promotions");
            Iterator<String> keys = promotions.keys();

            while (keys.hasNext()) {
                String key = keys.next();
                JSONObject promotion = promotions.optJSONObject(key);
                JSONObject filter = promotion.optJSONObject("filter");
                if (filter != null) {
                    String expression = filter.optString("expression");
                    elements.addAll(ViewUtils.extractInteractedElements(expression));
                }
            }
        } catch (Exception e) {
            Logger.error("getPromotionDataById() Exception error: %s", e.getMessage());
        }

        return elements;
    }

    /**
     * Returns an empty JSONObject, not null, when the section or id is missing.
     */
    public JSONObject getPromotionById(String id) {
        try {
            return this.config.getJSONObject("promotions").getJSONObject(id);
        } catch (Exception e) {
            Logger.error("getPromotionDataById() Exception error: %s", e.getMessage());
            return new JSONObject();
        }
    }

    /**
     * Without a "promotions" object the put fails, is logged and nothing is stored.
     */
    public void setPromotionById(String id, JSONObject promotionJson) {
        try {
            this.config.optJSONObject("promotions").put(id, promotionJson);
        } catch (Exception e) {
            Logger.error("failed to set Promotion Data By Id " + e.getMessage());
        }
    }

    /**
     * Null both when "app" is missing and when it has no "elements" object.
     */
    public JSONObject getElements2() {
        try {
            if (this.config.getJSONObject("app").optJSONObject("elements") != null) {
                return this.config.getJSONObject("app").optJSONObject("elements");
            }
        } catch (Exception e) {
            Logger.error("getElements() Exception error: %s", e.getMessage());
        }
        return null;
    }

    /**
     * A failed read is not cached, so the next call tries again.
     */
    public String getSessionCount() {
        if (this.sessionCount != null) {
            return sessionCount;
        }

        try {
            this.sessionCount = this.config.getJSONObject("user").getString("SESSION_CNT");
            return this.sessionCount;
        } catch (Exception e) {
            Logger.error("getSessionCNT() Exception error: %s", e.getMessage());
            return null;
        }
    }

    @Override
    public String toString() {
        return this.config.toString();
    }
}

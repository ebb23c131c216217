/*
 * Builds a survey request from credentials, a device JSON object and a configuration map. It wraps
 * the device data in a DeviceInfo and gathers survey parameters for the getters.
 */
package survey;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class SurveyRequest {
    private String appKey;
    private String promotionId;
    private String userToken;
    private String locale;
    private DeviceInfo deviceInfo;
    private Map surveyParams;

    /**
     * configuration must be non-null because it is iterated. It is also passed to DeviceInfo as
     * that object's survey data.
     */
    public SurveyRequest(JSONObject json, String appKey, String userToken, String promotionId, String locale, Map extras, Map configuration, String matchingAudiences) {
        this.appKey = appKey;
        this.promotionId = promotionId;
        this.userToken = userToken;
        this.locale = locale;
        this.deviceInfo = new DeviceInfo(json, extras, configuration);

        // Only keys starting with "survey" are copied. The map is created lazily, so it stays null
        // if nothing qualifies.
        for (Map.Entry entry : (Set<Map.Entry>) configuration.entrySet()) {
            String key = (String) entry.getKey();
            if (key != null && key.startsWith("survey")) {
                if (surveyParams == null) {
                    this.surveyParams = new HashMap();
                }
                this.surveyParams.put(key, entry.getValue());
            }
        }

        if (matchingAudiences != null) {
            if (surveyParams == null) {
                this.surveyParams = new HashMap();
            }
            // For promotionId "42" the key is wm_promotion_42_audience.
            this.surveyParams.put(String.format("wm_promotion_%s_audience", promotionId), matchingAudiences);
        }
    }

    public String getAppKey() { return this.appKey; }

    public String getUserToken() { return this.userToken; }

    /**
     * Returns null when no key matched and matchingAudiences was null.
     */
    public Map getSurveyParams() {
        return this.surveyParams;
    }

    public String getPromotionId() { return this.promotionId; }
}

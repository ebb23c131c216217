/*
 * Models a campaign promotion that is read from a JSON object and can be written back to one. The
 * static fromJson reads the cls string, maps it to a PromotionType and builds the matching
 * subclass, and the JSON constructor here fills the fields shared by all kinds. While parsing,
 * parseTrigger records the trigger source in the PromotionSettings object the promotion owns, and
 * the key is stored there too, so toJson reads the key back from settings. Impression counts and
 * the cap check come from the LanguageMapStore singleton, looked up by promotionId.
 */
package app.model;

import android.text.TextUtils;

import app.overlay.CallToAction;
import app.overlay.DraggableCampaign;
import app.overlay.Flow;
import app.overlay.Logger;
import app.overlay.LanguageMapStore;
import app.overlay.PromotionAction;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class Promotion {

    /**
     * Wire values of the cls field; parseType maps each one to a PromotionType, some to a
     * differently named constant.
     */
    public static final String SWT_CONNECTED = "SWT_CONNECTED";
    public static final String SWT_ACTION = "SWT_ACTION";
    public static final String SWT_SPLIT = "SWT_SPLIT";
    public static final String SWT = "SWT";
    public static final String SWT_PENDING = "SWT_PENDING";
    public static final String WALKTHROUGH = "WALKTHROUGH";
    public static final String SURVEY = "SURVEY";
    public static final String NATIVE_SURVEY = "NATIVE_SURVEY";
    public static final String LAUNCHER = "LAUNCHER";
    public static final String PROMOTION_BUILDER = "PROMOTION_BUILDER";
    public static final String DATA = "WM_DATA";
    public static final String WAIT_FOR = "WAIT_FOR";
    public static final String NATIVE_RATE_US = "NATIVE_RATE_US";

    /**
     * JSON keys read by the JSON constructor; toJson writes most of them back under the same
     * names.
     */
    public final static String PROMOTION_INDEX ="_id";
    public final static String TRIGGER ="trigger";
    public final static String URL = "url";
    public final static String PRIORITY = "priority";
    public final static String CAP = "cap";
    public final static String FREQUENCY = "frequency";
    public final static String IN_SESSION = "inSession";
    public final static String TYPE = "type";
    public final static String NAME = "name";
    public final static String ENABLED = "enabled";

    public final static String PROMOTION_ID = "promotionID";
    public final static String CLS = "cls";
    public final static String KEY = "key";
    public final static String CAMPAIGN_REVISION_ID = "campaign_revision_id";
    public final static String PROMOTION_REVISION_ID = "promotion_revision_id";
    public final static String REVISION_ID = "revision_id";
    public final static String UI_TYPE = "ui_type";
    public static final String ACTIONS = "actions";
    public static final String ACCESSIBILITY = "accessibility";
    public static final String REQUEST_ACCESSIBILITY_FOCUS = "requestAccessibilityFocus";
    public static final String DIRECTION = "direction";

    public static final String CAMPAIGN_LABELS = "campaign_labels";

    /**
     * Stays 1 unless frequency.inSession has type impressions, and an interval of -1 becomes
     * Integer.MAX_VALUE.
     */
    private int frequencyInterval = 1;

    /**
     * An empty id is written by toJson as 0.
     */
    public String promotionId = "";
    public TriggerType trigger;
    private long promotionRevisionId;
    private String name;
    public int cap;
    private int priority;
    private boolean enabled;
    public PromotionType type;
    private String url;
    private String direction = "ltr";
    /**
     * The JSON constructor replaces this with optJSONObject's result, which is null when the
     * frequency key is absent.
     */
    private JSONObject frequency = new JSONObject();
    private String campaignRevisionId = "";
    private String revisionId = "-1";
    private String uiType;
    /**
     * Boxed so that null can mean the JSON had no accessibility object, as distinct from false.
     */
    private Boolean accessibilityFocus;
    /**
     * Created with the object, before the JSON constructor body runs, so parseTrigger and the key
     * assignment can write into it.
     */
    private PromotionSettings settings = new PromotionSettings();
    private ArrayList<Long> campaignLabels=new ArrayList<>();
    private List<PromotionAction> actions = new ArrayList<>();
    private boolean completed;

    public Promotion() {
    }

    /**
     * Appends every array entry as a long; an entry that cannot be read as a long throws, ends the
     * loop and is logged, keeping the labels already added.
     */
    private void parseCampaignLabels(JSONObject jsonObject) {
        try {
            JSONArray labels = jsonObject.optJSONArray(CAMPAIGN_LABELS);
            if (labels != null){
                for (int i = 0; i < labels.length(); i++) {
                    campaignLabels.add(labels.getLong(i));
                }
            }
        } catch (Exception ignore) {
            Logger.i("Failed to handle with promotion label " + ignore.getMessage());
        }
    }

    /**
     * Returns null for any cls string not listed; a null argument would throw, though optString
     * never supplies one.
     */
    private static PromotionType parseType(String type) {
        switch (type) {
            case SWT:
                return PromotionType.SWT;
            case WALKTHROUGH:
                return PromotionType.WALKTHROUGH;
            case SWT_ACTION:
                return PromotionType.SWT_ACTION;
            case SWT_SPLIT:
                return PromotionType.SPLIT;
            case SWT_PENDING:
                return PromotionType.PENDING;
            case SURVEY:
                return PromotionType.SURVEY;
            case NATIVE_SURVEY:
                return PromotionType.NATIVE_SURVEY;
            case PROMOTION_BUILDER:
                return PromotionType.PROMOTION;
            case LAUNCHER:
                return PromotionType.LAUNCHER;
            case WAIT_FOR:
                return PromotionType.WAIT_FOR;
            case NATIVE_RATE_US:
                return PromotionType.NATIVE_RATE_US;
            case DATA:
                return PromotionType.DATA;
            case SWT_CONNECTED:
                return PromotionType.CONNECTED;
        }
        return null;
    }

    /**
     * Besides returning the type, records the matching source in settings; any other code,
     * including the 0 that optInt gives for a missing trigger, returns null and leaves the source
     * at its default.
     */
    private TriggerType parseTrigger(int trigger) {
        switch (trigger) {
            case -1:
                settings.setTriggerSource(PromotionSettings.TriggerSource.TRIGGER_API);
                return TriggerType.TRIGGER_API;
            case 1:
                settings.setTriggerSource(PromotionSettings.TriggerSource.STATIC);
                return TriggerType.STATIC;
        }
        return null;
    }

    /**
     * version is 0 when absent. Only seven types get an object: PROMOTION, SURVEY and
     * NATIVE_SURVEY become Step, LAUNCHER becomes DraggableCampaign, WALKTHROUGH and SWT become
     * Flow, and NATIVE_RATE_US becomes CallToAction. Every other type, and an unknown cls, yields
     * null, so callers must check the result.
     */
    public static Promotion fromJson(JSONObject jsonObject) {
        Promotion promotion;
        int version = jsonObject.optInt("version");
        String type = jsonObject.optString(CLS);
        PromotionType promotionType = parseType(type);
        if (promotionType != null) {
            switch (promotionType) {
                case PROMOTION:
                case SURVEY:
                case NATIVE_SURVEY:
                    promotion = new Step(jsonObject, version, "");
                    break;
                case LAUNCHER:
                    promotion = new DraggableCampaign(jsonObject, version, "");
                    break;
                case WALKTHROUGH:
                case SWT:
                    promotion = new Flow(jsonObject, version);
                    break;
                case NATIVE_RATE_US:
                    promotion = new CallToAction(jsonObject, version);
                    break;
                default:
                    promotion = null;
            }
        } else {
            promotion = null;
        }
        return promotion;
    }

    public void setType(PromotionType type) {
        this.type = type;
    }

    public void markCompleted() {
        this.completed = true;
    }

    public void setPromotionId(String promotionId) {
        this.promotionId = promotionId;
    }

    /**
     * Writes cls and trigger only when set. Keys are put in order, so an exception stops at that
     * key and the earlier ones stay in the returned object.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            if (type != null) {
                jsonObject.put(Promotion.CLS, type.getWireName());
            }
            if (trigger != null) {
                jsonObject.put(Promotion.TRIGGER, trigger.getCode());
            }
            jsonObject.put(Promotion.KEY, this.settings.getKey());

            // The id must parse as a long: an id of abc throws NumberFormatException, which the
            // catch below logs, so the object holds only cls, trigger and key.
            jsonObject.put(Promotion.PROMOTION_INDEX, TextUtils.isEmpty(promotionId) ? 0 : Long.parseLong(promotionId));

            jsonObject.put(Promotion.URL, url);
            jsonObject.put(Promotion.PRIORITY, priority);
            jsonObject.put(Promotion.CAP, cap);
            jsonObject.put(Promotion.NAME, name);
            jsonObject.put(Promotion.ENABLED, enabled);
            jsonObject.put(Promotion.PROMOTION_REVISION_ID, promotionRevisionId);
            jsonObject.put(Promotion.DIRECTION, direction);
            jsonObject.put(Promotion.REVISION_ID, revisionId);
            jsonObject.put(Promotion.FREQUENCY, frequency);
            if (uiType != null) {
                jsonObject.put(Promotion.UI_TYPE, uiType);
            }

            JSONArray arrayActions = new JSONArray();
            for (int p = 0; p < actions.size(); p++) {
                // Each action is placed at the same index it has in the list.
                arrayActions.put(p, actions.get(p).toJson());
            }
            jsonObject.put(Promotion.ACTIONS, arrayActions);
        } catch (Exception e) {
            Logger.i(e.getMessage() + "");
        }
        return jsonObject;
    }

    public boolean isCompleted() {
        return completed;
    }

    /**
     * With cap 3 and 3 recorded impressions this returns true; a JSON cap of -1 was stored as
     * Integer.MAX_VALUE, so it can only be reached at that count.
     */
    public boolean isCapReached() {
        int impressions = LanguageMapStore.getInstance().getImpressions(promotionId);
        return impressions >= this.cap;
    }

    /**
     * Returns the field itself, so changes to the list change this promotion's actions.
     */
    public List<PromotionAction> getActions() {
        return actions;
    }

    public String getCampaignRevisionId() {
        return campaignRevisionId;
    }

    public int getCap() {
        return cap;
    }

    public PromotionType getType() {
        return this.type;
    }

    public String getDirection() {
        return direction;
    }

    public int getFrequencyInterval() {
        return frequencyInterval;
    }

    public Boolean getAccessibilityFocus() { return accessibilityFocus; }

    /**
     * Returns the field itself, so changes to the list change the stored labels.
     */
    public ArrayList<Long> getCampaignLabels() { return campaignLabels; }

    public String getName() {
        return name;
    }

    public int getPriority() {
        return priority;
    }

    public int getImpressionCount() {
        return LanguageMapStore.getInstance().getImpressions(promotionId);
    }

    public PromotionSettings getSettings() {
        return settings;
    }

    public String getPromotionId() {
        return promotionId;
    }

    public long getPromotionRevisionId() {
        return this.promotionRevisionId;
    }

    public TriggerType getTrigger() {
        return trigger;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * For walkthrough and SWT types this casts to Flow, the class fromJson builds for them, and
     * reports whether any of its steps has automation available.
     */
    public boolean hasVisibleChild() {
        if (!isWalkthroughOrSwt()) return false;

        List<Step> steps = ((Flow) this).getSteps();
        for (Step step : steps) {
            if (step.isAutomationAvailable()) return true;
        }

        return false;
    }

    /**
     * The cast runs before the type test, so any object that is not a Flow throws
     * ClassCastException, which is logged and gives false. Otherwise a walkthrough or SWT is
     * launchable only when its current step exists and passes isStepTypeZeroOrOne.
     */
    public boolean isLaunchable() {
        try {
            Flow flow = (Flow) this;
            Step step = flow.getCurrentStep();
            return isWalkthroughOrSwt() && step != null && step.isStepTypeZeroOrOne();
        } catch (Exception e) {
            Logger.i( e.getMessage() + "");
        }
        return false;
    }

    public boolean isLauncher() {
        return type == PromotionType.LAUNCHER;
    }

    @Override
    public String toString() {
        return "WMPromotionObject {" +
                "mPromotionId=" + promotionId +
                ", mTrigger='" + trigger + '\'' +
                ", mUrl=" + url + "'" +
                ", mPriority=" + priority + "'" +
                ", mCap=" + cap + "'" +
                ", mName=" + name +
                '}';
    }

    public boolean isNativeRateUs() {
        return type == PromotionType.NATIVE_RATE_US;
    }

    public boolean isSwt() {
        return type == PromotionType.SWT;
    }

    public boolean isWalkthroughOrSwt() {
        return type == PromotionType.WALKTHROUGH || type == PromotionType.SWT;
    }

    /**
     * Calling this() first runs the field initializers, so settings exists before parseTrigger
     * writes to it.
     */
    public Promotion(JSONObject jsonObject) {
        this();
        promotionId = jsonObject.optString(PROMOTION_INDEX);
        trigger = parseTrigger(jsonObject.optInt(TRIGGER));
        url = jsonObject.optString(URL);
        // Priority and cap default to 1 when missing; a cap of -1 is treated as unlimited by
        // storing Integer.MAX_VALUE.
        priority = jsonObject.optInt(PRIORITY, 1);
        cap = jsonObject.optInt(CAP, 1);
        if (cap == -1) {
            cap = Integer.MAX_VALUE;
        }

        // The interval is read only when frequency.inSession.type is impressions, e.g. an interval
        // of 3 stays 3, -1 becomes Integer.MAX_VALUE, and a missing interval gives 1.
        try {
            frequency = jsonObject.optJSONObject(FREQUENCY);
            if (frequency != null) {
                JSONObject inSession = frequency.optJSONObject(IN_SESSION);
                if (inSession != null) {
                    // optString yields an empty string rather than null, so the equals call below
                    // cannot throw.
                    String type = inSession.optString(TYPE);
                    if (type.equals("impressions")) {
                        frequencyInterval = inSession.optInt("interval", 1);
                        if (frequencyInterval == -1) {
                            frequencyInterval = Integer.MAX_VALUE;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.i(e.getMessage() + "");
        }

        name = jsonObject.optString(NAME);
        enabled = jsonObject.optBoolean(ENABLED);
        // Uses the same cls mapping as fromJson, so an unknown cls leaves type null.
        type = parseType(jsonObject.optString(CLS));
        settings.setKey(jsonObject.optString(KEY, ""));
        campaignRevisionId = jsonObject.optString(CAMPAIGN_REVISION_ID);
        // A missing promotion revision id becomes 1 and a missing revision id becomes -1.
        promotionRevisionId = jsonObject.optLong(PROMOTION_REVISION_ID, 1);
        revisionId = jsonObject.optString(REVISION_ID, "-1");
        // optString yields an empty string when the key is missing, so uiType is non-null after
        // this constructor.
        uiType = jsonObject.optString(UI_TYPE);

        // Each action is parsed on its own; a malformed entry is logged and skipped while the rest
        // are kept.
        JSONArray arrayActions = jsonObject.optJSONArray(ACTIONS);
        if (arrayActions != null) {
            for (int a = 0; a < arrayActions.length(); a++) {
                try {
                    actions.add(new PromotionAction(arrayActions.getJSONObject(a)));
                } catch (Exception e) {
                    Logger.i("Can't add action object from JSON - " + e.getMessage());
                }
            }
        }

        if (name == null) {
            name = jsonObject.optString(NAME);
        }

        // When _id is missing or empty, the id is taken from promotionID instead.
        if (TextUtils.isEmpty(promotionId)) {
            promotionId = jsonObject.optString(PROMOTION_ID);
        }

        JSONObject accessibilityObject = jsonObject.optJSONObject(ACCESSIBILITY);
        // Null when there is no accessibility object; otherwise requestAccessibilityFocus, which
        // is false when absent.
        accessibilityFocus = accessibilityObject != null ? accessibilityObject.optBoolean(REQUEST_ACCESSIBILITY_FOCUS) : null;
        direction = jsonObject.optString(DIRECTION, "ltr");
        parseCampaignLabels(jsonObject);
    }

}

/*
 * Holds per-screen element matching rules: a flag to skip the screen, optional web rules and
 * optional native rules, each read from and written to JSON. Native rule fields are boxed, so a
 * missing JSON key stays null and can later be filled by merge from another rule. The getters turn
 * null into false, an empty regex or defaultFeMethod. The copy constructors also go through those
 * getters, so copies have no unset fields.
 */
package app.overlay;

import org.json.JSONObject;

public class ScreenRules {
    public boolean ignoreScreen;
    public WebRule   webRule;
    public NativeRule nativeRule;
    //default
    public static int defaultFeMethod = 2;

    /**
     * Without JSON there is no web rule, and the native rule has every flag false, no regex and fe
     * method 2.
     */
    public ScreenRules(){
        this.ignoreScreen = false;
        this.webRule = null;
        this.nativeRule = new NativeRule(false, null, false, false, false, 2);
    }

    /**
     * A missing or non-object "web" or "native" entry leaves that rule null; a missing
     * ignore_screen reads as false.
     */
    public ScreenRules(JSONObject json){
        this.ignoreScreen = json.optBoolean("ignore_screen");
        this.webRule = json.optJSONObject("web") != null ? new WebRule(json.optJSONObject("web")) : null;
        this.nativeRule = json.optJSONObject("native") != null ? new NativeRule(json.optJSONObject("native")) : null;
    }

    /**
     * Deep copy through the rule copy constructors; a null other throws.
     */
    public ScreenRules(ScreenRules other){
        this.ignoreScreen = other.isIgnoreScreen();
        this.webRule = other.getWebRule() != null ? new WebRule(other.getWebRule()) : null;
        this.nativeRule = other.getNativeRule() != null ? new NativeRule(other.getNativeRule()) : null;
    }

    public NativeRule getNativeRule() {
        return nativeRule;
    }

    public WebRule getWebRule() {
        return webRule;
    }

    public boolean isIgnoreScreen() {
        return ignoreScreen;
    }

    /**
     * Web rules
     */
    public static class WebRule{
        public boolean ignoreText;
        public boolean identifyByText;
        public boolean ignoreId;

        public WebRule(boolean isIgnoreText, boolean isIdentifyByText, boolean ignoreId){
            this.ignoreText = isIgnoreText;
            this.identifyByText = isIdentifyByText;
            this.ignoreId = ignoreId;
        }

        public WebRule(WebRule other){
            this(other.isIgnoreText(), other.isIdentifyByText(), other.isIgnoreId());
        }

        public WebRule(JSONObject json){
            // IsIgnoreText and IsIdentifyByText default to false when absent, but IsIgnoreId
            // defaults to true.
            this(json.optBoolean("IsIgnoreText"), json.optBoolean("IsIdentifyByText"), json.optBoolean("IsIgnoreId", true));
        }

        public boolean isIdentifyByText() {
            return identifyByText;
        }

        public boolean isIgnoreId() {
            return ignoreId;
        }

        public boolean isIgnoreText() {
            return ignoreText;
        }

        public JSONObject toJson(){
            JSONObject json = new JSONObject();
            try {
                json.put("IsIgnoreText", this.ignoreText);
                json.put("IsIdentifyByText", this.identifyByText);
                json.put("IsIgnoreId", this.ignoreId);
            }
            catch (Exception e) {
                Logger.i("Exception: " + e.getMessage());
            }
            return json;
        }
    }

    /**
     * Native rules
     */
    public static class NativeRule{
        public String textMatchRegex;
        public Boolean ignoreText, ignoreId, matchAccessibilityId, ignoreClassName;
        public Integer feMethod;

        public NativeRule(Boolean isIgnoreText, String textMatchRegex, Boolean ignoreId, Boolean matchAccessibilityId, Boolean ignoreClassName, Integer feMethod){
            this.ignoreText = isIgnoreText;
            this.textMatchRegex = textMatchRegex;
            this.ignoreId = ignoreId;
            this.matchAccessibilityId = matchAccessibilityId;
            this.ignoreClassName = ignoreClassName;
            this.feMethod = feMethod;
        }

        public NativeRule(NativeRule other){
            // Copies through the getters, so unset fields become concrete. A rule with no
            // fe_method copies with feMethod equal to defaultFeMethod at that moment, and
            // mergeFrom no longer treats it as unset.
            this(other.isIgnoreText(), other.getTextMatchRegex(), other.isIgnoreId(), other.isMatchAccessibilityId(), other.isIgnoreClassName(), other.getFeMethod());
        }

        public NativeRule(JSONObject json){
            // A key that is absent leaves its field null rather than taking a default. This lets
            // mergeFrom tell unset fields apart from explicit false values.
            this(json.has("ignore_text") ? json.optBoolean("ignore_text") : null,
                    json.has("text_match_regex") ? json.optString("text_match_regex") : null,
                    json.has("ignore_id") ? json.optBoolean("ignore_id") : null,
                    json.has("match_accessibility_id") ? json.optBoolean("match_accessibility_id") : null,
                    json.has("ignore_class_name") ? json.optBoolean("ignore_class_name") : null,
                    json.has("fe_method") ? json.optInt("fe_method") : null);
        }

        /**
         * src wins field by field and dst fills the gaps; src itself is modified and returned, not
         * a copy. Example: src with only ignore_id true and dst with ignore_text true and
         * fe_method 1 merge to ignore_id true, ignore_text true and fe method 1. If either side is
         * null, the other is returned unchanged.
         */
        public static NativeRule merge(NativeRule dst, NativeRule src) {
            if (dst == null) {
                return src;
            }
            if (src == null) {
                return dst; // no src match
            }
            //override only null fields
            src.mergeFrom(dst);
            return src; // Merged rule
        }

        /**
         * Fills only this rule's null fields, reading src through its getters. Afterwards no field
         * is null: where both sides are unset, the field becomes false, "" or defaultFeMethod.
         */
        public final void mergeFrom(NativeRule src) {
            if (this.ignoreText == null) {
                this.ignoreText = src.isIgnoreText();
            }
            if (this.textMatchRegex == null) {
                this.textMatchRegex = src.getTextMatchRegex();
            }
            if (this.ignoreId == null) {
                this.ignoreId = src.isIgnoreId();
            }
            if (this.matchAccessibilityId == null) {
                this.matchAccessibilityId = src.isMatchAccessibilityId();
            }
            if (this.ignoreClassName == null) {
                this.ignoreClassName = src.isIgnoreClassName();
            }
            if (this.feMethod == null) {
                this.feMethod = src.getFeMethod();
            }
        }

        public int getFeMethod() {
            return this.feMethod != null ? this.feMethod : defaultFeMethod;
        }

        public void setIgnoreText(Boolean ignoreText) {
            this.ignoreText = ignoreText;
        }

        public String getTextMatchRegex() {
            return textMatchRegex != null ? textMatchRegex : "";
        }

        public boolean isIgnoreClassName() {
            return this.ignoreClassName != null ? this.ignoreClassName : false;
        }

        public boolean isIgnoreId() {
            return this.ignoreId != null ? this.ignoreId : false;
        }

        public boolean isIgnoreText() {
            return this.ignoreText != null ? this.ignoreText : false;
        }

        public boolean isMatchAccessibilityId() {
            return this.matchAccessibilityId != null ? this.matchAccessibilityId : false;
        }

        /**
         * Null fields are omitted because JSONObject.put removes the key for a null value. A rule
         * parsed from JSON therefore writes back exactly the keys it read.
         */
        public JSONObject toJson(){
            JSONObject json = new JSONObject();
            try {
                json.put("ignore_text", this.ignoreText);
                json.put("text_match_regex", this.textMatchRegex);
                json.put("ignore_id", this.ignoreId);
                json.put("match_accessibility_id", this.matchAccessibilityId);
                json.put("ignore_class_name", this.ignoreClassName);
                json.put("fe_method", this.feMethod);
            }
            catch (Exception e) {
                Logger.i("Exception: " + e.getMessage());
            }
            return json;
        }
    }

    /**
     * ignore_screen is always written; web and native are written only when present, matching what
     * the JSON constructor accepts.
     */
    public JSONObject toJson(){
        JSONObject json = new JSONObject();
        try {
            json.put("ignore_screen", this.ignoreScreen);
            if(webRule != null) {
                json.put("web", this.webRule.toJson());
            }
            if(nativeRule != null) {
                json.put("native", this.nativeRule.toJson());
            }
        }
        catch (Exception e) {
            Logger.i("Exception: " + e.getMessage());
        }
        return json;
    }
}

/*
 * Holds one survey question parsed from JSON on top of RequiredComponent's fields: input type,
 * placeholder, rating type and option limits. toJson adds the same five keys to the parent's JSON.
 * The answer in value is set only through setValue and is neither read from nor written to JSON.
 */
package app.overlay;

import org.json.JSONObject;

public class SurveyQuestion extends RequiredComponent {
    public String inputType;
    public int maxOptions;
    public int minOptions;
    public String placeholder;
    public String ratingType;
    public Object value;

    public SurveyQuestion(JSONObject json, String key) {
        super(json, key);
        // optString and optInt turn missing keys into empty strings and 0, so a question without
        // limits has minOptions and maxOptions of 0.
        this.inputType = json.optString("inputType");
        this.placeholder = json.optString("placeholder");
        this.minOptions = json.optInt("minOptions");
        this.maxOptions = json.optInt("maxOptions");
        this.ratingType = json.optString("ratingType");
    }

    public String getPlaceholder() {
        return this.placeholder;
    }

    public String getRatingType() {
        return this.ratingType;
    }

    public Object getValue() {
        return this.value;
    }

    public int getMaxOptions() {
        return this.maxOptions;
    }

    public int getMinOptions() {
        return this.minOptions;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            json.put("inputType", this.inputType);
            json.put("placeholder", this.placeholder);
            json.put("minOptions", this.minOptions);
            json.put("maxOptions", this.maxOptions);
            json.put("ratingType", this.ratingType);
        } catch (Exception e) {
            Logger.i(e.getMessage());
        }
        return json;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public String getInputType() {
        return this.inputType;
    }
}

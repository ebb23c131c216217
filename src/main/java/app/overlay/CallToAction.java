/*
 * A Promotion built from JSON that also reads a "cta" text and a "cta_id" number, which become an
 * empty string and 0 when absent.
 */
package app.overlay;

import app.model.Promotion;

import org.json.JSONObject;

public class CallToAction extends Promotion {

    private String ctaText;
    private long ctaId;

    public CallToAction(JSONObject data, int formatVersion) {

        super(data);

        ctaText = data.optString("cta");
        ctaId = data.optLong("cta_id");
    }

    public String getCtaText() {
        return ctaText;
    }

    public long getCtaId() {
        return ctaId;
    }
}

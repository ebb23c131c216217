/*
 * Holds one campaign label as its display name plus the raw label JSON, from which the id is read
 * on demand.
 */
package app.overlay;

import org.json.JSONObject;

/** A label the editor gives campaigns (power-mode filters): its name and id. */
public class CampaignLabel {
    private final String name;
    private final JSONObject label;

    public CampaignLabel(String name, JSONObject label) {
        this.name = name;
        this.label = label;
    }

    public String getName() {
        return name;
    }

    /** The label's id, which campaigns list in their campaign labels. */
    public String getCampaignId() {
        // Reads "id" from the JSON on each call, so both a null label object and a missing "id"
        // key give null.
        return label != null ? label.optString("id", null) : null;
    }
}

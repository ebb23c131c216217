/*
 * Holds a status string and a timestamp and converts them to and from a JSON object with keys
 * "status" and "timestamp"; toString produces the text that loadFromJson reads back.
 */
package app.overlay;

import org.json.JSONObject;

/**
 * What the user did last with a campaign (the CTA status, such as "abbi://maybe") and when, or
 * until when for "maybe". Stored as the JSON text of toString.
 */
public class PromoStatus {
    private String status;
    private long timestamp;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void loadFromJson(JSONObject json) {
        // A missing status gives null and a missing timestamp gives 0.
        status = json.optString("status", null);
        timestamp = json.optLong("timestamp");
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            // putOpt leaves the key out when status is null, and loadFromJson reads that back as
            // null.
            json.putOpt("status", status);
            json.put("timestamp", timestamp);
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
        return json.toString();
    }
}

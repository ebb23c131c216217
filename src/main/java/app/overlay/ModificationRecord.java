/*
 * A plain holder for one modification entry (goal id, id, label, type, timestamp and an enabled
 * flag), filled either through setters or from JSON.
 */
package app.overlay;

import org.json.JSONObject;

public class ModificationRecord {

    private String goalId;
    private String id;
    private String label;
    private String type;
    private long modificationTime;

    private boolean enabled = false;

    public ModificationRecord() {
    }

    public String getGoalId() {
        return goalId;
    }

    public void setModificationTime(long modificationTime) {
        this.modificationTime = modificationTime;
    }

    public void setGoalId(String goalId) {
        this.goalId = goalId;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getModificationTime() {
        return modificationTime;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Reads only goal_id, id and modification_ts, so label and type stay null and enabled stays
     * false. A missing string key becomes an empty string via optString, and a missing or
     * non-numeric timestamp becomes 0.
     */
    public ModificationRecord(JSONObject json) {
        goalId = json.optString("goal_id");
        id = json.optString("id");
        modificationTime = json.optLong("modification_ts", 0);
    }
}

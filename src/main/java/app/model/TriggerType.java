/*
 * Trigger codes read from a promotion's trigger field: -1 and 1.
 */
package app.model;

public enum TriggerType {
    TRIGGER_API(-1),
    STATIC(1);

    public final int code;

    TriggerType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Only STATIC has a label; TRIGGER_API reports Unknown.
     */
    public String getLabel() {
        if(code == STATIC.code) return "Static";
        else return "Unknown";
    }
}

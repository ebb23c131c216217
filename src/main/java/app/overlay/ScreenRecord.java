/*
 * Adds one data string to ModificationRecord, set and read as is, with no parsing.
 */
package app.overlay;

/** A captured screen (view) of the app as the editor API lists it, with its capture data. */
public class ScreenRecord extends ModificationRecord {
    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}

/*
 * Extends GoalGroup with an optional done style parsed from the JSON "doneStyle" object; when it
 * is absent or parsing throws, the failure is logged and doneStyle stays null.
 */
package app.overlay;

import org.json.JSONObject;

public class StepWithDoneStyle extends GoalGroup {
    public ViewStyle doneStyle;

    public StepWithDoneStyle(JSONObject obj, String type) {
        super(obj, type);
        try {
            JSONObject js = obj.optJSONObject("doneStyle");
            if(js!=null) doneStyle = ViewStyleParser.parseViewStyle(js);
        }
        catch(Exception e) { Logger.i(e.getMessage()); }
    }

    public ViewStyle getDoneStyle() {
        return doneStyle;
    }
}

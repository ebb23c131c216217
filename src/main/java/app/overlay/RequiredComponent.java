/*
 * A goal group that reads a "mandatory" flag from its JSON, pushes it into each SurveyQuestion
 * among its widgets at construction, and writes the flag back out on top of the parent's
 * serialized fields.
 */
package app.overlay;

import java.util.List;

import org.json.JSONObject;

public class RequiredComponent extends GoalGroup {

    public boolean mandatory;

    public RequiredComponent(JSONObject jsonObject, String ctaId) {
        super(jsonObject, ctaId);
        // optBoolean yields false when the key is absent or not a boolean, so questions default to
        // optional.
        mandatory = jsonObject.optBoolean("mandatory");
        List<InAppElement> widgets = getWidgets();
        if (widgets != null) {
            for (InAppElement widget : widgets) {
                if (widget instanceof SurveyQuestion) {
                    SurveyQuestion qd = (SurveyQuestion)widget;
                    qd.setMandatory(mandatory);
                }
            }
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = super.toJson();
        try {
            jsonObject.put("mandatory", mandatory);
        } catch (Exception e) {
            Logger.i(e.getMessage());
        }
        return jsonObject;
    }

    /**
     * Only this group's field changes; questions already set in the constructor keep their earlier
     * value.
     */
    public void setMandatory(boolean mandatory) {
        this.mandatory = mandatory;
    }

    public boolean getMandatory() {
        return mandatory;
    }
}

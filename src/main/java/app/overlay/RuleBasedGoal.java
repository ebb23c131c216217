/*
 * A ModificationRecord built from JSON that also carries an expression string and an attributes
 * object read from the same JSON. Its enforced flag starts false and changes only through
 * setEnforced.
 */
package app.overlay;

import org.json.JSONObject;

public class RuleBasedGoal extends ModificationRecord
{
    public String expression;
    public JSONObject attributes;
    public boolean enforced = false;

    public RuleBasedGoal(JSONObject obj)
    {
        super(obj);

        try
        {
            // optString yields an empty string for a missing key, while optJSONObject yields null.
            expression = obj.optString("expression");
            attributes = obj.optJSONObject("attributes");
        }
        catch(Exception e)
        {
            Logger.error("WMRuleBasedGoalObject " + e.getMessage());
        }
    }

    public void setEnforced(boolean enforced)
    {
        this.enforced = enforced;
    }

    public void setExpression(String expression)
    {
        this.expression = expression;
    }

    public boolean isEnforced()
    {
        return enforced;
    }

    public String getExpression()
    {
        return expression;
    }

    public JSONObject getAttributes()
    {
        return attributes;
    }
}

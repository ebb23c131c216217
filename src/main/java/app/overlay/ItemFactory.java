/*
 * Picks the InAppElement subclass for one JSON item from its type and, for groups, its groupType.
 */
package app.overlay;

import org.json.JSONObject;

public abstract class ItemFactory {

    public static InAppElement createItem(JSONObject item, String origin) {
        // optString gives an empty string for a missing key. An item with no type therefore
        // becomes a plain InAppElement, and a group with no groupType becomes a GoalGroup. For
        // example, type group with groupType carousel yields a PagerStyle.
        String type = item.optString("type");
        if (type != null) {
            switch (type) {
                case "group":
                    String groupType = item.optString("groupType");
                    if (groupType != null)
                        switch (groupType) {
                            case "carousel":
                                return new PagerStyle(item, origin);
                            case "onboarding-list-item":
                                return new StepWithDoneStyle(item, origin);
                            case "survey-item":
                                return new RequiredComponent(item, origin);
                            default:
                                return new GoalGroup(item, origin);
                        }
                    break;
                case "input":
                    return new SurveyQuestion(item, origin);
                default:
                    return new InAppElement(item, origin);
            }
        }
        return null;
    }

}

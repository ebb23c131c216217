/*
 * Builds a new name-to-rule map of every condition type each time it is called, sorted and looked
 * up without regard to case, so "not" and "NOT" find the same entry. Most entries come from
 * factory methods on ElementConditions, TriggerCondition, ValueRule, ConditionRule, ScheduleRule
 * and ListCondition. The "!"-prefixed names are separate keys with their own rules rather than
 * negations built on top of NOT. The NOT rule is defined inline: it reads its first value as an
 * Integer and returns 1 when that value is 0, else 0. For example [0] gives 1 and [5] gives 0, and
 * a non-Integer value throws ClassCastException.
 */
package app.overlay;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public abstract class ConditionRegistry {
    public static Map buildConditionMap() {
        Map allConditions = new TreeMap(String.CASE_INSENSITIVE_ORDER);

        allConditions.put("NOT", new RuleBase(1) {
            @Override
            public Integer evaluate(List values) {
                return ((Integer) values.get(0)).intValue() == 0 ? 1 : 0;
            }
        });

        allConditions.put("ELEMENT_CURRENTLY_SHOWN", ElementConditions.currentlyShown());
        allConditions.put("ELEMENT_CURRENTLY_NOT_SHOWN", ElementConditions.currentlyNotShown());
        allConditions.put("ELEMENT_IS_EXISTS", ElementConditions.exists());
        allConditions.put("ELEMENT_IS_NOT_EXISTS", ElementConditions.notExists());
        allConditions.put("ELEMENT_WAS_INTERACTED", ElementConditions.wasInteracted());
        allConditions.put("ELEMENT_WAS_NOT_INTERACTED", ElementConditions.wasNotInteracted());
        allConditions.put("ELEMENT_IS_INTERACTED", ElementConditions.isInteracted());
        allConditions.put("ELEMENT_WAS_SHOWN", ElementConditions.wasShown());
        allConditions.put("ELEMENT_WAS_NOT_SHOWN", ElementConditions.wasNotShown());

        allConditions.put("CAMPAIGN_WAS_SHOWN_IN_SESSION", TriggerCondition.isSeenByUser());
        allConditions.put("CAMPAIGN_WAS_NOT_SHOWN_IN_SESSION", TriggerCondition.notSeenByUser());
        allConditions.put("CAMPAIGN_WAS_SHOWN_IN_PREVIOUS_SESSION", TriggerCondition.isShown());
        allConditions.put("CAMPAIGN_WAS_NOT_SHOWN_IN_PREVIOUS_SESSION", TriggerCondition.notShown());
        allConditions.put("CAMPAIGN_WAS_INTERACTED_IN_SESSION", TriggerCondition.triggeredInCurrent());
        allConditions.put("CAMPAIGN_WAS_NOT_INTERACTED_IN_SESSION", TriggerCondition.notTriggeredInCurrent());
        allConditions.put("CAMPAIGN_WAS_INTERACTED_IN_PREVIOUS_SESSION", TriggerCondition.triggeredInPrevious());
        allConditions.put("CAMPAIGN_WAS_NOT_INTERACTED_IN_PREVIOUS_SESSION", TriggerCondition.notTriggeredInPrevious());

        allConditions.put("GOAL_REACHED", ValueRule.createRule());
        allConditions.put("VISITED_VIEW", ConditionRule.createMatchRule());
        allConditions.put("!VISITED_VIEW", ConditionRule.createIgnoreMatchRule());
        allConditions.put("VIEW", ConditionRule.createExcludedRule());
        allConditions.put("!VIEW", ConditionRule.createNotExcludedRule());
        allConditions.put("SCHEDULE", ScheduleRule.createTimeRangeRule());
        allConditions.put("TIME_METRIC", ScheduleRule.createWeeklyRule());
        allConditions.put("IN_LIST", ListCondition.newContainsCondition());
        allConditions.put("!IN_LIST", ListCondition.newNotContainsCondition());

        return allConditions;
    }
}

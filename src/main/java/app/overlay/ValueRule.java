/*
 * Defines a rule that counts recorded events matching a base64 JSON query and compares that count
 * with a target from the same query. createRule returns an always-enabled instance whose evaluate
 * decodes the first operand, asks AttributeEvaluator for the count and applies the named operator
 * from RuleContext; defaultValue gives 0.
 */
package app.overlay;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The ValueRule class inherits from RuleBase class.
 */

public abstract class ValueRule extends RuleBase {

    public ValueRule() {
        super(1);
    }

    @Override
    public Integer defaultValue(List rule) {
        return 0;
    }

    public static ValueRule createRule() {
        return new ValueRule() {
            @Override
            public Integer evaluate(List operands) {
                try {
                    // Only the first operand is read; its value must be base64 JSON with name,
                    // session, value, operator and optional attributes.
                    final String key = ((RuleContext.RuleValue) operands.get(0)).getValue();
                    if (key != null) {
                        JSONObject query = ViewUtils.decodeBase64Json(key);
                        if (query != null) {
                            final String eventId = query.optString("name");
                            final String operation = query.optString("session");
                            final JSONArray attributes = query.optJSONArray("attributes");
                            final String operator = query.optString("operator");

                            int value;
                            if (attributes != null) {
                                // Only the first attribute filter is used; an empty attributes
                                // array throws, and the rule yields 0.
                                final JSONObject data = (JSONObject) attributes.get(0);
                                final String attrKey = data.optString("key");
                                final String attrOperator = data.optString("operator");
                                final String attrValue = data.optString("value");
                                final AttributeEvaluator evaluator = AttributeEvaluator.getInstance();
                                value = evaluator.count(eventId, operation, attrKey, attrOperator, attrValue);
                            } else {
                                final AttributeEvaluator evaluator = AttributeEvaluator.getInstance();
                                value = evaluator.count(eventId, operation, null, null, null);
                            }
                            // A non-numeric value throws NumberFormatException, so the rule yields
                            // 0. The rule value is passed first and the count second, e.g. value
                            // "3" with 5 matching events calls op.evaluate("3", "5").
                            final int ruleValue = Integer.parseInt(query.optString("value"));
                            // An unknown operator name falls through to the 0 result.
                            if (RuleContext.operators.containsKey(operator)) {
                                final Operators.Operator op = RuleContext.operators.get(operator);
                                return op.evaluate(String.valueOf(ruleValue), String.valueOf(value));
                            }
                        }
                    }
                } catch (Exception e) {
                    Logger.i(e.getMessage());
                }
                return 0;
            }

            @Override
            public boolean isEnabled() {
                return true;
            }
        };
    }
}

/*
 * Builds a fresh symbol-to-operator map on every call. Each operator defers to compare and turns
 * the sign of the result into 1 or 0.
 */
package app.overlay;

import java.util.HashMap;
import java.util.Map;

/** The comparison operators of the segmentation expressions, by their symbol. */
public abstract class Operators {

    public interface Operator {
        /** 1 when "left op right" holds, else 0. Both sides compare as numbers when both are. */
        Integer evaluate(String left, String right);
    }

    public static Map<String, Operator> create() {
        Map<String, Operator> operators = new HashMap<>();
        operators.put("==", (l, r) -> compare(l, r) == 0 ? 1 : 0);
        operators.put("!=", (l, r) -> compare(l, r) != 0 ? 1 : 0);
        operators.put(">", (l, r) -> compare(l, r) > 0 ? 1 : 0);
        operators.put("<", (l, r) -> compare(l, r) < 0 ? 1 : 0);
        operators.put(">=", (l, r) -> compare(l, r) >= 0 ? 1 : 0);
        operators.put("<=", (l, r) -> compare(l, r) <= 0 ? 1 : 0);
        return operators;
    }

    public static int compare(String left, String right) {
        try {
            // Compares as numbers when both sides parse, so "10" > "9" holds. If either side fails
            // to parse or is null, both compare as strings, where "10" < "abc" and null reads as
            // "null".
            return Double.compare(Double.parseDouble(left), Double.parseDouble(right));
        } catch (Exception e) {
            return String.valueOf(left).compareTo(String.valueOf(right));
        }
    }
}

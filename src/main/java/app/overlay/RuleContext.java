/*
 * Parses and evaluates one expression per call by recursive descent. or calls and, and calls not,
 * not calls comparison, comparison calls primary, and primary recurses into or for parentheses and
 * arguments; so || binds loosest and comparisons bind tightest. The Parser keeps only the text and
 * a cursor, pos, that each step advances. Results travel upward as Integer 1 or 0, or as a
 * RuleValue for an uncombined literal, and isTrue turns either into a boolean.
 */
package app.overlay;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Evaluates a segmentation expression, for example
 * "VIEW('Main') && !IN_LIST('a', 'vip') || GOAL_REACHED('eyJ...') && 'x' == 'x'":
 * the operators || && ! and the comparisons of Operators, parentheses, literals in single quotes,
 * numbers, true and false, and the rules of ConditionRegistry called by name. A literal argument
 * reaches its rule as a RuleValue, a nested call or parenthesis as its Integer result.
 */
public class RuleContext {
    /**
     * Shared by all instances; comparison looks up each of its six symbols here, so all six must
     * be present.
     */
    public static final Map<String, Operators.Operator> operators = Operators.create();
    private final Map rules = ConditionRegistry.buildConditionMap();

    /** A literal argument of a rule: its text without the quotes. */
    public static class RuleValue {
        private final String value;

        public RuleValue(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public static class EvaluationResult {
        private boolean value;
        private final String updatedExpression;
        private final boolean updated;

        public EvaluationResult(boolean value, String updatedExpression, boolean updated) {
            this.value = value;
            this.updatedExpression = updatedExpression;
            this.updated = updated;
        }

        public boolean getValue() {
            return value;
        }

        public void setResult(boolean value) {
            this.value = value;
        }

        public boolean hasUpdatedExpression() {
            return updated;
        }

        public String getUpdatedExpression() {
            return updatedExpression;
        }
    }

    /**
     * Anything left after the parsed expression and trailing spaces, such as the ")" in "1)",
     * throws IllegalArgumentException instead of being ignored; an unknown rule, an unclosed quote
     * or bracket, or a missing ")" throws the same type.
     */
    public EvaluationResult evaluate(String expression) {
        Parser parser = new Parser(expression);
        Object result = parser.or();
        parser.skipSpaces();
        if (parser.pos < expression.length()) {
            throw new IllegalArgumentException("unexpected '" + expression.substring(parser.pos) + "'");
        }
        return new EvaluationResult(isTrue(result), expression, false);
    }

    /**
     * Integers are true when nonzero; any other value is read as text. Text that is a decimal
     * number is true when nonzero, and otherwise only "true" in any case counts. Examples: "0" is
     * false, "-2.5" true, "TRUE" true, "yes" false.
     */
    static boolean isTrue(Object value) {
        if (value instanceof RuleValue) {
            value = ((RuleValue) value).getValue();
        }
        if (value instanceof Integer) {
            return (Integer) value != 0;
        }
        String text = String.valueOf(value);
        if (text.matches("-?\\d+(\\.\\d+)?")) {
            return Double.parseDouble(text) != 0;
        }
        return "true".equalsIgnoreCase(text);
    }

    private class Parser {
        final String text;
        int pos;

        Parser(String text) {
            this.text = text;
        }

        void skipSpaces() {
            while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
                pos++;
            }
        }

        boolean take(String token) {
            skipSpaces();
            if (text.startsWith(token, pos)) {
                pos += token.length();
                return true;
            }
            return false;
        }

        Object or() {
            Object left = and();
            while (take("||")) {
                Object right = and();
                // The right side must still be parsed to move pos past it, so its rules run even
                // when the left side already decides the result.
                left = isTrue(left) || isTrue(right) ? 1 : 0;
            }
            return left;
        }

        Object and() {
            Object left = not();
            while (take("&&")) {
                Object right = not();
                left = isTrue(left) && isTrue(right) ? 1 : 0;
            }
            return left;
        }

        Object not() {
            skipSpaces();
            // A leading ! is negation unless it begins != or begins the name of a registered rule
            // followed by "(", which primary then reads as part of the name. Negation recurses, so
            // !!x gives x as 1 or 0.
            if (text.startsWith("!", pos) && !text.startsWith("!=", pos) && !isRuleAt(pos)) {
                pos++;
                return isTrue(not()) ? 0 : 1;
            }
            return comparison();
        }

        Object comparison() {
            Object left = primary();
            // Longer symbols are tried before their prefixes, so >= is not read as > followed by a
            // stray =. Only one comparison is read, and both sides are compared as text, for
            // example "1" or "0" from a call against a literal.
            for (String symbol : new String[]{"==", "!=", ">=", "<=", ">", "<"}) {
                if (take(symbol)) {
                    Object right = primary();
                    return operators.get(symbol).evaluate(String.valueOf(valueOf(left)), String.valueOf(valueOf(right)));
                }
            }
            return left;
        }

        Object valueOf(Object value) {
            return value instanceof RuleValue ? ((RuleValue) value).getValue() : value;
        }

        /**
         * Reads letters, digits and underscores after position at. It is true only if that word,
         * including the character at at, is a rule name and "(" follows immediately, with no
         * space.
         */
        boolean isRuleAt(int at) {
            int end = at + 1;
            while (end < text.length() && (Character.isLetterOrDigit(text.charAt(end)) || text.charAt(end) == '_')) {
                end++;
            }
            return end < text.length() && text.charAt(end) == '(' && rules.containsKey(text.substring(at, end));
        }

        Object primary() {
            skipSpaces();
            if (take("(")) {
                Object value = or();
                expect(')');
                // A parenthesized expression always yields 1 or 0, even around a single literal:
                // ('x') == 'x' compares "0" with "x".
                return isTrue(value) ? 1 : 0;
            }
            // Text up to the next quote is taken as is, with no escapes; '' gives an empty
            // RuleValue.
            if (pos < text.length() && text.charAt(pos) == '\'') {
                int end = text.indexOf('\'', pos + 1);
                if (end < 0) {
                    throw new IllegalArgumentException("unclosed quote");
                }
                String literal = text.substring(pos + 1, end);
                pos = end + 1;
                return new RuleValue(literal);
            }
            int start = pos;
            if (pos < text.length() && text.charAt(pos) == '!') {
                pos++;
            }
            // Unquoted words may hold digits, dots, dashes and brackets, so 3.5, -1 and true each
            // stay one RuleValue.
            while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || "_.-[]".indexOf(text.charAt(pos)) >= 0)) {
                pos++;
            }
            String word = text.substring(start, pos);
            if (word.isEmpty()) {
                throw new IllegalArgumentException("unexpected '" + text.substring(pos) + "'");
            }
            skipSpaces();
            if (pos < text.length() && text.charAt(pos) == '(') {
                pos++;
                return call(word);
            }
            return new RuleValue(word);
        }

        Object call(String name) {
            RuleBase rule = (RuleBase) rules.get(name);
            if (rule == null) {
                throw new IllegalArgumentException("unknown rule " + name);
            }
            List args = new ArrayList();
            skipSpaces();
            if (!take(")")) {
                do {
                    args.add(argument());
                } while (take(","));
                expect(')');
            }
            // The arguments are parsed either way, so pos ends after ")"; a disabled rule then
            // gives defaultValue with the same arguments.
            return rule.isEnabled() ? rule.evaluate(args) : rule.defaultValue(args);
        }

        /** A literal, a bracketed list such as [s1,s2] (one value), or a nested expression. */
        Object argument() {
            skipSpaces();
            // A list is cut at the first "]" and keeps its brackets, so the commas inside it don't
            // split arguments: [s1,s2] reaches the rule as the single value "[s1,s2]".
            if (pos < text.length() && text.charAt(pos) == '[') {
                int end = text.indexOf(']', pos);
                if (end < 0) {
                    throw new IllegalArgumentException("unclosed [");
                }
                String list = text.substring(pos, end + 1);
                pos = end + 1;
                return new RuleValue(list);
            }
            Object value = or();
            // A lone literal stays a RuleValue; a comparison, combination or call becomes 1 or 0,
            // so a rule that returns 5 is passed on as 1.
            return value instanceof RuleValue ? value : Integer.valueOf(isTrue(value) ? 1 : 0);
        }

        void expect(char c) {
            skipSpaces();
            if (pos >= text.length() || text.charAt(pos) != c) {
                throw new IllegalArgumentException("expected " + c + " at " + pos);
            }
            pos++;
        }
    }
}

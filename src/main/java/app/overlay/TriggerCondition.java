/*
 * Creates rule predicates that return 1 for true and 0 for false; each factory returns an
 * anonymous subclass and passes an argument count and a result type to RuleBase. Every predicate
 * returns 1 straight away while FlowManager reports a started flow, even the negated ones. The
 * trigger predicates take a campaign id and a bracketed list of step ids and ask CtaManager about
 * its previous-session or current-session set. The shown and seen predicates ask AnalyticsManager,
 * using either a promotion id or a long value parsed from the parameter.
 */
package app.overlay;

import android.text.TextUtils;

import app.prefs.AnalyticsManager;

import java.util.List;

public abstract class TriggerCondition extends RuleBase {

    public TriggerCondition(int argCount, int resultType) {
        super(argCount, resultType);
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    /**
     * When a rule cannot be evaluated, its fallback result is 0.
     */
    @Override
    public Integer defaultValue(List<RuleContext.RuleValue> params) {
        return 0;
    }



    /**
     * params are a campaign id and a bracketed list of step ids; this checks the previous-session
     * set. For example, "c1" with "[s1,s2]" checks "c1,s1" and "c1,s2", and any
     * match gives 1.
     */
    public static TriggerCondition triggeredInPrevious() {
        return new TriggerCondition(2, 2) {
            @Override
            public Integer evaluate(List<RuleContext.RuleValue> params) {
                // An active flow makes this pass without looking at the parameters.
                if (FlowManager.getInstance().isStarted()) {
                    return 1;
                }

                String campId = params.get(0).getValue();
                String triggers = params.get(1).getValue();

                if (TextUtils.isEmpty(triggers) || TextUtils.isEmpty(campId)) {
                    return 0;
                }
                // The text must contain a closing ']': otherwise lastIndexOf returns -1 and
                // substring throws, and nothing here catches it.
                triggers = triggers.substring(triggers.indexOf('[') + 1, triggers.lastIndexOf(']'));
                // Ids are not trimmed, so "[s1, s2]" asks about "c1, s2", which never matches the
                // keys CtaManager stores.
                String[] targetsIds = triggers.split(",");
                for (String ti : targetsIds) {
                    // Empty ids are skipped, so "[]" splits into one empty string and returns 0.
                    if (!TextUtils.isEmpty(ti) && CtaManager.getInstance().isTriggeredPrevious(String.format("%s,%s", campId, ti))) {
                        return 1;
                    }
                }

                return 0;
            }
        };
    }

    /**
     * Checks the current-session set, using the same id format as above.
     */
    public static TriggerCondition triggeredInCurrent() {
        return new TriggerCondition(2, 1) {
            @Override
            public Integer evaluate(List<RuleContext.RuleValue> params) {
                if (FlowManager.getInstance().isStarted()) {
                    return 1;
                }
                String campId = params.get(0).getValue();
                String triggers = params.get(1).getValue();

                if (TextUtils.isEmpty(triggers) || TextUtils.isEmpty(campId)) {
                    return 0;
                }
                // The list may contain ANY: "c1" with "[ANY]" returns 1 once any step of c1 has
                // been recorded in this session, because addTriggered also stores the "c1,ANY"
                // marker.
                triggers = triggers.substring(triggers.indexOf('[') + 1, triggers.lastIndexOf(']'));
                String[] targetsIds = triggers.split(",");
                for (String ti : targetsIds) {
                    if (!TextUtils.isEmpty(ti) && CtaManager.getInstance().isTriggeredCurrent(String.format("%s,%s", campId, ti))) {
                        return 1;
                    }
                }

                return 0;


            }
        };
    }

    /**
     * Negation of triggeredInPrevious, except in its edge cases: a missing campaign id or list
     * returns 1, while an empty id in the list returns 0.
     */
    public static TriggerCondition notTriggeredInPrevious() {
        return new TriggerCondition(2, 2) {
            @Override
            public Integer evaluate(List<RuleContext.RuleValue> params) {
                if (FlowManager.getInstance().isStarted()) {
                    return 1;
                }
                String campId = params.get(0).getValue();
                String triggers = params.get(1).getValue();

                if (TextUtils.isEmpty(triggers) || TextUtils.isEmpty(campId)) {
                    return 1;
                }
                triggers = triggers.substring(triggers.indexOf('[') + 1, triggers.lastIndexOf(']'));
                String[] targetsIds = triggers.split(",");
                for (String ti : targetsIds) {
                    // "[]" splits into one empty string and so returns 0, although an empty
                    // triggers string returns 1 earlier; "[,s1]" also returns 0.
                    if (TextUtils.isEmpty(ti) || CtaManager.getInstance().isTriggeredPrevious(String.format("%s,%s", campId, ti))) {
                        return 0;
                    }
                }

                return 1;
            }
        };
    }

    /**
     * Returns 1 only when none of the listed ids is in the current-session set, using the same
     * parsing and empty-id rules as notTriggeredInPrevious.
     */
    public static TriggerCondition notTriggeredInCurrent() {
        return new TriggerCondition(2, 0) {
            @Override
            public Integer evaluate(List<RuleContext.RuleValue> params) {
                if (FlowManager.getInstance().isStarted()) {
                    return 1;
                }
                String campId = params.get(0).getValue();
                String triggers = params.get(1).getValue();

                if (TextUtils.isEmpty(triggers) || TextUtils.isEmpty(campId)) {
                    return 1;
                }
                triggers = triggers.substring(triggers.indexOf('[') + 1, triggers.lastIndexOf(']'));
                String[] targetsIds = triggers.split(",");
                for (String ti : targetsIds) {
                    if (TextUtils.isEmpty(ti) || CtaManager.getInstance().isTriggeredCurrent(String.format("%s,%s", campId, ti))) {
                        return 0;
                    }
                }

                return 1;
            }
        };
    }

    /**
     * The single parameter is a promotion id; a missing or null parameter returns 0, not 1,
     * although this is a negated check.
     */
    public static TriggerCondition notShown() {
        return new TriggerCondition(1, 2) {
            @Override
            public Integer evaluate(List<RuleContext.RuleValue> params) {
                if (FlowManager.getInstance().isStarted()) {
                    return 1;
                }
                if (params.size() > 0) {
                    if (params.get(0) != null && params.get(0).getValue() != null) {
                        return (!AnalyticsManager.getInstance().isPromoSeen(params.get(0).getValue())) ? 1 : 0;
                    }
                }
                return 0;
            }
        };
    }

    public static TriggerCondition notSeenByUser() {
        return new TriggerCondition(1, 0) {
            @Override
            public Integer evaluate(List<RuleContext.RuleValue> params) {
                if (FlowManager.getInstance().isStarted()) {
                    return 1;
                }
                if (params.size() > 0) {
                    if (params.get(0) != null && params.get(0).getValue() != null) {
                        // The parameter must parse as a long; other text throws
                        // NumberFormatException, which is not caught here.
                        return (!AnalyticsManager.getInstance().isPromoSeenAfter(Long.parseLong(params.get(0).getValue()))) ? 1 : 0;
                    }

                }
                return 0;
            }
        };
    }

    /**
     * Positive form of notShown: returns 1 only when AnalyticsManager reports the promotion as
     * seen.
     */
    public static TriggerCondition isShown() {
        return new TriggerCondition(1, 2) {
            @Override
            public Integer evaluate(List<RuleContext.RuleValue> params) {
                if (FlowManager.getInstance().isStarted()) {
                    return 1;
                }
                if (params.size() > 0) {
                    if (params.get(0) != null && params.get(0).getValue() != null) {
                        return AnalyticsManager.getInstance().isPromoSeen(params.get(0).getValue()) ? 1 : 0;
                    }
                }
                return 0;
            }
        };
    }

    /**
     * Positive form of notSeenByUser, with the same long parsing; a missing or null parameter
     * returns 0.
     */
    public static TriggerCondition isSeenByUser() {
        return new TriggerCondition(1, 1) {
            @Override
            public Integer evaluate(List<RuleContext.RuleValue> params) {
                if (FlowManager.getInstance().isStarted()) {
                    return 1;
                }
                if (params.size() > 0) {
                    if (params.get(0) != null && params.get(0).getValue() != null) {
                        return AnalyticsManager.getInstance().isPromoSeenAfter(Long.parseLong(params.get(0).getValue())) ? 1 : 0;
                    }
                }
                return 0;
            }
        };
    }
}

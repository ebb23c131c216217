/*
 * A process-wide singleton that keeps every tracked event in a list as its name, its attribute map
 * and the SDK session key current when it was tracked. trackEvent appends to the list and forwards
 * the goal, and count filters the list. Static methods lock on the class and instance methods on
 * the instance. shutdown drops the instance, so the next getInstance starts empty, while reset
 * clears the current one.
 */
package app.overlay;

import org.json.JSONArray;
import org.json.JSONObject;

import app.prefs.AnalyticsManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The events the host tracks (AppContext.trackEvent), sent to the stats server as goals and
 * counted for goals (GOAL_REACHED, GOAL_COUNT) and onboarding lists. Kept in memory for the
 * process.
 */
public final class AttributeEvaluator {
    private static AttributeEvaluator instance;
    private final List<Object[]> events = new ArrayList<>();

    public static synchronized AttributeEvaluator getInstance() {
        if (instance == null) {
            instance = new AttributeEvaluator();
        }
        return instance;
    }

    public static synchronized void shutdown() {
        instance = null;
    }

    public static synchronized void reset() {
        getInstance().clear();
    }

    private synchronized void clear() {
        events.clear();
    }

    public synchronized void trackEvent(String name, Map params, String url) {
        // Copies params so that adding "url" leaves the caller's map unchanged; params must not be
        // null, since the HashMap copy constructor throws on null.
        Map attributes = new HashMap(params);
        if (url != null) {
            attributes.put("url", url);
        }
        events.add(new Object[]{name, attributes, UserData.getInstance().getSdkSessionKey()});
        // The goal sent carries the caller's params without the added url, which goes as its own
        // argument.
        AnalyticsManager.getInstance().sendGoal(name, new JSONObject(params), url);
    }

    public int getGoalCount(String goalName) {
        return count(goalName, "any", null, null, null);
    }

    /**
     * How many events named eventId were tracked, in the current session only when session is
     * "current"; with a key, only those whose attribute key compares to value by the operator
     * (Operators symbols).
     */
    public synchronized int count(String eventId, String session, String key, String operator, String value) {
        // Any other value, such as "any", counts events from every session.
        String currentSession = "current".equals(session) ? UserData.getInstance().getSdkSessionKey() : null;
        int count = 0;
        for (Object[] event : events) {
            if (!event[0].equals(eventId) || (currentSession != null && !currentSession.equals(event[2]))) {
                continue;
            }
            if (key != null) {
                Object attribute = ((Map) event[1]).get(key);
                Operators.Operator op = RuleContext.operators.get(operator);
                // The attribute is compared in its string form; a missing attribute, an unknown
                // operator symbol or a result of 0 leaves the event uncounted.
                if (attribute == null || op == null || op.evaluate(String.valueOf(attribute), value) == 0) {
                    continue;
                }
            }
            // Example: with events A in session s1, A in s2 and B in s2, and s2 current,
            // count("A", "current", ...) is 1, and with "any" it is 2.
            count++;
        }
        return count;
    }

    /** The state of an onboarding list: the ids of its items done, none at first. */
    public String createOnboardingListState(String campaignId) {
        // Always "[]", the empty JSON array, whatever the campaign.
        return new JSONArray().toString();
    }

    /** Marks the item itemId of the onboarding list done in its "oblist_" user attribute. */
    public void recordCompletion(String campaignId, String goal, String itemId) {
        try {
            Object state = UserData.getInstance().getEventTracker().getAttribute("oblist_" + campaignId);
            JSONArray done = new JSONArray(state == null ? createOnboardingListState(campaignId) : state.toString());
            for (int i = 0; i < done.length(); i++) {
                if (itemId.equals(done.optString(i))) {
                    // An item already listed leaves the state untouched, so repeated completions
                    // have no further effect.
                    return;
                }
            }
            // Example: a stored ["a"] with itemId "b" writes ["a","b"] back.
            done.put(itemId);
            AppContext.setUserAttribute("oblist_" + campaignId, done.toString());
        } catch (Exception e) {
            // Any failure, such as a stored value that is not a JSON array, is logged with the
            // goal name and not rethrown.
            Logger.error("failed to record completion of " + goal + ": " + e.getMessage());
        }
    }
}

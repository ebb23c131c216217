/*
 * Loads the goals in the constructor and, if there are any, starts a loop on its own worker
 * thread. The loop evaluates each goal not yet reached and reschedules itself every 1000 ms. The
 * reached set is touched only by tasks run on that worker, reset included. stopSampling ends the
 * loop and quits the thread.
 */
package app.overlay;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.prefs.AnalyticsManager;

/**
 * Rule-based goals: the goals of the app definition ("__ctx__" "goals") whose expression is
 * checked once a second; a goal reached is sent once per session.
 */
public class RuleBasedGoalTracker {
    private final List<RuleBasedGoal> goals = new ArrayList<>();
    private final Set<String> reached = new HashSet<>();
    private final WorkerThread worker = new WorkerThread("RuleBasedGoalTracker");
    private volatile boolean sampling;

    public RuleBasedGoalTracker(AppConfig config) {
        JSONArray list = config.context != null ? config.context.optJSONArray("goals") : null;
        // Entries that are not JSON objects are skipped; with no goals, sampling stays false and
        // no work is posted.
        for (int i = 0; list != null && i < list.length(); i++) {
            if (list.optJSONObject(i) != null) {
                goals.add(new RuleBasedGoal(list.optJSONObject(i)));
            }
        }
        if (!goals.isEmpty()) {
            sampling = true;
            worker.runOnWorker(this::sample);
        }
    }

    private void sample() {
        if (!sampling) {
            return;
        }
        for (RuleBasedGoal goal : goals) {
            String id = goal.getGoalId();
            // A goal already reached skips evaluation, so it is sent only once until reset clears
            // the set.
            if (!reached.contains(id) && ExpressionEvaluator2.evaluate(goal.getExpression()).getValue()) {
                reached.add(id);
                AnalyticsManager.getInstance().sendGoal(id, goal.getAttributes(), null);
            }
        }
        worker.postDelayedOnWorker(this::sample, 1000);
    }

    public void stopSampling() {
        sampling = false;
        worker.quitThread();
    }

    /** A new session: every goal can be reached again. */
    public void reset() {
        worker.runOnWorker(reached::clear);
    }
}

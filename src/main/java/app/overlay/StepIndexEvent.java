/*
 * Maps the boolean outcome of a split step to the next step id through the step's next-step map.
 */
package app.overlay;

import app.model.Step;

/** The outcome of a split step: the step to go to, from the step's next-step map. */
public class StepIndexEvent implements Bindable {
    private final Step step;
    private final boolean result;

    public StepIndexEvent(Step step, boolean result) {
        this.step = step;
        this.result = result;
    }

    /** The id of the step the outcome leads to, or -1 when the map names none. */
    public int getStepIndex() {
        // true looks up "yes" and false looks up "no"; a missing map, a missing key or a value
        // that is not an Integer gives -1.
        Object next = step.getNextStepMap() != null ? step.getNextStepMap().get(result ? "yes" : "no") : null;
        return next instanceof Integer ? (Integer) next : -1;
    }
}

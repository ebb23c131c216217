/*
 * Implements PagerBinder with the fixed values 40 and 500, and binds a step by calling the
 * callback with null at once.
 */
package app.overlay;

import app.model.Step;

public class DefaultDelayPolicy implements PagerBinder {
    @Override
    public int getIndex() {
        return 40;
    }

    @Override
    public int getTotal() {
        return 500;
    }

    @Override
    public void bind(Step step, SwtActionStep.StepCallback listener) {
        listener.onEvent(null);
    }
}

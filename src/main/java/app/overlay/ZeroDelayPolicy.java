/*
 * Implements PagerBinder with both values zero, and binds a step by calling the callback with null
 * at once.
 */
package app.overlay;

import app.model.Step;

public class ZeroDelayPolicy implements PagerBinder {
    @Override
    public int getIndex() {
        return 0;
    }

    @Override
    public int getTotal() {
        return 0;
    }

    @Override
    public void bind(Step step, SwtActionStep.StepCallback listener) {
        listener.onEvent(null);
    }
}

/*
 * Binds a step to a callback and reports its index and total.
 */
package app.overlay;

import app.model.Step;

public interface PagerBinder {
    void bind(Step step, SwtActionStep.StepCallback callback);
    int getIndex();
    int getTotal();
}

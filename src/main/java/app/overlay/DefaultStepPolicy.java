/*
 * A PagerBinder that binds nothing: bind at once reports onAttemptDone(false) to a non-null
 * callback, with a fixed total of 500 and index 0.
 */
package app.overlay;

import app.model.Step;

public class DefaultStepPolicy implements PagerBinder {
    @Override
    public void bind(Step step, SwtActionStep.StepCallback callback) {
        if (callback != null) {
            callback.onAttemptDone(false);
        }
    }

    @Override
    public int getTotal() {
        return 500;
    }

    @Override
    public int getIndex() {
        return 0;
    }
}

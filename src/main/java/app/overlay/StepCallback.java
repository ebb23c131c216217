/*
 * Callback interface whose one method signals that a step is done.
 */
package app.overlay;

public interface StepCallback
{
    public void onStepDone();
}

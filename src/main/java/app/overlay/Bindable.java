package app.overlay;

/** What a walk-thru step hands on when it ends: an event for SwtActionStep.StepCallback. */
public interface Bindable {
}

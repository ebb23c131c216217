/*
 * Adds to the CTA listener the survey-field selection and the start and end of the step whose
 * widget it listens to.
 */
package app.overlay;

/**
 * Listener of a survey step's widgets (Widget.setListener): the CTA events plus the survey
 * fields' own events.
 */
public interface ElementCallback extends CtaHolder.CtaListener {
    void onElementSelected(EnabledListener field);

    void onStepStarted(Widget widget);

    void onStepFinished(Widget widget);
}

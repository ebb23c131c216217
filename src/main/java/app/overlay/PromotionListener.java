/*
 * Callbacks from the capture buttons: start or cancel precise capture, go to the next step, or
 * hide.
 */
package app.overlay;

/** The precise-capture buttons (CaptureButtonsLayout) tell the capture screen what the user chose. */
public interface PromotionListener {
    void onPreciseStart();

    void onPreciseCancel();

    void onNext();

    void onHide();
}

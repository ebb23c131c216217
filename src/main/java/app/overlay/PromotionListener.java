package app.overlay;

/** The precise-capture buttons (CaptureButtonsLayout) tell the capture screen what the user chose. */
public interface PromotionListener {
    void onShow2();

    void onDismiss2();

    void onNext();

    void onHide();
}

/*
 * Callbacks, one per overlay view type: badge, action, progress tracker, capture overlay and
 * status banner.
 */
package app.overlay;

public interface ScreenListener {
    void onBadgeLayout(BubbleContainerView action);

    void onActionView(ActionView act);

    void onProgressTracker(ProgressTracker event);

    void onOverlayView(PreciseCaptureView view);

    void onStatusBannerView(StatusBannerView statusBannerView);
}

/*
 * Three callbacks; onForegroundChanged carries the new state of the navigate toggle.
 */
package app.overlay;

/** Taps on the power-mode bubble (OverlayController): start, stop, and the navigate toggle. */
public interface TrackerListener {
    void onTrackerStart();

    void onTrackerStop();

    void onForegroundChanged(boolean navigating);
}

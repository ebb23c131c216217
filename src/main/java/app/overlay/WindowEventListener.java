/*
 * Receives touch, back-key and focus events from hooked windows; isTouchAllowed returns true
 * unless an implementer overrides it.
 */
package app.overlay;

import android.view.MotionEvent;

/** Receives the events of the host's windows that the SDK hooks (WindowCallbackHook, OverlayController2). */
public interface WindowEventListener {
    void dispatchTouchEvent(MotionEvent event);

    /** True when the SDK consumed the back key. */
    boolean onBackPressed();

    void onWindowFocusChanged(boolean hasFocus);

    default boolean isTouchAllowed() {
        return true;
    }
}

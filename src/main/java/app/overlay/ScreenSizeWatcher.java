/*
 * Watches an activity's window decor view for layout changes and, when one qualifies, asks
 * ViewTouchTracker to rescan the current activity and then calls the callback. The constructor
 * registers a touch callback with the ViewTouchTracker singleton. attach records the display size
 * once and starts listening, and detach stops listening. The callback is held weakly, so it is
 * skipped once it has been collected.
 */
package app.overlay;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;

import java.lang.ref.WeakReference;

public class ScreenSizeWatcher implements View.OnLayoutChangeListener {
    public Point lastSize;
    public WeakReference<Callback> callbackRef;

    public ScreenSizeWatcher(ViewTouchTracker.TouchCallback touchCallback, Callback callback) {
        callbackRef = new WeakReference<>(callback);
        ViewTouchTracker.getInstance().addTouchListener(touchCallback);
    }

    public void notifyLayoutChanged() {
        ViewTouchTracker.getInstance().scanCurrentActivity();
        // The callback is skipped if it has been collected, but the rescan still runs.
        if (callbackRef.get() != null) {
            callbackRef.get().onComplete();
        }
    }

    public void attach(Activity activity) {
        // Only the first attach records the size, and nothing here updates it afterwards.
        if (lastSize == null) {
            lastSize = ViewUtils.getDisplaySize();
        }
        View decorView = ViewUtils.getWindowDecorView(activity);
        if (decorView != null) {
            ViewTouchTracker.getInstance().onActivityResumed(activity);
            decorView.addOnLayoutChangeListener(this);
        }
    }

    public void detach(Activity activity) {
        View decorView = ViewUtils.getWindowDecorView(activity);
        if (decorView != null) {
            decorView.removeOnLayoutChangeListener(this);
        }
    }

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        int deltaWidth;
        int deltaHeight = 0;
        try {
            int oldWidth = oldRight - oldLeft;
            int newWidth = right - left;

            deltaWidth = newWidth - oldWidth;
            int oldHeight = oldBottom - oldTop;
            int newHeight = bottom - top;

            deltaHeight = newHeight - oldHeight;
            if (lastSize != null) {
                // Compares the size change to lastSize. Example: growing from 0x0 to exactly
                // 1080x2340 with lastSize 1080x2340 does not notify. Going from 1080x2340 to
                // 1080x2000 does notify, because the width change is 0.
                if (deltaWidth == 0 || deltaHeight == 0 || deltaWidth != lastSize.x || deltaHeight != lastSize.y) {
                    notifyLayoutChanged();
                }
            }
        } catch (Exception exception) {
            Logger.error("error: %s", exception.getMessage());
        }
    }
}

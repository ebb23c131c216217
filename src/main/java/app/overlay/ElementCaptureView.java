/*
 * Capture-mode overlay that listens to ViewTouchTracker while shown and stops listening when
 * hidden or dismissed. Each touched target either gets a highlight drawn or has an element
 * description captured asynchronously, which is passed to listener.onTargetFound.
 */
package app.overlay;

import android.view.View;

public class ElementCaptureView extends BaseOverlay implements ViewTouchTracker.TouchCallback {

    public ElementCaptureView(BaseOverlay.OverlayListener listener) {
        super(listener);
    }

    @Override
    public void onDismiss() {
        onHide();
    }

    /**
     * The view tag under tagKey chooses the action. A positive tag that equals 2, or any positive
     * tag on a small root view, shows a highlight; for example, tag 2 gives a highlight. A tag of
     * 1 on a full-size root, or no tag at all, captures a description instead. The touch is
     * reported as handled in every case, including after an exception.
     */
    @Override
    public boolean onTouchTarget(View target, int x, int y) {
        try {
            if (((target.getTag(tagKey)) != null &&
                    (int) target.getTag(tagKey) > 0) &&
                    (((int) target.getTag(tagKey) == 2 || ViewUtils.isSmallView(target.getRootView())))) {
                showHighlight(x, y, target, null, false);
                return true;
            } else {
                describeElement(x, y, target);
                return true;
            }
        } catch (Exception e) {
            Logger.i(
                    "handleCaptureElement#onMappedViewTouch() exception while trying to create element. error: %s",
                    e.getMessage());
            return true;
        }
    }

    @Override
    public void onTargetClicked(int x, int y, View target) {
        describeElement(x, y, target);
    }

    @Override
    public void renderHighlight(View target, ContentData desc, int x, int y, boolean isDesignMode) {

        // A highlight is drawn only when the target's root view is small; otherwise nothing
        // happens.
        if (ViewUtils.isSmallView(target.getRootView())) {
            showHighlight(x, y, target, desc, false);
        }
    }

    @Override
    public void onShow() {
        super.onShow();

        ViewTouchTracker.getInstance().addTouchListener(this);
    }

    @Override
    public void onHide() {
        super.onHide();

        ViewTouchTracker.getInstance().removeTouchListener(this);
    }

    public final void describeElement(final int x, final int y, final View target) {
        try {
            // Capture runs asynchronously and a null description is ignored. listener.onClose is
            // called right after the capture starts, without waiting for the callback.
            ViewHelper.captureElementAsync(x, y, target, true, new ViewHelper.CaptureCallback() {
                @Override
                public void onElementCaptured(ContentData desc) {
                    if (desc == null) {
                        return;
                    }

                    try {
                        if (listener != null) {
                            listener.onTargetFound(desc, target);
                        }
                     } catch (Exception e) {
                        Logger.i(e.toString());
                    }
                }
            });
        if (this.listener != null) {
            listener.onClose();
        }
        } catch (Exception e) {
            Logger.i("Exception while trying to create element description. error: %s",
                    e.getMessage());
        }
    }
}

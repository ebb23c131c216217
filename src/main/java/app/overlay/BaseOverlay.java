/*
 * Draws a dimmed overlay over the current activity with a spotlight cut around one target view,
 * plus a round button that widens or refreshes the selection. showHighlight builds the views,
 * shifts the target's bounds by the window location of its topmost child, and wires a touch
 * handler and a button click handler. Those handlers share the highlight, container,
 * backgroundLayer, rootView and button fields with removeViews. A touch inside the spotlight
 * removes the overlay and hands the target to the subclass through onTargetClicked. The button
 * instead rebuilds the overlay around the target's parent view, or around a web element looked up
 * again.
 */
package app.overlay;

import androidx.core.view.ViewCompat;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Subclasses decide how a highlight is rendered and what a target touch does. Each showHighlight
 * call overwrites highlight, container, backgroundLayer and rootView, so only the latest overlay
 * can be reached through them and through removeViews.
 */
public abstract class BaseOverlay implements DismissListener {
    public HighlightBounds highlight;
    public RelativeLayout container, backgroundLayer;
    public OverlayListener listener;
    public ViewGroup rootView;
    public ImageButton button;
    /**
     * Button edge length is 30 dp converted to pixels. It sets the layout size, and halved it
     * gives the corner radius and the horizontal centering offset.
     */
    public final int buttonSize = ViewUtils.dpToPxInt(30);
    /**
     * The touch handler stores the value 2 on the target under this key before onTargetClicked
     * runs.
     */
    public final int tagKey = ViewIds.elementStateTag;

    public abstract void renderHighlight(final View target, ContentData elementDesc, final int x, final int y, final boolean isKeepPopupFlow);
    public abstract void onTargetClicked(final int x, final int y, final View target);

    public BaseOverlay(OverlayListener listener) {
        this.listener = listener;
    }

    /**
     * Returns without drawing when no activity is current. The spotlight comes from the web
     * element's frame when elementDesc carries one; otherwise it comes from the target's global
     * visible rectangle.
     */
    public void showHighlight(final int x, final int y, final View target, ContentData elementDesc, final boolean isKeepPopupFlow){
        final Activity activity = AppInspector.getInstance().getCurrentActivity();
        if (activity == null) return;

        View topChild = ViewUtils.getTopmostChildView(target);
        int[] topLoc = new int[2];
        topChild.getLocationInWindow(topLoc);

        Rect rect = new Rect();
        if(elementDesc != null && elementDesc.getWebElemDesc() != null){
            RectF rectF = elementDesc.getWebElemDesc().getFrame();
            rect = new Rect((int)rectF.left, (int)rectF.top, (int)rectF.right, (int)rectF.bottom);
        }
        else {
            target.getGlobalVisibleRect(rect);
        }
        // Shifts the bounds by the topmost child's window location. A target at global (100, 300)
        // under a child at window (0, 80) gives left 100 and top 220, and right and bottom shift
        // by the same amounts.
        rect.left -= topLoc[0];
        rect.right -= topLoc[0];
        rect.top -= topLoc[1];
        rect.bottom -= topLoc[1];

        // The highlight keeps the shifted rectangle. The spotlight drawable built from it becomes
        // the container's background, and the touch handler tests touches against the highlight's
        // touch area.
        highlight = new HighlightBounds(activity, target, new RectF(rect));
        highlight.setLeft(rect.left);
        highlight.setTop(rect.top);
        SpotlightDrawable spotDrawable = new SpotlightDrawable(highlight);

        container = new RelativeLayout(activity);
        // Each overlay view gets this same tag string: the container, the background layer and the
        // button.
        container.setTag("WALKME_VIEW");
        //Force LTR
        try{
            // Any Throwable from the direction call is only logged, so the overlay is still built
            // without forced LTR; the same pattern guards the other direction calls below.
            container.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        } catch (Throwable e) {
            Logger.i(e.getMessage());
        }

        // The dimming layer is black at alpha 200 of 255. It goes into the window's decor view,
        // not into the container, so every teardown path removes it separately.
        backgroundLayer = new RelativeLayout(activity);
        backgroundLayer.setTag("WALKME_VIEW");
        backgroundLayer.setBackgroundColor(Color.argb(200, 0, 0, 0));
        ViewGroup decorDrawer = ViewUtils.getWindowDecorView(activity);
        if(decorDrawer != null) {
            decorDrawer.addView(backgroundLayer);
        }

        ViewGroup.MarginLayoutParams containerLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        //Container layout params to LTR
        try{
            containerLayoutParams.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        } catch (Throwable e) {
            Logger.i(e.getMessage());
        }
        container.setLayoutParams(containerLayoutParams);
        ViewUtils.setBackgroundDrawable(container, spotDrawable);
        // Only ACTION_DOWN inside the highlight's touch area counts as a hit. A hit removes the
        // container and the dim layer, tags the target, calls onTargetClicked with the original x
        // and y, drops the button and tells the touch tracker to ignore the event. Misses, other
        // actions and exceptions leave consumed false.
        container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean consumed = false; //set once the target was touched
                try {
                    if (event.getAction() == MotionEvent.ACTION_DOWN && rootView != null && highlight != null) {
                        if (highlight.getTouchArea().contains(event.getX(), event.getY())) {
                            if (null != container && null != container.getParent()) {
                                ((ViewGroup) container.getParent()).removeView(container);
                            }
                            if (null != backgroundLayer && null != backgroundLayer.getParent()) {
                                ((ViewGroup) backgroundLayer.getParent()).removeView(backgroundLayer);
                            }
                            target.setTag(tagKey, 2);
                            onTargetClicked(x, y, target);
                            consumed = true;
                            if (button != null) {
                                ((ViewGroup) button.getParent()).removeView(button);
                                // Clearing the field lets the next showHighlight build a fresh
                                // button, because the button is only created while this field is
                                // null.
                                button = null;
                            }
                            ViewTouchTracker.getInstance().ignoreEvent(event);
                        }
                    }
                } catch (Exception e) {
                    Logger.i(e.getMessage());
                }
                // With isKeepPopupFlow true and a hit, this returns false, so the down event
                // reaches the views below. Every other combination returns true, so the overlay
                // swallows the touch.
                return !isKeepPopupFlow || !consumed; //pass the MotionEvent on only if the target was touched in the keep popup flow
            }
        });
        // Whenever the container leaves the window, by any route, the dim layer in the decor view
        // is removed with it.
        container.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if(null != backgroundLayer && null != backgroundLayer.getParent()) {
                    ((ViewGroup)backgroundLayer.getParent()).removeView(backgroundLayer);
                }
            }
        });
        // Prefers the frontmost popup's root and falls back to the front root view. The container
        // is appended as the last child and given elevation 100, so it draws over its siblings.
        rootView = (ViewGroup)ViewUtils.getFrontPopupView();
        if(rootView == null) {
            rootView = (ViewGroup) ViewUtils.getFrontRootView();
        }
        if(rootView != null){
            rootView.addView(container, rootView.getChildCount());
            ViewCompat.setElevation(container, 100);
        }

        // A button left over from an earlier call is kept as it is; it is neither rebuilt nor
        // repositioned.
        if (button == null) {
            button = ViewUtils.createImageButton(0, CampaignKeys.capturePlusPath, activity.getApplicationContext());
            button.setId(ViewIds.captureButtonId);
            button.setTag("WALKME_VIEW");

            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(Color.parseColor(Theme.COLOR_ERROR));
            // A corner radius of half the edge length makes the square background a circle.
            gradientDrawable.setCornerRadius(buttonSize >> 1);
            button.setBackground(gradientDrawable);

            ViewGroup.MarginLayoutParams layoutParams = new RelativeLayout.LayoutParams(buttonSize, buttonSize);

            try {
                layoutParams.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            } catch (Throwable e) {
                Logger.i(e.getMessage());
            }
            button.setLayoutParams(layoutParams);
            // The click only acts while the highlighted target is still attached to a parent. It
            // removes the dim layer, the button and the container, and nulls button so the next
            // showHighlight builds a new one. It then rebuilds the overlay one level out.
            Bindings.ClickBinder.setOnClickListener(button, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (highlight != null && highlight.getTargetView() != null && highlight.getTargetView().getParent() != null) {
                            if (null != backgroundLayer && null != backgroundLayer.getParent()) {
                                ((ViewGroup) backgroundLayer.getParent()).removeView(backgroundLayer);
                            }
                            if(button != null) {
                                ((ViewGroup) button.getParent()).removeView(button);
                            }
                            if(rootView != null){
                                rootView.removeView(container);
                            }
                            button = null;
                            if(highlight.getTargetView() != null)
                            {
                                // For web or Flutter targets that have a web element description,
                                // the element is requested again asynchronously. The overlay is
                                // redrawn on the same host view around the returned element. An
                                // empty or null result leaves the overlay removed.
                                if(ElementFinder.getInstance().isWebOrFlutterView(highlight.getTargetView()) && elementDesc != null && elementDesc.getWebElemDesc() != null)
                                {
                                    ElementFinder.getInstance().requestWebViewElement(highlight.getTargetView(), elementDesc.getWebElemDesc(), new HybridCursor.FindCallback() {
                                        @Override
                                        public void onEmpty() {
                                        }

                                        @Override
                                        public void onFound(UiElement result, boolean hasError) {
                                            if (result != null) {
                                                ContentData newElementDesc = new ContentData();
                                                newElementDesc.setWebElemDesc(result);
                                                showHighlight(x, y, highlight.getTargetView(), newElementDesc, isKeepPopupFlow);
                                            }
                                        }
                                    });
                                }
                                else {
                                    // For other targets the spotlight moves to the parent view
                                    // with no description. Repeated clicks therefore climb the
                                    // hierarchy one level at a time until the target has no
                                    // parent, after which the click does nothing.
                                    View parent = (View) highlight.getTargetView().getParent();
                                    showHighlight(x, y, parent, null, isKeepPopupFlow);
                                }

                            }
                        }
                    } catch (Exception e) {
                        Logger.i(e.getMessage());
                    }
                }
            });
            try {
                button.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            } catch (Throwable e) {
                Logger.i(e.getMessage());
            }
            // Placed against the highlight's bounds and the height of the target's topmost child.
            positionButton(button, highlight.getBounds(), topChild);
            container.addView(button);
        }
    }

    /**
     * Centers the button horizontally on rect. It goes below rect, with a gap of twice the
     * highlight padding, if it fits within root's height; otherwise it goes the same gap above.
     * Example: size 90, padding 10, centerX 500, bottom 1000 and root height 1920 give x 455 and y
     * 1020, since 1000 + 90 + 20 = 1110 is under 1920.
     */
    public final void positionButton(View button, Rect rect, View root){
        float buttonLeft = rect.centerX() - (buttonSize >> 1);
        int offset = 0;
        // Without a highlight the gap is zero.
        if(highlight != null){
            offset = highlight.getPadding();
        }
        float buttonTop;
        if(rect.bottom + buttonSize + (offset * 2) < root.getHeight()){
            buttonTop = rect.bottom + (offset * 2);
        }
        else {
            buttonTop = rect.top - buttonSize - (offset * 2);
        }

        button.setX(buttonLeft);
        button.setY(buttonTop);
    }

    public void setListener(OverlayListener listener) {
        this.listener = listener;
    }

    public void onShow() {
    }

    public void onHide() {
    }

    /**
     * Removes the dim layer and the container, and the button inside the container goes with it.
     * The fields keep their references, and views that are already detached are skipped.
     */
    public void removeViews(){
        if (null != backgroundLayer && null != backgroundLayer.getParent()) {
            ((ViewGroup) backgroundLayer.getParent()).removeView(backgroundLayer);
        }
        if (rootView != null && container != null && container.getParent() != null) {
            rootView.removeView(container);
        }
    }

    /**
     * Callbacks to the overlay's owner; this base class only stores the listener and never calls
     * it.
     */
    public interface OverlayListener {
        /** A capture screen that only picks elements ignores the loaded data. */
        default void onDataLoaded(ArrayList newDataList, HashMap updateMessages) {
        }

        void onClose();
        void onTargetFound(ContentData elementDesc, View target);
    }

}

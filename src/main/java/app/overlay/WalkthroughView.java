/*
 * Shows a walkthrough step as an overlay container placed near an anchor view. The constructor
 * builds the container from the campaign's component styles, picks the entrance animation, and can
 * make accessibility clicks on the anchor close the step. A global layout listener then positions
 * the container: it keeps it on screen, pins it to the bottom for input targets, and flips it
 * between top and bottom when it would cover the anchor. On the first settled layout it shows the
 * container with the chosen animation. Touch and element-match callbacks decide when the step is
 * dismissed or cancelled.
 */
package app.overlay;

import java.util.List;
import androidx.core.view.ViewCompat;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.accessibility.AccessibilityEvent;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import app.model.Component;
import app.model.Promotion;

import java.lang.ref.WeakReference;

public class WalkthroughView extends BaseOverlayView implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Guards show so the entrance animation runs only on the first layout that is allowed to show.
     */
    public boolean firstLayout = true;

    public WalkthroughView(Context context, RelativeLayout.LayoutParams params, Promotion campaign,
                           CtaHolder.CtaListener listener) {
        super(context, params, campaign, listener);
        // The campaign must be a Flow; any other type throws here, outside the try block.
        Flow flow = (Flow) campaign;
        initViews(context);
        // An animation set on the step's config takes priority over the flow-wide one.
        callback = (config != null && config.getAnimation() != null) ?
                config.getAnimation() : flow.getAnimation();
        try {
            final AppConfig appConfig = AppInspector.getInstance().getConfigValue();
            if (anchorView != null && appConfig != null && appConfig.isAccessibilityEnabled()) {
                // When accessibility is enabled, a click reported on the anchor dismisses the
                // step.
                anchorView.setAccessibilityDelegate(new View.AccessibilityDelegate() {
                    @Override
                    public void onPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
                        super.onPopulateAccessibilityEvent(host, event);
                        if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_CLICKED) {
                            dismiss();
                        }
                    }
                });
            }
            // A positive z translation draws the overlay above siblings that are at the default
            // elevation.
            ViewCompat.setTranslationZ(this, 1.0f);
        } catch (Exception e) {
            Logger.i(e.getMessage());
        }
    }

    @Override
    public void onOffsetChanged(int x, int y) {
        if (animator != null)
            animator.refresh();
    }

    @Override
    public void onBoundsChanged(RectF bounds) {
        if (animator != null)
            animator.updateRect(bounds);
    }

    /**
     * Returns true only when the touch is consumed. An inside touch on a highlight dismisses and
     * consumes. Other inside touches focus the anchor's text field, keep an active input step
     * open, or dismiss, and then return false. Outside touches return the style's auto-close flag,
     * after cancelling first when the primary element dismisses on any tap.
     */
    @Override
    public boolean handleTouchDown(View child, MotionEvent event) {
        final Flow flow = (Flow) host;
        if (isTouchInside(event)) {
            // close if highlight walkthrough touched
            if (config != null && config.isHighlight()) {
                dismiss();
                return true;
            }
            if (!flow.isCurrentStepActive() && keyboardEnabled) {
                if (anchorView != null)
                    focusEditText(anchorView);
            } else if (flow.isCurrentStepActive() &&
                    (flow.getCurrentData() != null && flow.getCurrentData().isInputElement())) {
                // stays open while the current input element is active
            } else {
                dismiss();
            }
        } else if (flow.getCurrentStep() != null && flow.getCurrentStep().getPrimaryElement() != null
                && flow.getCurrentStep().getPrimaryElement().isDismissOnAnyTap()) {
            sendCancel();
            return style != null && style.isAutoClose();
        } else {
            return style != null && style.isAutoClose();
        }
        return false;
    }

    /**
     * Components without a canvas entry are skipped. A mask component applies its parsed style,
     * and a promotion component builds the container except on tablets. If the container cannot be
     * created, the method stops and later components are left unprocessed.
     */
    public final void initViews(Context context) {
        try {
            if (config == null) { return; }
            for (Component comp : (List<Component>) config.getComponents()) {
                StyledWidgetList styledWidgets = (StyledWidgetList) config.getCanvas().get(comp.getCanvasId());
                if (styledWidgets == null) continue;
                ViewStyle style = ViewStyleParser.parseViewStyle(styledWidgets.getStyle());
                switch (comp.getType()) {
                    case COMPONENT_TYPE_MASK: {
                        applyStyle(style);
                        break;
                    }
                    case COMPONENT_TYPE_PROMOTION: {
                        if (isTablet) break;
                        innerView = createContainer(context);
                        if (innerView == null) return;
                        // The container is held weakly; onGlobalLayout returns early once this
                        // reference is cleared.
                        parentRef = new WeakReference<>(innerView);
                        innerView.getViewTreeObserver().addOnGlobalLayoutListener(this);
                        try {
                            // Reads the field style, not the local one just parsed. The backdrop
                            // is added first so it is drawn beneath the container, and a shadow
                            // failure still lets the container be added.
                            if (this.style != null && this.style.getShadow() != null) {
                                backdrop = new FrameLayout(context);
                                WidgetBuilder.applyShadow(backdrop, layoutParams, this.style);
                                addView(backdrop);
                            }
                        } catch (Exception e) {
                            Logger.i("failed to add shadow " + e.getMessage());
                        }
                        addView(innerView);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Logger.i(e.toString());
        }
    }

    @Override
    public void onVisibilityChanged(boolean isShown) {
        super.onVisibilityChanged(isShown);
    }

    @Override
    public void onOutsideTouch(MotionEvent event) {
        // The touch result is discarded, but an outside touch still runs the cancel and dismiss
        // logic.
        handleTouchDown(null, event);
    }


    @Override
    public void onMatch(UiElement element) {
        super.onMatch(element);
        // A match on an input element with a start point completes the step at once; any other
        // match only sets dismissPending.
        if (elementInfo != null && config != null && elementInfo.isInput() &&
                config.hasStartPoint()) {
            actionDone = true;
            dismiss();
        } else {
            dismissPending = true;
        }
    }

    @Override
    public void onMiss(UiElement element) {
        super.onMiss(element);
        try {
            // Moves the highlight to the element's frame and stores the element on the current
            // data, so onGlobalLayout anchors to that frame instead of the anchor view's.
            if (animator != null) {
                animator.updateRect(element.getFrame());
            }
            ContentData currentData = ((Flow) host).getCurrentData();
            if (currentData != null) {
                currentData.setWebElemDesc(element);
            }
        } catch (Exception e) {
            Logger.i(e.toString());
        }

    }

    // reposition
    @Override
    public void onGlobalLayout() {
        try {
            if (parentRef == null || parentRef.get() == null) {
                return;
            }
            Activity activity = AppInspector.getInstance().getCurrentActivity();
            // topOffset is how far the parent's top sits below the decor top, floored at zero. For
            // example, parent top 210 and decor top 80 give 130, while parent top 50 gives 0.
            int topOffset = 0;
            if (activity != null) {
                int decorTop = ViewUtils.getDecorTop(activity);
                // Falls back to the activity's content view when this view's parent is not a View.
                View parent = getParent() instanceof View ? (View) getParent() : activity.getWindow().findViewById(android.R.id.content);
                topOffset = parent.getTop();
                topOffset = topOffset > decorTop ?
                        topOffset - decorTop : 0;
            }
            boolean removeOnLayoutListener = true;
            ContentData currentData = ((Flow) host).getCurrentData();
            if ((currentData != null && currentData.isInputElement()) || (anchorView != null
                    && ViewUtils.findAncestorOfType(anchorView, EditText.class) != null)
            ) {
                // bottom-aligned container sits at the bottom of the visible frame
                if (style != null && !TextUtils.isEmpty(style.getGravity()) &&
                        style.getGravity().equals("bottom")) {
                    // Places the container flush with the bottom of the visible frame. For
                    // example, a frame from 0 to 1200 with container height 300 and offset 130
                    // gives y = 1030.
                    Rect visFrame = ViewUtils.getWindowVisibleFrame(parentRef.get().getRootView());
                    parentRef.get().setY(visFrame.bottom - visFrame.top -
                            parentRef.get().getHeight() + topOffset);
                }
                // keep listening while an input element is targeted
                removeOnLayoutListener = false;
            }
            Rect frame = new Rect();
            parentRef.get().getGlobalVisibleRect(frame);
            // A container that starts above the screen top is moved down to the offset.
            if (frame.top < 0) {
                // move the container back on screen
                parentRef.get().setY(topOffset);
            }
            boolean updateGravity = true;

            Rect anchor = new Rect();
            // Without an anchor view, the anchor rect stays empty.
            if (anchorView != null) {
                ContentData ed = ((Flow) host).getCurrentData();
                if (ed != null && ed.hasWebElemDesc()) {
                    UiElement element = ed.getWebElemDesc();
                    if (element != null) {
                        RectF rect = element.getFrame();
                        anchor = new Rect((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom);
                    }
                } else {
                    anchorView.getGlobalVisibleRect(anchor);
                }
            }
            Rect visible = ViewUtils.getWindowVisibleFrame(parentRef.get().getRootView());
            // If the container is too tall for the space above the anchor and also for the space
            // below it, a flip cannot help, so gravity stays. For example, height 400, offset 0,
            // anchor from 300 to 900 and visible bottom 1200 give 400 > 300 and 1300 > 1200.
            if (frame.height() + topOffset > anchor.top && anchor.bottom + frame.height() > visible.bottom) {
                updateGravity = false;
            }
            // clamp the frame into the visible frame
            if (frame.left < 0) {
                frame.right = frame.right + -frame.left;
                frame.left = 0;
            }
            if (frame.top < 0) {
                frame.bottom = frame.bottom + -frame.top;
                frame.top = 0;
            }
            if (frame.right > visible.right) {
                frame.left = frame.left - (-visible.right + frame.right);
                frame.right = visible.right;
            }
            if (frame.bottom > visible.bottom) {
                frame.top = frame.top - (frame.bottom - visible.bottom);
                frame.bottom = visible.bottom;
            }

            // Flips only when the clamped frame overlaps the anchor and the line color is empty or
            // its parsed "y" value is zero.
            if (style != null && updateGravity && frame.intersect(anchor) && (TextUtils.isEmpty(style.getLineColor())
                    || ViewUtils.parseDimension("y", style.getLineColor(), 100) == 0)) {
                // flip between top and bottom to avoid covering the anchor
                String position = TextUtils.isEmpty(style.getGravity())
                        || style.getGravity().equals("top") ? "bottom" : "top";
                style.setGravity(position);
                style.setBackgroundColor(position);
                style.setTitle(position);
                //recreate gravity
                View child = createContainer(getContext());
                if (child != null)
                    parentRef.get().setLayoutParams(child.getLayoutParams());
            } else {
                // For an input target with no animation or a vertical slide, showing waits for a
                // later layout.
                if(!removeOnLayoutListener && (this.callback == null ||
                        ViewTransitions.isVerticalSlide(this.callback))) {
                    // no entrance animation yet while an input element is targeted
                } else if (firstLayout){
                    firstLayout = false;
                    show(callback);
                }
                // The listener is removed once the container is positioned, unless an input
                // element is targeted; in that case it keeps following later layout changes.
                if (removeOnLayoutListener) parentRef.get().getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        } catch (Exception e) {
            Logger.i(e.getMessage());
        }
    }


}

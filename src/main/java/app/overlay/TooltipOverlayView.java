/*
 * Shows a walkthrough step as a tooltip anchored to a view or to a web element frame. The
 * constructor starts a background timer that polls the anchor's window position every 100 ms. Once
 * the position holds still, it refreshes the step's components on the main thread and shows the
 * step. refreshComponents sends tooltip components through showTooltipText, prepareTooltip and
 * showTooltip, which merge the element and canvas styles, work out the anchor bounds, and build
 * and show a Tooltip.AnchorableView. The callbacks from the tooltip and the element finder then
 * move, hide or dismiss it. hide stops the timer and destroys the tooltip.
 */
package app.overlay;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.core.view.ViewCompat;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import app.model.Promotion;
import app.model.Step;
import app.model.Component;
import g.Tooltip;

public class TooltipOverlayView extends BaseOverlayView implements Tooltip.Callback {

    /**
     * Set by showTooltip and cleared by hide. Every method that uses it checks for null first.
     */
    public Tooltip.AnchorableView tooltip;

    /**
     * Defaults to TOP and is overridden by the style's title value in prepareTooltip.
     */
    public Tooltip.AnchorSide position = Tooltip.AnchorSide.TOP;

    /**
     * Counts consecutive polls in which the anchor did not move. It is written from the timer
     * thread.
     */
    public int stableCount = 0;

    /**
     * Nulled by cancelTimer, so later cancels do nothing.
     */
    public Timer timer;

    public TooltipOverlayView(Context context, RelativeLayout.LayoutParams params, Promotion promotion, CtaHolder.CtaListener listener) {
        super(context, params, promotion, listener);
        setBackgroundColor(Color.TRANSPARENT);

        Flow flow = (Flow) host;

        AppConfig appConfig = AppInspector.getInstance().getConfigValue();

        if (appConfig != null && appConfig.isAccessibilityEnabled() && anchorView != null) {
            // With accessibility on, a click reported for the anchor through accessibility
            // dismisses the step.
            anchorView.setAccessibilityDelegate(new View.AccessibilityDelegate() {
                @Override
                public void onPopulateAccessibilityEvent(final View host, final AccessibilityEvent event) {
                    super.onPopulateAccessibilityEvent(host, event);
                    if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_CLICKED) {
                        // dismiss on click
                        dismiss();
                    }
                }
            });
        }

        this.timer = new Timer();

        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    // If there is no anchor, there is nothing to wait for, so polling stops
                    // without showing anything.
                    if (anchorView == null) {
                        cancelTimer();
                        return;
                    }

                    int[] locationInWindow = ViewUtils.getLocationInWindow(anchorView);

                    // The count resets to 0 on any movement. If the first poll differs from
                    // lastLocation, polls 2 to 5 count 1 to 4, and the step shows around 500 ms
                    // after the anchor settles.
                    stableCount =
                            locationInWindow[0] == lastLocation[0] && locationInWindow[1] == lastLocation[1]
                            ? (stableCount + 1)
                            : 0;

                    lastLocation[0] = locationInWindow[0];
                    lastLocation[1] = locationInWindow[1];

                    if (stableCount > 3) {
                        // The timer runs on a background thread, so the component refresh and show
                        // are posted to the main looper. The step's own animation is preferred
                        // over the flow's.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                refreshComponents();
                                callback = config != null && config.getAnimation() != null ? config.getAnimation() : flow.getAnimation();
                                show(callback);
                            }
                        });

                        // Cancelling right after posting makes the show happen once.
                        cancelTimer();
                    }
                } catch (Exception e) {
                    Logger.i(e.toString());
                }
            }
        }, 100, 100);

        // A translation Z of 1 lifts this overlay slightly above siblings at the same elevation.
        ViewCompat.setTranslationZ(this, 1.0f);
    }

    @Override
    public void onOffsetChanged(int x, int y) {
        if (tooltip != null) {
            tooltip.setOffset(x, y);
        }
    }

    @Override
    public void onBoundsChanged(RectF bounds) {
        if (bounds == null) {
            return;
        }

        if (tooltip != null) {
            // The float bounds are truncated to ints, so a left edge of 10.7 becomes 10.
            tooltip.setBounds(new Rect((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom));
        }
    }

    @Override
    public boolean handleTouchDown(View view, MotionEvent event) {
        // A tap inside the anchor area focuses the anchor's edit text when keyboard input is
        // enabled, though a WebView is never focused this way. Otherwise the tap dismisses the
        // step, and it is not consumed.
        if (isTouchInside(event)) {
            // handle on tap event
            if (keyboardEnabled) {
                if (anchorView != null && !(anchorView instanceof WebView)) {
                    focusEditText(anchorView);
                }
            } else {
                dismiss();
            }
            return false;
        }

        // check if dismiss on any tap enabled
        Step step = ((Flow) host).getCurrentStep();

        if (step != null) {
            Trigger element = step.getPrimaryElement();
            // An outside tap cancels the flow only when the step's primary element allows
            // dismissal on any tap. Whether the touch is consumed depends on hasBackground.
            if (element != null && element.isDismissOnAnyTap()) {
                sendCancel();
            }
        }
        return hasBackground;
    }

    /**
     * Does nothing when the step has no canvas for canvasId. With custom balloons enabled, it
     * builds a container and uses the first widget of type "text". Otherwise it uses the first
     * widget, and there is no container.
     */
    public final void showTooltipText(Step step, int canvasId) {
        if (style != null) style.setAutoClose("false");
        InAppElement element;
        BubbleContainer container = null;

        StyledWidgetList canvas = (StyledWidgetList) step.getCanvas().get(canvasId);

        if (canvas == null) {
            return;
        }

        AppConfig appConfig = AppInspector.getInstance().getConfigValue();

        if (appConfig != null && appConfig.isCustomBalloonEnabled()) {
            container = createContainer(getContext());

            element = null;

            if (canvas.getWidgets() != null) {
                for (InAppElement item : (List<InAppElement>) canvas.getWidgets()) {
                    if (item.getType().equals("text")) {
                        element = item;
                        break;
                    }
                }
            }
        } else {
            element = canvas.getWidgets() != null ? (InAppElement) canvas.getWidgets().get(0) : null;
        }

        prepareTooltip(canvas.getStyle(), element, container);
    }

    public final void setTooltipVisible(Boolean result) {
        if (tooltip != null) {
            tooltip.setVisibility(result ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public final void prepareTooltip(JSONObject styleJson, InAppElement element, BubbleContainer container) {
        boolean hasContainer = container != null;
        String title = null;

        // The plain title is used only without a custom container. It is the translated text, or
        // the element's raw text when the translation is empty.
        if (!hasContainer && element != null) {
            title = LanguageMap.getInstance().translate(element.getTranslatableFields(), "text");
            title = android.text.TextUtils.isEmpty(title) ? element.getText() : title;
        }

        try {
            // Each property comes from the element's style first and falls back to the canvas
            // style. When element is null, both styles are parsed from the same canvas JSON.
            ViewStyle viewStyle = ViewStyleParser.parseViewStyle(element != null ? element.getStyle() : styleJson);
            ViewStyle otherStyle = ViewStyleParser.parseViewStyle(styleJson);

            int height = viewStyle.getHeight();
            // A height taken from the canvas is capped at 60. For example, an element height of 0
            // with a canvas height of 80 gives 60.
            height = height == 0 && otherStyle.getHeight() != 0 ? Math.min(otherStyle.getHeight(), 60) : height;

            double fontSize = viewStyle.getFontSize();
            fontSize = fontSize == 0 && otherStyle.getFontSize() != 0 ? otherStyle.getFontSize() : fontSize;

            Integer color = viewStyle.resolveColor();
            color = color == null && otherStyle.resolveColor() != null ? otherStyle.resolveColor() : color;

            String description = viewStyle.getDescription();

            description = description == null && otherStyle.getDescription() != null ? otherStyle.getDescription() : description;

            if (style != null) {
                String descriptionSide = style.getTitle();
                if (!android.text.TextUtils.isEmpty(descriptionSide)) {
                    // The style's title is upper-cased and read as an AnchorSide name. An unknown
                    // name throws, and the catch below logs it, so no tooltip is shown.
                    position = Tooltip.AnchorSide.valueOf(descriptionSide.toUpperCase());
                }
            }

            ViewStyle.Gradient gradient = viewStyle.getBackgroundGradient();
            gradient = (gradient == null && otherStyle.getBackgroundGradient() != null) ? otherStyle.getBackgroundGradient() : gradient;

            ViewStyle.Shadow shadow = viewStyle.getShadow();
            shadow = (shadow == null && otherStyle.getShadow() != null) ? otherStyle.getShadow() : shadow;

            Typeface typeface = WidgetBuilder.resolveTypeface(getContext(), viewStyle);
            typeface = typeface == null ? WidgetBuilder.resolveTypeface(getContext(), otherStyle) : typeface;

            Point displaySize = ViewUtils.getDisplaySize();

            // The width is parsed from the canvas style's getFillColor value against the display
            // width. The tooltip height is parsed from getStrokeWidth against the display height.
            int width = ViewUtils.parseDimension("width", otherStyle.getFillColor(), displaySize.x);
            int tooltipHeight = ViewUtils.parseDimension("height", otherStyle.getStrokeWidth(), displaySize.y);

            showTooltip(hasContainer, title, height, color, fontSize, description, container, typeface, style != null ? style.getMaxHeight() : null, gradient, shadow, width, tooltipHeight);

        } catch (Exception ex) {
            Logger.i(ex.toString());
        }
    }

    public final void showTooltip(boolean hasContainer, String title, int height, Integer textColor, double fontSize, String description, BubbleContainer container, Typeface typeface, Integer maxHeight, ViewStyle.Gradient gradient, ViewStyle.Shadow shadow, int width, int tooltipHeight) {
        Activity activity = AppInspector.getInstance().getCurrentActivity();

        if (activity == null) {
            // With no activity there is nowhere to show the tooltip, so the step is reported done.
            if (listener != null) listener.onStepDone();
        } else {
            Flow flow = (Flow) host;

            View anchor = anchorView;

            if (anchor == null) {
                anchor = flow.getHost() != null ? flow.getHost().getHostView() : null;
            }

            View target;
            Rect bounds = null;

            // For a native anchor, the anchor view and its rect are used. For a web element, only
            // its rounded frame is used, with no target view, and the rect stays empty if the
            // frame is null.
            if (flow.getCurrentData() == null || !flow.getCurrentData().hasWebElemDesc()) {
                bounds = anchor != null ? ViewUtils.getViewRect(anchor) : null;
                target = anchor;
            } else {
                UiElement element = flow.getCurrentData().getWebElemDesc();

                RectF frame = element != null ? element.getFrame() : null;

                bounds = new Rect();

                if (frame != null) {
                    frame.round(bounds);
                }

                target = null;
            }

            // When a popup is showing, the anchor's global visible rect is moved into content view
            // coordinates. For example, a top of 500 with the content view at y 100 gives 400.
            // Clearing the target makes the tooltip use these bounds.
            if (bounds != null && anchor != null && ViewUtils.hasPopup()) {
                anchor.getGlobalVisibleRect(bounds);

                activity = AppInspector.getInstance().getCurrentActivity();

                if (activity != null) {
                    View contentView = ViewUtils.getRootViewGroup();

                    if (contentView == null) {
                        View decorView = activity.getWindow().peekDecorView();

                        if (decorView != null) {
                            contentView = decorView.findViewById(android.R.id.content);
                        }
                    }

                    if (contentView != null) {
                        int[] location = ViewUtils.getLocationInWindow(contentView);

                        bounds.left -= location[0];
                        bounds.right -= location[0];
                        bounds.top -= location[1];
                        bounds.bottom -= location[1];
                        target = null;
                    }
                }
            }

            activity = AppInspector.getInstance().getCurrentActivity();

            if (activity != null) {
                boolean hideOnTap = true;

                if (flow.getCurrentStep() != null && flow.getCurrentStep().getComponents() != null) {
                    // The last component of the step decides whether a tap hides the tooltip. The
                    // default is true when the step has no components.
                    hideOnTap = ((Component) flow.getCurrentStep().getComponents().get(flow.getCurrentStep().getComponents().size() - 1)).isHideOnTap();
                }

                this.tooltip = Tooltip.create(activity, new Tooltip.Builder(101)
                        .setContent(hasContainer ? container : null)
                        .setAnchor(target, position, maxHeight)
                        .setBounds(bounds)
                        .setCancelable(false)
                        .setDismissOnTap(hideOnTap)
                        .setNavView(flow.hasNavView())
                        .setTitle(title)
                        .setTypeface(typeface)
                        .setMaxHeight(height)
                        .setFontSize(fontSize)
                        .setDescription(description)
                        .setColor(textColor)
                        .setDuration(300)
                        .setClickable(true)
                        .setMargin(flow.getHost() != null ? flow.getHost().getTopMargin() : 0)
                        .setCallback(this)
                        .setGradient(gradient)
                        .setShadow(shadow)
                        .setWidth(width)
                        .setHeight(tooltipHeight)
                        .build());
            }

            // use tooltip config at first
            callback = config != null ? config.getAnimation() : null;

            // fallback to flow animation
            callback = callback != null ? callback : flow.getAnimation();

            if (activity != null) {
                // The tooltip is shown on the UI thread and reports back to this view, which is
                // its Tooltip.Callback.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (tooltip != null) {
                            tooltip.show(TooltipOverlayView.this, callback);
                        }
                    }
                });
            }
        }
    }

    /**
     * Handles only tooltip and mask components and skips any whose canvas is missing. An exception
     * logs and stops the rest of the loop.
     */
    public final void refreshComponents() {
        try {
            if (this.config == null) {
                return;
            }

            for (Component component : (List<Component>) this.config.getComponents()) {

                int canvasId = component.getCanvasId();
                StyledWidgetList canvas = (StyledWidgetList) this.config.getCanvas().get(canvasId);

                if (canvas == null) {
                    continue;
                }

                ViewStyle viewStyle = ViewStyleParser.parseViewStyle(canvas.getStyle());

                switch (component.getType()) {
                    case COMPONENT_TYPE_TOOLTIP:
                        showTooltipText(this.config, canvasId);
                        break;
                    case COMPONENT_TYPE_MASK:
                        applyStyle(viewStyle);
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            Logger.i(e.toString());
        }
    }

    public final void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onDismiss() {
        // When the tooltip closes itself, the step is treated as cancelled.
        sendCancel();
    }

    @Override
    public void onNode(UiElement elementInfo) {
        super.onNode(elementInfo);

        // Input elements and unknown elements keep the tooltip open here.
        if (this.elementInfo == null || this.elementInfo.isInput()) {
            return;
        }

        Step step = this.config;


        String key;

        // The finder listener is registered under the primary element's id when there is one,
        // otherwise under the element's key. An empty string is used when both are null.
        if (step != null && step.getPrimaryElement() != null) {
            key = step.getPrimaryElement().getId();
        } else {
            key = this.elementInfo.getKey();
        }

        ElementFinder.getInstance().unregisterListener(key == null ? "" : key, this);

        dismiss();
    }



    @Override
    public void onResult(boolean present) {
        super.onResult(present);
        // The tooltip stays in place and is only made visible or invisible while the element is
        // present or absent.
        setTooltipVisible(present);
    }

    @Override
    public void onHidden() {

    }

    public void onPause() {

    }

    @Override
    public void onOutsideTouch(MotionEvent event) {
        handleTouchDown(anchorView, event);
    }

    @Override
    public void onMatch(UiElement elementInfo) {
        super.onMatch(elementInfo);

        // An input match finishes the step at once only when the primary element completes on the
        // keyboard enter key. Otherwise the dismissal is marked pending.
        if (this.elementInfo != null && this.config != null && this.elementInfo.isInput() && this.config.getPrimaryElement() != null && this.config.getPrimaryElement().isKeyboardEnterClicked()) {
            actionDone = true;
            dismiss();
        } else {
            dismissPending = true;
        }
    }

    @Override
    public void onMiss(UiElement elementInfo) {
        super.onMiss(elementInfo);
        // A missed element still updates the tooltip bounds to its latest frame.
        onBoundsChanged(elementInfo.getFrame());
    }

    @Override
    public void hide() {
        super.hide();

        // The timer is cancelled first so that a pending poll cannot show the tooltip after
        // hiding.
        cancelTimer();

        try {
            // A local copy is dismissed and destroyed before the field is cleared. A failure is
            // logged and does not stop the hide.
            Tooltip.AnchorableView tooltip = this.tooltip;

            if (tooltip != null) {
                tooltip.dismiss();
                tooltip.destroy();
                this.tooltip = null;
            }
        } catch (Exception e) {
            Logger.i(e.getMessage());
        }
    }
}

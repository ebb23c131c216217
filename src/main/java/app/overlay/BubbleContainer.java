/*
 * Builds a RelativeLayout that holds the widget views of one campaign step and clips them to
 * rounded corners. The constructor styles the container, decides whether it is clickable, and for
 * launcher promotions creates a drag listener. It then walks the step's visible components, looks
 * up each one's widget list in the step's canvas map, and passes it to addItems, which hands each
 * widget to addItemView. addItemView builds each view through WidgetBuilder. dispatchDraw clips
 * every child to a rounded rectangle whose corner radius comes from the style's height.
 */
package app.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.model.Component;
import app.model.Promotion;
import app.model.PromotionType;
import app.model.Step;

import java.lang.ref.WeakReference;
import java.util.List;

public class BubbleContainer extends RelativeLayout {
    public Promotion config;
    public WeakReference<CtaHolder.CtaListener> callbackRef;
    public DraggableTouchListener touchListener;
    public boolean isLauncher;
    public boolean hasTarget;
    public int radius;
    public BubbleContainer(final Context context, final Step config , ViewStyle style, ViewGroup.LayoutParams layoutParams, CtaHolder.CtaListener callback) {
        super(context);
        setLayoutParams(layoutParams);
        this.config = config;
        // Held weakly, so the container does not keep the listener alive; once it has been
        // collected, addItemView passes null to WidgetBuilder.
        this.callbackRef = new WeakReference<>(callback);
        // Must follow setLayoutParams, because applyLayoutParams casts getLayoutParams() to
        // RelativeLayout.LayoutParams; if that cast fails, the error is caught and logged and
        // radius stays 0.
        applyLayoutParams(style);
        setId(ViewIds.bubbleContainerId);
        final boolean hasNextStep = (config != null && config.isStepTypeTwo());
        // Because && binds tighter than ||, this is clickable when config is present and not step
        // type zero or one, or when it is step type two.
        setClickable(config != null && !config.isStepTypeZeroOrOne() || hasNextStep);
        try {
            if (this.config != null) {
                this.isLauncher = (this.config.getType() == PromotionType.LAUNCHER);
                if (this.isLauncher) {
                    // The listener is created before the DraggableCampaign cast; if the cast
                    // throws, touchListener stays set but hasTarget stays false, and addItemView
                    // then never attaches it.
                    touchListener = new DraggableTouchListener(context, this.config, this, callback, style);
                    this.hasTarget = ((DraggableCampaign) this.config).getDocking() != null;
                }
            }
        } catch (Exception e) {
            Logger.logMessage("Cant handle with launcher " + e.getMessage());
        }

        if (config != null && config.getComponents() != null) {
            // Invisible components are skipped, and components with no canvas entry or no widgets
            // add nothing.
            for (Component  component : (List<Component>) config.getComponents()) {
                if (!component.isVisible()) {
                    continue;
                }
                StyledWidgetList styledWidgetList = (StyledWidgetList) config.getCanvas().get(component.getCanvasId());
                if (styledWidgetList != null && styledWidgetList.getWidgets() != null) {
                    addItems(styledWidgetList.getWidgets());
                }
            }
        }
    }

    /**
     * Returns without adding anything when config is null; any exception while building is logged
     * and only that item is skipped.
     */
    public final void addItemView(InAppElement item) {
        try {
            if (this.config == null) {
                return;
            }
            item.setMessageId(this.config.getPromotionId());
            View itemView = WidgetBuilder.createView(getContext(), this.config, item, (RelativeLayout.LayoutParams) getLayoutParams(), this.callbackRef != null ? this.callbackRef.get() : null);
            if (itemView != null) {
                // Only launchers that have a docking target make their children draggable.
                if (this.isLauncher && this.hasTarget && touchListener != null) {
                    itemView.setOnTouchListener(this.touchListener);
                }
                addView(itemView);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public final void applyLayoutParams(ViewStyle style) {
        try {
            WidgetBuilder.applyBackground(this, (RelativeLayout.LayoutParams) getLayoutParams(), style);
            // The style's height, not a separate radius value, becomes the corner radius used by
            // dispatchDraw.
            this.radius = style.getHeight();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public final void addItems(List<? extends InAppElement> wds) {
        if (wds != null) {
            for (InAppElement wd : wds) {
                addItemView(wd);
            }
        }
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // The path is rebuilt on every draw from the current clip bounds, so the rounding follows
        // whatever area is being redrawn.
        Path clipPath = new Path();
        RectF rectF = new RectF(canvas.getClipBounds());
        clipPath.addRoundRect(rectF, radius, radius, Path.Direction.CW);
        canvas.clipPath(clipPath);
        super.dispatchDraw(canvas);
    }
}

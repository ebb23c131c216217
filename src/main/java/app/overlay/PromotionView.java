/*
 * Builds a full-screen view over a promotion and decides once, in the constructor, whether it is
 * masked; only the current step of a Flow is examined.
 */
package app.overlay;

import android.content.Context;
import android.widget.RelativeLayout;

import app.model.Component;
import app.model.Promotion;
import app.model.Step;

/**
 * The shade behind a launched walk-thru popup over the whole display. It is masked, and so shown,
 * only when the current step has a backcover; it then takes the touches outside the popup.
 */
public class PromotionView extends OverlayView {
    private final boolean masked;

    public PromotionView(Context context, Promotion promotion, RelativeLayout.LayoutParams params) {
        super(context, params);
        setLayoutParams(params);
        // A promotion that is not a Flow, or that has no current step, is never masked.
        Step step = promotion instanceof Flow ? ((Flow) promotion).getCurrentStep() : null;
        boolean backcover = false;
        if (step != null && step.getComponents() != null) {
            // The loop does not stop at the first match; any backcover component among the step's
            // components sets masked. Each element is cast to Component, so the list must hold
            // only Components.
            for (Object component : step.getComponents()) {
                if (((Component) component).getType() == Component.ComponentType.COMPONENT_TYPE_BACKCOVER) {
                    backcover = true;
                }
            }
        }
        masked = backcover;
        setBackgroundColor(Theme.OVERLAY_BLACK_ALPHA);
        setClickable(true);
    }

    public boolean getMasked() {
        return masked;
    }
}

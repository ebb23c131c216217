package app.overlay;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import app.model.Promotion;

import org.json.JSONObject;

/**
 * Overlay that places a bubble according to a DraggableCampaign's style and anchor.
 */
public class PositionedView extends OverlayView {

    public PositionedView(Context c, RelativeLayout.LayoutParams params, Promotion oq, CtaHolder.CtaListener ctaListener) {
        super(c, params);
        // Any promotion that is not a DraggableCampaign throws ClassCastException from this
        // constructor.
        DraggableCampaign vq = (DraggableCampaign) oq;
        JSONObject content = vq.getPromotionContent();
        ViewStyle ps = content != null ? ViewStyleParser.parseViewStyle(content) : null;
        // Only auto-close styles get a tinted backdrop; every other style leaves the overlay
        // transparent.
        if (ps != null && ps.isAutoClose()) {
            int bgColor = Theme.OVERLAY_BLACK_ALPHA;
            String oc = ps.getLabel();
            if (oc != null) {
                try {
                    // getImageUrl is read as a float that scales the color's alpha, and a
                    // non-numeric value also falls back to the default.
                    bgColor = ViewUtils.scaleAlpha(Color.parseColor(oc), Float.parseFloat(ps.getImageUrl()));
                } catch (Exception e) {
                    // an unparsable color keeps the default overlay color
                }
            }
            setBackgroundColor(bgColor);
        } else {
            setBackgroundColor(Color.TRANSPARENT);
        }
        if (ps != null) {
            innerView = new BubbleContainer(c, vq, ps, getLayoutParams(), ctaListener);
            try {
                // The shadow layer is added before innerView so it draws beneath the bubble.
                if (ps.getShadow() != null) {
                    backdrop = new FrameLayout(c);
                    WidgetBuilder.applyShadow(backdrop, layoutParams, ps);
                    addView(backdrop);
                }
            } catch (Exception e) {
                Logger.error("failed to add shadow " + e.getMessage());
            }
            addView(innerView);
            show(vq.getAnimation());

            try {
                if (vq.getAnchorX() != null && vq.getAnchorY() != null) {
                    try {
                        // Anchors are percentages of the screen, converted to pixels here.
                        int x = ViewUtils.percentToPixels(vq.getAnchorX(), "x");
                        int y = ViewUtils.percentToPixels(vq.getAnchorY(), "y");
                        int width = ViewUtils.parseDimension("width", ps.getFillColor(), getLayoutParams().width);
                        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(innerView.getLayoutParams());
                        // Horizontal docking keeps y as the top margin and pins the bubble to the
                        // right edge for a positive x, otherwise to the left.
                        if (vq.getDocking() != null && vq.getDocking().equals("horizontal")) {
                            params1.topMargin = y;
                            if (x > 0) {
                                params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                            } else {
                                params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                            }
                        } else if (vq.getDocking() != null && vq.getDocking().equals("vertical")) {
                            params1.leftMargin = x;
                            // The right margin fills the rest of the screen width: 1080 - 100 -
                            // 600 = 380 px.
                            params1.rightMargin = ViewUtils.getScreenSize().x - x - width;
                            if (y > 0) {
                                params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                            }
                        } else {
                            params1.leftMargin = x;
                            params1.topMargin = y;
                            params1.rightMargin = ViewUtils.getScreenSize().x - x - width;
                        }
                        innerView.setLayoutParams(params1);
                    } catch (Exception e) {
                        Logger.error("failed to set view params " + e.getMessage());
                    }
                }
            } catch (Exception e) {
                Logger.error(e.getMessage());
            }
        }
    }

}

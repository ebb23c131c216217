/*
 * Shows a DraggableCampaign as a BubbleContainer inside this overlay. It adds an optional shadow
 * frame beneath the bubble and positions the bubble from the campaign's anchor percentages and
 * docking mode. The promotion is cast to DraggableCampaign, so any other type throws in the
 * constructor. Without a parsed style, only the background is set and no view is added.
 */
package app.overlay;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import app.model.Promotion;

import org.json.JSONObject;

public class PositionedView extends OverlayView {

    public PositionedView(Context c, RelativeLayout.LayoutParams params, Promotion promotion, CtaHolder.CtaListener ctaListener) {
        super(c, params);
        DraggableCampaign campaign = (DraggableCampaign) promotion;
        JSONObject content = campaign.getPromotionContent();
        ViewStyle style = content != null ? ViewStyleParser.parseViewStyle(content) : null;
        // Only auto-close styles dim the screen. The label is parsed as a color and its alpha is
        // scaled by the backcover opacity, and Theme's default is used when the label is missing.
        if (style != null && style.isAutoClose()) {
            int bgColor = Theme.OVERLAY_BLACK_ALPHA;
            String color = style.getLabel();
            if (color != null) {
                try {
                    bgColor = ViewUtils.scaleAlpha(Color.parseColor(color), Float.parseFloat(style.getBackcoverOpacity()));
                } catch (Exception e) {
                    // an unparsable color keeps the default overlay color
                }
            }
            setBackgroundColor(bgColor);
        } else {
            setBackgroundColor(Color.TRANSPARENT);
        }
        if (style != null) {
            innerView = new BubbleContainer(c, campaign, style, getLayoutParams(), ctaListener);
            try {
                if (style.getShadow() != null) {
                    // The shadow frame is added before innerView, so it draws beneath the bubble.
                    backdrop = new FrameLayout(c);
                    WidgetBuilder.applyShadow(backdrop, layoutParams, style);
                    addView(backdrop);
                }
            } catch (Exception e) {
                Logger.error("failed to add shadow " + e.getMessage());
            }
            addView(innerView);
            show(campaign.getAnimation());

            try {
                if (campaign.getAnchorX() != null && campaign.getAnchorY() != null) {
                    try {
                        // Anchors are percentages converted to pixels along each axis.
                        int x = ViewUtils.percentToPixels(campaign.getAnchorX(), "x");
                        int y = ViewUtils.percentToPixels(campaign.getAnchorY(), "y");
                        // The width is read from the style's fill color value, falling back to the
                        // overlay's layout width. It sets the right margin in the vertical and
                        // free cases.
                        int width = ViewUtils.parseDimension("width", style.getFillColor(), getLayoutParams().width);
                        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(innerView.getLayoutParams());
                        // Horizontal docking fixes the top margin and pins the bubble to the right
                        // edge for any positive x, otherwise to the left. For example, x = 0 docks
                        // it on the left.
                        if (campaign.getDocking() != null && campaign.getDocking().equals("horizontal")) {
                            params1.topMargin = y;
                            if (x > 0) {
                                params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                            } else {
                                params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                            }
                        } else if (campaign.getDocking() != null && campaign.getDocking().equals("vertical")) {
                            // Vertical docking sets side margins so the bubble keeps its width.
                            // For example, a 1080 px screen with x = 100 and width 300 gives a
                            // right margin of 680. The bubble is bottom-aligned when y is
                            // positive.
                            params1.leftMargin = x;
                            params1.rightMargin = ViewUtils.getScreenSize().x - x - width;
                            if (y > 0) {
                                params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                            }
                        } else {
                            // Free placement puts the bubble's top-left corner at the anchor.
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

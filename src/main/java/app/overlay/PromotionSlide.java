/*
 * Builds one overlay slide for a promotion. It parses a view style from the step's promotion
 * content, picks a background tint from that style, and adds a PromoView wired to the CTA listener
 * only when a style was parsed.
 */
package app.overlay;

import android.content.Context;
import android.graphics.Color;
import android.widget.RelativeLayout;

import org.json.JSONObject;

import app.model.Promotion;
import app.model.Step;

public class PromotionSlide extends OverlayView {

    public PromotionSlide(Context context, RelativeLayout.LayoutParams layoutParams, Promotion promotion, CtaHolder.CtaListener listener) {

        super(context, layoutParams);

        ViewStyle viewStyle = null;

        final JSONObject promotionContent = promotion != null ? ((Step) promotion).getPromotionContent() : null;

        if (promotionContent != null) {

            viewStyle = ViewStyleParser.parseViewStyle(promotionContent);
        }

        // Stays 0, a fully transparent background, unless the style is auto-close. In that case
        // the label is parsed as a color and its alpha is scaled by the backcover opacity; a
        // missing label or a parse error falls back to the theme overlay color.
        int bgColor = 0;

        if (viewStyle != null && viewStyle.isAutoClose()) {

            if (viewStyle.getLabel() != null) {

                try {

                    bgColor = ViewUtils.scaleAlpha(Color.parseColor(viewStyle.getLabel()), Float.parseFloat(viewStyle.getBackcoverOpacity()));

                } catch (Exception e) {

                    bgColor = Theme.OVERLAY_BLACK_ALPHA;
                }

            } else {

                bgColor = Theme.OVERLAY_BLACK_ALPHA;
            }
        }

        this.setBackgroundColor(bgColor);

        if (viewStyle != null) {

            PromoView promoView = new PromoView(context, (Step) promotion, viewStyle, null, listener);

            this.addView(promoView);
        }
    }
}

/*
 * Renders a call-to-action button whose optional icon is drawn beside the text, and routes taps
 * through ClickBinder to a CtaListener. The listener receives the button itself as a CtaHolder, so
 * it can read the cta text, the id and the promotion id from it. The icon's side and size come
 * from the BubbleConfig style. Call setStyle before setIcon, because only setIcon redraws the icon
 * and it does nothing while the style is null. setIsEnabled pairs the enabled flag with a matching
 * alpha.
 */
package app.overlay;

import androidx.appcompat.widget.AppCompatButton;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.InsetDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import app.overlay.ClickBinder;

public class CtaButton2 extends AppCompatButton implements CtaHolder, EnabledListener {
    public BubbleConfig style;
    public CtaListener ctaListener;
    public Bitmap icon;
    public String cta;
    public long ctaId;
    public String promotionId = "";

    public CtaButton2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Does nothing until both the icon and the style are set, and it swallows any failure, so a
     * bad style leaves the previous compound drawable in place.
     */
    public final void updateIcon() {
        try {
            if (icon != null && style != null) {
                // A "left" direction puts the icon in the start slot of the compound drawables.
                // Any other value, including a different case, puts it in the end slot.
                boolean reversed = style.getDirection().equals("left");
                BitmapDrawable mIcon = new BitmapDrawable(getResources(), icon);
                final int size = ViewUtils.dpToPxInt(style.getSize());
                final int paddingLeft = ViewUtils.dpToPxInt(style.getPaddingLeft());
                final int paddingRight = ViewUtils.dpToPxInt(style.getPaddingRight());
                // The inset reserves the paddings on both sides, and the overridden intrinsic
                // sizes make setCompoundDrawablesWithIntrinsicBounds scale the bitmap to a fixed
                // square whatever its pixel size. For example, a size of 24 and paddings of 8 each
                // report a width of 40 and a height of 24 in px-converted units, leaving the
                // bitmap 24 wide.
                InsetDrawable drawable = new InsetDrawable(mIcon, paddingLeft, 0, paddingRight, 0) {
                    @Override
                    public int getIntrinsicHeight() {
                        return size;
                    }

                    @Override
                    public int getIntrinsicWidth() {
                        return size + paddingLeft + paddingRight;
                    }
                };
                if (reversed) {
                    setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                } else {
                    setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                }
            }

        } catch (Exception e) {
        }
    }

    public final void init() {
        setGravity(Gravity.CENTER);
        setPadding(0, 0, 0, 0);
        // The listener is told on every tap, and it gets this button so it can read the cta fields
        // at click time rather than at bind time.
        ClickBinder.bind(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ctaListener != null) {
                    ctaListener.onCtaUpdated(CtaButton2.this);
                }
            }
        });
    }

    @Override
    public String getCta() {
        return cta;
    }

    @Override
    public long getCtaId() {
        return ctaId;
    }

    public String getPromotionId() {
        return promotionId;
    }

    public void setCta(String cta) {
        this.cta = cta;
    }

    public void setCtaId(long ctaId) {
        this.ctaId = ctaId;
    }

    public void setCtaListener(CtaListener ctaListener) {
        this.ctaListener = ctaListener;
    }

    /**
     * Redraws immediately, so a style set after this call only takes effect on the next setIcon or
     * updateIcon.
     */
    public void setIcon(Bitmap icon) {
        this.icon = icon;
        updateIcon();
    }

    @Override
    public void setIsEnabled(boolean enabled) {
        setEnabled(enabled);
        // A disabled button stays in the layout and is dimmed to 40% opacity instead of being
        // hidden.
        if (enabled) {
            setAlpha(1);
        } else {
            setAlpha((float) 0.4);
        }
    }

    public void setPromotionId(String promotionId) {
        this.promotionId = promotionId;
    }

    public void setStyle(BubbleConfig style) {
        this.style = style;
    }
}

/*
 * An image view whose drawable is a TooltipOverlayDrawable created at construction, with an 8dp
 * layout margin converted to pixels once and exposed through getLayoutMargins.
 */
package app.overlay;

import abbi.io.abbisdk.ui.tooltip.TooltipOverlayDrawable;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class TooltipImageView extends AppCompatImageView {

    public int layoutMargin;

    public TooltipImageView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        init(context);
    }

    public final void init(Context context) {
        TooltipOverlayDrawable drawable = new TooltipOverlayDrawable(context);
        setImageDrawable(drawable);
        layoutMargin = ViewUtils.dpToPxInt(8);
    }

    public int getLayoutMargins() {
        return layoutMargin;
    }
}

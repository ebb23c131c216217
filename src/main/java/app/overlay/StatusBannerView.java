/*
 * A banner that shows centered white text on a rounded label beside a thin bar; both start dark
 * red. setHighlighted recolors both together. The constructor creates the divider, the label and
 * the GradientDrawable behind the label, so setText and setHighlighted depend on those public
 * fields having been left as the constructor set them.
 */
package app.overlay;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class StatusBannerView extends RelativeLayout {

    public  GradientDrawable background;
    public View divider;
    public TextView label ;

    public void setText(String label) {
        this.label.setText(label);
    }

    // Set the color of the banner
    public void setHighlighted(boolean flag) {
        // false restores the default dark red and true switches to gray. The drawable is the
        // label's background, so changing its color recolors the label in place.
        if (!flag) {
            this.divider.setBackgroundColor(Color.parseColor(Theme.COLOR_RED_DARK));
            this.background.setColor(Color.parseColor(Theme.COLOR_RED_DARK));
        } else {
            this.divider.setBackgroundColor(Color.GRAY);
            this.background.setColor(Color.GRAY);
        }
    }


    public StatusBannerView(Context context) {
        super(context);

        // The bar height is a raw 12 pixels, with no density scaling, and its width wraps.
        LayoutParams params = new LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 12);
        divider = new View(context);
        divider.setBackgroundColor(Color.parseColor(Theme.COLOR_RED_DARK));
        divider.setLayoutParams(params);

        background = new GradientDrawable();
        // Corner radius is 8 raw pixels, applied to the label background only.
        float radius = 8;
        background.setCornerRadius(radius);
        background.setColor(Color.parseColor(Theme.COLOR_RED_DARK));


        LayoutParams contentParams = new LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The label sits centered in the banner; the divider keeps the default top-left position.
        contentParams.addRule(CENTER_IN_PARENT, RelativeLayout.TRUE);

        label = new TextView(context);
        label.setLayoutParams(contentParams);
        ViewUtils.setBackgroundDrawable(label, background);

        label.setTextColor(Color.WHITE);
        label.setGravity(Gravity.CENTER);
        label.setTextSize(12);
        // Horizontal padding of 25 raw pixels on each side; no vertical padding.
        label.setPadding(25, 0, 25, 0);
        // The label takes neither clicks nor focus.
        label.setClickable(false);
        label.setFocusableInTouchMode(false);
        label.setFocusable(false);

        // Divider is added first, so the label draws on top of it.
        addView(divider);
        addView(label);
    }
}

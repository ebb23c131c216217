/*
 * Builds the overlay's top row of bubble widgets: a horizontal LinearLayout that creates a
 * secondary bubble, capture buttons, main bubble, badge and navigate bubble, adds them left to
 * right in that order, and hides them all. Callers reach each child through the public fields or
 * getters and switch its visibility themselves. The row's own layout params center it horizontally
 * at the parent's top, and as RelativeLayout params they take effect only in a RelativeLayout
 * parent.
 */
package app.overlay;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

public class BubbleContainerView extends LinearLayout {
    public LoaderBubbleView mainBubble;
    public StatusBubbleView navigateBubble;
    public BadgeListener listener;
    public BubbleView secondaryBubble;
    public TextView editWtBadge;
    public CaptureButtonsLayout preciseCaptureButtons;

    public interface BadgeListener {
        void onPrimaryAction();
        void onSecondaryAction();
    }

    public BubbleContainerView(Context context, BadgeListener listener) {
        super(context);
        this.listener = listener;
        setMainLayout(context);
    }

    private void setMainLayout(Context context) {

        // The main and secondary bubbles get view ids so they can be found by id. The capture
        // buttons receive the listener, which the constructor assigns before calling this method.
        mainBubble = new LoaderBubbleView(context, 80,45,10);
        mainBubble.setId(ViewIds.MAIN_BUBBLE);
        preciseCaptureButtons = new CaptureButtonsLayout(context, listener, 45, 10);
        secondaryBubble = new BubbleView(context, 45,10);
        secondaryBubble.setId(ViewIds.SECONDARY_BUBBLE);
        editWtBadge = createBadgeView(context);
        navigateBubble = new StatusBubbleView(context, 45, 10);
        // Clipping is turned off here and on the outline so children, such as the badge's shadow,
        // can draw outside their own bounds.
        setClipToPadding(false);
        setClipChildren(false);
        setGravity(Gravity.CENTER_VERTICAL);


        try {
            // Force a left-to-right layout direction
            setLayoutDirection(LAYOUT_DIRECTION_LTR);
        } catch (Throwable e) {
            Logger.i(e.getMessage());
        }
        setClipToOutline(false);

        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        containerParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        containerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        // The top margin equals the status bar height, so the row starts just below it.
        containerParams.topMargin = ViewUtils.getStatusBarHeight(context);
        setLayoutParams(containerParams);

        addView(secondaryBubble);
        addView(preciseCaptureButtons);
        addView(mainBubble);
        addView(editWtBadge);
        addView(navigateBubble);
        // Every child starts hidden, so the wrap-content row takes up no content space until a
        // caller shows one.
        mainBubble.setVisibility(GONE);
        secondaryBubble.setVisibility(GONE);
        preciseCaptureButtons.setVisibility(GONE);
        editWtBadge.setVisibility(GONE);
        navigateBubble.setVisibility(GONE);

    }

    public final TextView createBadgeView(Context context) {

        TextView textView = new TextView(context);
        // With a density of 3, 25dp is 75px. The 100px corner radius is larger than the 37.5px
        // half side, so the white badge draws as a circle.
        int size = ViewUtils.dpToPxInt(25);
        RelativeLayout.LayoutParams badgeParams = new RelativeLayout.LayoutParams(size, size);
        badgeParams.addRule(RelativeLayout.ALIGN_RIGHT, ViewIds.MAIN_BUBBLE);
        // In the horizontal row, the negative 20dp left margin pulls the badge back over the main
        // bubble beside it, and the 4dp top margin lowers it slightly.
        badgeParams.setMargins(-ViewUtils.dpToPxInt(20), ViewUtils.dpToPxInt(4), 0, 0);

        textView.setText("!");
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(12);
        textView.setTextColor(Color.parseColor(Theme.COLOR_MUTED_PINK));
        textView.setTypeface(null, Typeface.BOLD);

        // Create and set a shape background
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(100);
        shape.setColor(Color.WHITE);
        textView.setBackground(shape);

        ViewCompat.setElevation(textView, 20);
        textView.setLayoutParams(badgeParams);
        return textView;
    }
    public TextView getEditWtBadge(){
        return this.editWtBadge;
    }
    public LoaderBubbleView getMainBubbleView() {
        return mainBubble;
    }

    public StatusBubbleView getNavigateBubbleView() {
        return navigateBubble;
    }

    public CaptureButtonsLayout getPreciseCaptureButtonsLayout() {
        return preciseCaptureButtons;
    }

    public BubbleView getSecondaryBubbleView() {
        return secondaryBubble;
    }

}

/*
 * Horizontal row of tappable stars used as a value selector. buildStars adds one StarView per
 * scale step, tagged with its value. A tap records that value, fills the stars up to it and
 * notifies the listener. The star colour comes from the style's animation on-colour and keeps its
 * default when that is empty or cannot be parsed.
 */
package app.overlay;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;

public class StarRatingView extends LinearLayout implements ValueSelector, View.OnClickListener {

    public RatingBar.OnRatingBarChangeListener listener;

    /**
     * -1 means nothing is selected; updateStars does nothing until a tap or setValue gives it a
     * value.
     */
    public int rating = -1;
    public int color;

    public StarRatingView(Context context, ViewStyle style) {
        super(context);
        setOrientation(HORIZONTAL);

        try {
            if (style.getAnimation() != null) {
                ColorConfig animation = style.getAnimation();
                //set star color
                if (!TextUtils.isEmpty(animation.getOnColor())) {
                    color = Color.parseColor(animation.getOnColor());
                }
            }
        } catch (Exception e) {
            Logger.i(e.getMessage());
        }
    }

    public final void updateStars() {
        if (rating == -1)
            return;

        //only works for create with tags setup
        for (int i = 0; i < getChildCount(); i++) {
            StarView starView = (StarView) getChildAt(i);
            // Fills the stars whose tag is at most the rating: a rating of 3 on a 5-star row fills
            // tags 1 to 3 and clears 4 and 5. Any child that is not a StarView with an int tag
            // throws.
            starView.setIsFilled((int) starView.getTag() <= rating);
        }
    }

    public void buildStars(int ratingScale, int availableWidth, int starWidth) {
        final int starMargin = ViewUtils.dpToPxInt(4);

        StarView starView;
        LayoutParams starParams;

        setGravity(Gravity.CENTER);

        //calc size based on the available width and the rating scale
        int size = (availableWidth / ratingScale) - (starMargin * 2);

        // Example with an 8 px margin: a width of 500 on a scale of 5 gives 100 - 16 = 84; with
        // starWidth 60, 84 > 60, so the size becomes 60 - 16 = 44. A ratingScale of 0 throws
        // ArithmeticException.
        if (size > starWidth) {
            size = starWidth - (starMargin * 2);
        }

        //dynamic size
        for (int i = 1; i <= ratingScale; i++) {
            starView = new StarView(getContext(), color);
            // Each star reads out its value for accessibility, and the tag carries the same value
            // for onClick.
            starView.setContentDescription(Integer.toString(i));
            starParams = new LinearLayout.LayoutParams(size, size);
            starParams.setMargins(starMargin, starMargin, starMargin, starMargin);
            starView.setTag(i);
            starView.setOnClickListener(this);
            addView(starView, starParams);
        }
    }

    @Override
    public int getValue() {
        return rating;
    }

    @Override
    public void onClick(View v) {
        rating = (Integer) v.getTag();
        updateStars();
        if (listener != null) {
            //notify the listener of the selected value
            listener.onRatingChanged(null, rating, true);
        }
    }

    @Override
    public void setListener(RatingBar.OnRatingBarChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void setValue(int value) {
        // Unlike a tap, setValue updates the stars without notifying the listener.
        this.rating = value;
        updateStars();
    }
}

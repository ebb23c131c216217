/*
 * A row or two-row grid of circular numbered buttons that lets the user pick one integer from a
 * range, acting as a ValueSelector. The constructor only reads the two colors from the style, and
 * layoutButtons must be called afterwards to create the buttons. Clicks and setValue restyle every
 * button so that only the button whose tag equals the value is filled. A click also stores the
 * value and reports it to the registered RatingBar listener as a float.
 */
package app.overlay;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import androidx.core.widget.TextViewCompat;


public class NumberRatingView extends LinearLayout implements ValueSelector, View.OnClickListener {

    /**
     * -1 means no selection yet, and then no button is filled unless the range itself contains -1.
     */
    public int selectedValue = -1;
    public RatingBar.OnRatingBarChangeListener ratingListener;
    /**
     * selectedColor is the text color of the chosen button and the ring color of the others.
     * normalColor is the fill and ring of the chosen button and the text color of the others.
     * strokeWidth is 1 dp converted to pixels.
     */
    public int selectedColor = Color.WHITE, normalColor = Color.BLUE, strokeWidth = ViewUtils.dpToPxInt(1);

    public NumberRatingView(Context context, ViewStyle viewStyle) {
        super(context);

        try {

            // The style's off color replaces selectedColor and its on color replaces normalColor.
            // A malformed string makes parseColor throw, which is logged and skips any assignment
            // after it, so the defaults stay.
            if (viewStyle.getAnimation() != null) {
                ColorConfig colorConfig = viewStyle.getAnimation();
                if (!TextUtils.isEmpty(colorConfig.getOffColor()))
                    selectedColor = Color.parseColor(colorConfig.getOffColor());

                if (!TextUtils.isEmpty(colorConfig.getOnColor()))
                    normalColor = Color.parseColor(colorConfig.getOnColor());
            }

        } catch (Exception e) {
            Logger.error(e.getMessage());
        }

    }

    /**
     * Assumes every child is either a Button or a LinearLayout row holding only Buttons, which is
     * what layoutButtons builds. Each button is restyled against the given number.
     */
    private void setSelectedNumber(final int number) {

            for (int i = 0; i < getChildCount(); i++) {

                if (getChildAt(i) instanceof android.widget.Button) {
                    Button button = (Button) getChildAt(i);
                    styleButton(button,number);
                } else {
                    LinearLayout linearLayout = (LinearLayout) getChildAt(i);
                    for (int j = 0; j < linearLayout.getChildCount(); j++) {
                        Button button = (Button) linearLayout.getChildAt(j);
                        styleButton(button,number);
                    }
                }

            }

    }
    /**
     * Builds a new oval drawable on each call, with the given fill and a ring strokeWidth pixels
     * wide, so no two buttons share background state.
     */
    public final Drawable createBackground(int solidColor, int strokeColor) {
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.OVAL);
        gd.setColor(solidColor);
        gd.setStroke(strokeWidth, strokeColor);

        return gd;
    }


    /**
     * Divides the chunk among the buttons, one row for fewer than seven values and two rows
     * otherwise. Each button is square: the slot width minus padding on both sides, capped by the
     * row height minus the same padding. Children are appended without removing existing ones. An
     * empty range (Max = Min - 1) divides by zero, and the exception is caught and logged.
     */
    public void layoutButtons(int Min, int Max, int chunkWidth, int chunkHeight){

        try {

        int padding = ViewUtils.dpToPxInt(4);
        int buttonCounts = Max - Min + 1;
        if (buttonCounts < 7) {

            this.setOrientation(HORIZONTAL);
            this.setGravity(Gravity.CENTER);
            // Example: Min 1, Max 5, chunkWidth 500 and chunkHeight 80 give 100 px slots. 100 -
            // 2·padding exceeds 80, so the size becomes 80 - 2·padding.
            int buttonWidth = chunkWidth / buttonCounts;
            int buttonSize = buttonWidth - (2 * padding) > chunkHeight ? chunkHeight - (2 * padding) : (buttonWidth - (2 * padding));
            addButtons(Min, Max, buttonSize, padding, this);


        } else {

            // more than six values are split over two rows
            this.setOrientation(VERTICAL);
            LinearLayout linearLayout1 = new LinearLayout(getContext());
            linearLayout1.setOrientation(HORIZONTAL);
            linearLayout1.setGravity(Gravity.CENTER);
            // Each row gets half the chunk height less 4 px, and that row height also caps the
            // button size.
            linearLayout1.setLayoutParams(new LayoutParams(chunkWidth, (chunkHeight / 2)-4));

            // The first row takes the ceiling of half the buttons. For example, Min 0 and Max 10
            // give 11 values, split as 6 then 5.
            int rowButtonCounts = buttonCounts % 2 == 0 ? buttonCounts / 2 : (buttonCounts / 2) + 1;
            int buttonWidth = chunkWidth / rowButtonCounts;
            int buttonSize = buttonWidth - (2 * padding) > ((chunkHeight/ 2)-4) ? ((chunkHeight/ 2)-4) - (2 * padding) : (buttonWidth - (2 * padding));
            addButtons(Min, Min + rowButtonCounts - 1, buttonSize, padding, linearLayout1);
            addView(linearLayout1);


            LinearLayout linearLayout2 = new LinearLayout(getContext());
            linearLayout2.setOrientation(HORIZONTAL);
            linearLayout2.setGravity(Gravity.CENTER);
            linearLayout2.setLayoutParams(new LayoutParams(chunkWidth, (chunkHeight / 2)-4));
            addButtons(Min + rowButtonCounts, Max, buttonSize, padding, linearLayout2);
            addView(linearLayout2);
        }

        }catch (Exception e){
            Logger.error(e.getMessage());
        }

    }

    /**
     * Creates one button per value from Min to Max inclusive. Each button is tagged with its
     * Integer value, which onClick reads and styleButton compares. All buttons start in the
     * unselected style.
     */
    public final void addButtons(int Min, int Max, int buttonSize, int padding, LinearLayout layout){

        Typeface roboto = WidgetBuilder.getRobotoTypeface("regular");

        for (int i = Min; i <= Max; i++) {
            Button button = new Button(getContext());
            // Clearing the tint list keeps a theme tint from recoloring the oval background set
            // below.
            button.setBackgroundTintList(null);
            button.setText(String.valueOf(i));
            int buttonPadding = buttonSize / 4;
            button.setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding);
            button.setTypeface(roboto);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    buttonSize, buttonSize);
            layoutParams.setMargins(padding, padding, padding, padding);
            button.setTag(i);

            button.setOnClickListener(this);
            button.setTextColor(normalColor);

            // Uniform auto-sizing of the label
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                    button,
                    10, // minimum text size
                    (int) button.getTextSize(), // maximum text size
                    1, // step size for auto-sizing
                    TypedValue.COMPLEX_UNIT_DIP);

            ViewUtils.setBackgroundDrawable(button, createBackground(Color.TRANSPARENT, selectedColor));
            layout.addView(button, layoutParams);
        }

    }

    /**
     * The tag is unboxed for the comparison, so every button passed in must carry the Integer tag
     * set by addButtons.
     */
    public final void styleButton(Button button,int number){

        if((Integer) button.getTag() == number)  //button is selected
         {
             button.setTextColor(selectedColor);
             ViewUtils.setBackgroundDrawable(button, createBackground(normalColor, normalColor));
         }
        else{
            button.setTextColor(normalColor);
            ViewUtils.setBackgroundDrawable(button, createBackground(Color.TRANSPARENT, selectedColor));
        }

    }

    @Override
    public int getValue() {
        return selectedValue;
    }

    @Override
    public void onClick(View v) {

        try {
            // The clicked button's tag is its value. The listener receives it as a float rating,
            // with a null RatingBar and fromUser false.
            selectedValue = (int) v.getTag();
        setSelectedNumber(selectedValue);
        if (ratingListener != null) {
            ratingListener.onRatingChanged(null, (float) selectedValue, false);
        }

        }catch (Exception e){
            Logger.error(e.getMessage());
        }

    }

    @Override
    public void setListener(RatingBar.OnRatingBarChangeListener ratingListener) {
        this.ratingListener = ratingListener;
    }

    @Override
    public void setValue(int value) {
        // Restyles the buttons without notifying the listener, unlike a click.
        selectedValue = value;
        setSelectedNumber(value);
    }
}

/*
 * A layout that hosts one rating control, chosen by style in createView, and acts as that
 * control's change listener. When the rating changes it records whether the question was answered
 * and tells the ElementCallback the step finished. It also copies the current value into the
 * SurveyQuestion; both of these are held weakly. isActive lets a mandatory question block progress
 * until it is answered.
 */
package app.overlay;

import androidx.appcompat.widget.LinearLayoutCompat;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import java.lang.ref.WeakReference;

public class RatingWidget extends LinearLayout implements Widget, RatingBar.OnRatingBarChangeListener  {

    public WeakReference listener;
    public WeakReference widget;
    public ValueSelector ratingView;
    public long ctaId;
    public boolean mandatory = false;
    public boolean answered = false;

    @Override
    public long getCtaId() { return ctaId; }
    public void setMandatory(boolean value){ mandatory = value; }
    @Override
    public boolean isActive() { return !mandatory || answered; }
    @Override
    public String getType() { return "rate"; }

    @Override
    public Object getValue() {
        if(ratingView != null){
            return ratingView.getValue();
        }
        return null;
    }

    @Override
    public void setValue(Object val) {

        if (val == null) {
            return;
        }

        try {

            // A value like "3" marks the question answered and moves the control, and "-1" marks
            // it unanswered. A non-numeric string throws before answered changes and is only
            // logged.
            int value = Integer.parseInt(val.toString());
            answered = value != -1;

            if (ratingView != null) {
                ratingView.setValue(value);
            }

        } catch (Exception ex) {
            Logger.i(ex.getMessage());
        }
    }

    public void setCtaId(long ctaId) {
        this.ctaId = ctaId;
    }
    @Override
    public void setListener(ElementCallback elementCallback) { this.listener = new WeakReference<>(elementCallback); }
    @Override
    public void setWidget(SurveyQuestion surveyQuestion) { this.widget = new WeakReference<>(surveyQuestion); }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float value, boolean fromUser) {

        // A null bar counts as answered whatever the value; otherwise only a positive rating does,
        // so 0 leaves the question unanswered.
        answered = ratingBar == null || value > 0;

        if (listener != null && listener.get() != null) {
            ((ElementCallback) listener.get()).onStepFinished(this);
        }
        if(widget != null && widget.get() != null){
            ((SurveyQuestion)widget.get()).setValue(getValue());
        }
    }

    /**
     * Each call adds another child view and replaces ratingView; an unknown style adds nothing and
     * keeps any earlier control.
     */
    public void createView(String questionStyle, int minValue, int maxValue, int width, int height, ViewStyle style) {

        switch (questionStyle) {
            case "numeric":
                ratingView = new NumberRatingView(this.getContext(), style);
                addView((View) ratingView, new LinearLayoutCompat.LayoutParams(
                        LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.MATCH_PARENT));

                ((NumberRatingView) ratingView).layoutButtons(minValue, maxValue, width, height);
                break;

            case "stars":
                // Always five stars; minValue and maxValue are not used for this style.
                ratingView = new StarRatingView(this.getContext(), style);
                ((StarRatingView)ratingView).buildStars(5, width, height);
                addView((View) ratingView);
                break;

            case "smileys":
                // Only maxValue is passed for this style.
                ratingView = new RatingBarView(this.getContext(), maxValue);
                addView((View) ratingView, new LinearLayoutCompat.LayoutParams(
                        LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.MATCH_PARENT));
                break;
        }

        if(ratingView != null) {
            ratingView.setListener(this);
        }
    }

    public RatingWidget(Context context) {
        super(context);
    }
}

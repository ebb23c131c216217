/*
 * Lays out a row of tappable rating images that act like radio buttons. Tapping one stores its tag
 * as the value, tells the listener, and shows that image filled while the others go back to plain.
 * Mode 2 builds two 72dp images tagged 2 and 4 and stores values doubled; any other mode builds
 * five equal-width images tagged 1 to 5. Images load through ImageCache, and each filled image is
 * also requested with a null target while the row is built.
 */
package app.overlay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import java.util.Locale;


/**
 * A class to encapsulate a row of rating images, which work as a mutually exclusive
 * radio-button.
 */
@SuppressLint("ViewConstructor")
public class RatingBarView extends LinearLayout implements View.OnClickListener, ValueSelector {


    /**
     * Holds the raw tag of the chosen image; in mode 2 this is twice the rating that getValue
     * returns.
     */
    public int value = -1; //nothing is selected

    public RatingBar.OnRatingBarChangeListener ratingListener;
    public final int  mode;


    public RatingBarView(Context context, int mode) {
        super(context);
        //LinearLayout isHorizontal
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        this.mode = mode;

        int imageViewSizeMargins = ViewUtils.dpToPxInt(5);

        // The loop runs i from cycle to count in steps of cycle. In mode 2 that is 2 then 4, since
        // 6 passes the count of 4; otherwise it is 1 through 5.
        int cycle = 1;
        int count = 5;
        if(this.mode == 2) {
            cycle = 2;
            count = 4;
            setGravity(Gravity.CENTER_HORIZONTAL);
        }
        else {
            setPadding(imageViewSizeMargins, 0, imageViewSizeMargins, 0);
        }

        for(int i = cycle; i <= count; i += cycle) {
            RatingStarView starView = new RatingStarView(context);
            // i/cycle numbers the images from 1, so mode 2 gets descriptions 1 and 2 for tags 2
            // and 4.
            starView.setContentDescription(Integer.toString(i/cycle)); //like output{1,2,3,4,5}

            //start looking like faded stars, move to tinted-stars
            String path = String.format(Locale.US, CampaignKeys.ratePath, i);

            BitmapTarget target = new BitmapTarget((starView)) {
                @Override
                public void onBitmapReady(Bitmap bitmap) {
                    ImageView view = (ImageView) getTarget();
                    if(view!= null) {
                        view.setImageBitmap(bitmap);
                    }
                }
            };
            ImageCache.getInstance().loadImage(path, target);

            // Width 0 with weight 1 splits the row evenly. Mode 2 replaces this with a fixed 72dp
            // square and 16dp side margins. The vertical margin of 5 is in raw pixels.
            LayoutParams lp = new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.weight = 1.f;
            lp.setMargins(imageViewSizeMargins, 5, imageViewSizeMargins, 5);
            if(this.mode == 2) {
                int units = 72;
                lp = new LayoutParams(ViewUtils.dpToPxInt(units), ViewUtils.dpToPxInt(units));
                int px = ViewUtils.dpToPxInt(16);
                lp.setMargins(px, 0, px, 0);
            }
            // The tag holds the raw rating number, and onClick and setSelectedImage read it back.
            starView.setTag(i);
            starView.setOnClickListener(this);

            addView(starView, lp);
            //pre index colored icons as well

            String sPath = String.format(Locale.US, CampaignKeys.rateFillPath, i);
            ImageCache.getInstance().loadImage(sPath, null);
        }
    }

    private void setSelectedImage(int value){

        // Every child is reloaded: the one whose tag equals value gets the filled path and the
        // rest get the plain path, so a value that matches no tag, such as -1, shows all of them
        // plain.
        for(int i = 0; i < getChildCount(); i += 1) {
            ImageView imgView = (ImageView) getChildAt(i);
            Integer tag = (Integer) imgView.getTag();
            String path = String.format(Locale.US, tag == value ? CampaignKeys.rateFillPath: CampaignKeys.ratePath, tag);

            BitmapTarget target = new BitmapTarget((imgView)) {
                @Override
                public void onBitmapReady(Bitmap bitmap) {
                    ImageView view = (ImageView) getTarget();
                    if(view!= null) {
                        view.setImageBitmap(bitmap);
                    }
                }
            };
            ImageCache.getInstance().loadImage(path, target);

        }
    }

    public int getValue() {
        // This undoes the doubling, so in mode 2 a stored 4 returns 2; -1 passes through unchanged
        // to mean nothing is chosen.
        if(this.mode == 2 && value != -1){
            return value/2;
        }
        return value;
    }

    @Override
    public void onClick(View v) {

        try {
            // The listener gets the raw tag and a null RatingBar, so in mode 2 it sees 2 or 4
            // rather than getValue's 1 or 2.
            value = (int) v.getTag();
            if (ratingListener != null) {
                ratingListener.onRatingChanged(null, value, false);
            }
            setSelectedImage(value);
        } catch (Exception e) {
            Logger.i(e.getMessage());
        }
    }

    @Override
    public void setListener(RatingBar.OnRatingBarChangeListener listener) {
        ratingListener = listener;
    }

    /**
     * Takes a rating in getValue's scale without calling the listener; in mode 2, setValue(2)
     * stores 4 and fills the image tagged 4.
     */
    public void setValue(int value){

        this.value = value;

        if(this.mode == 2)
        {
            this.value = value * 2;
        }

        setSelectedImage(this.value);
    }
}

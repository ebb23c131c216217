/*
 * Shows a round white badge with a centred icon chosen by an integer state. The constructor turns
 * the dp size and margin into pixels, makes an oval background of that size, and places a padded
 * ImageView in the centre. setState stores the state, puts the oval behind the image view, and for
 * states 2 and 3 loads the matching image through ImageCache into that view.
 */
package app.overlay;

import androidx.core.view.ViewCompat;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class StatusBubbleView extends RelativeLayout {

    public int state;
    public ImageView imageView;
    public GradientDrawable background;
    public StatusBubbleView(Context context , int sizeDp, int marginDp) {
        super(context);
        // LinearLayout params are used, so the margins take effect only when the bubble's parent
        // is a LinearLayout.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = ViewUtils.dpToPxInt(marginDp);
        params.rightMargin = ViewUtils.dpToPxInt(marginDp);
        setLayoutParams(params);
        int size = ViewUtils.dpToPxInt(sizeDp);
        background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setSize(size,size);
        background.setColor(Color.WHITE);
        imageView = new ImageView(context);
        // The image view is exactly the oval's size; the 10dp padding with CENTER_INSIDE keeps the
        // bitmap inside the circle.
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(size,size);
        imageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        imageView.setCropToPadding(true);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        int padding = ViewUtils.dpToPxInt(10);
        imageView.setPadding(padding,padding,padding,padding);
        imageView.setLayoutParams(imageParams);
        ViewCompat.setElevation(imageView, 12.0F);
        addView(imageView);
    }

    public boolean isActive() {
        // Only state 2 counts as active; states 2 and 3 are the only ones with an image.
        return state == 2;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
        String path = null;
        switch (state) {
            case 2:
                path = CampaignKeys.navigatePath;
                break;
            case 3:
                path = CampaignKeys.capturePath;
                break;
        }
        // The oval goes on the image view, not on this layout, so the image view itself draws the
        // circle.
        ViewUtils.setBackgroundDrawable(imageView,background);
        if (path != null) {
            ImageCache.getInstance().loadImage(path, new BitmapTarget(imageView) {
                @Override
                public void onBitmapReady(Bitmap bitmap) {
                    // getTarget() may return null, so the bitmap is applied only when it returns a
                    // view.
                    ImageView target = (ImageView) getTarget();
                    if (target != null) {
                        target.setImageBitmap(bitmap);
                    }
                }
            });
        } else {
            // For any state other than 2 or 3 no load starts, and the image view keeps whatever
            // bitmap it showed before.
            Logger.logMessage("Failed to load secondary bubble image");
        }

    }
}

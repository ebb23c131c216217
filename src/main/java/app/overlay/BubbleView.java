/*
 * Builds a round bubble, which is a RelativeLayout holding one centered ImageView whose background
 * is an oval GradientDrawable of the requested size. The constructor only sizes and places these
 * parts. setState then picks a color and an icon path for the given state and attaches the oval as
 * the icon's background. It then asks ImageCache to load the bitmap into the icon through a
 * BitmapTarget. Until setState runs, the oval has no color and is not attached to the icon.
 */
package app.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.view.ViewCompat;

/**
 * Class to present ui for bubble icon
 */
public class BubbleView extends RelativeLayout {

    public ImageView icon;
    public GradientDrawable background;
    public int state;

    /**
     * size and margin are in dp and are turned into pixels with ViewUtils.dpToPxInt, so size
     * becomes the diameter of both the oval and the icon.
     */
    public BubbleView(Context context, int size, int margin) {

        super(context);

        // These params are LinearLayout params, so they take effect when the bubble sits in a
        // LinearLayout; the margin is applied only on the left and right.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = ViewUtils.dpToPxInt(margin);
        params.rightMargin = ViewUtils.dpToPxInt(margin);
        setLayoutParams(params);

        int usableSize =   ViewUtils.dpToPxInt(size);


        background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setSize(usableSize, usableSize);


        icon = new ImageView(context);

        //center icon
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(usableSize,usableSize);
        iconParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        icon.setLayoutParams(iconParams);
        ViewCompat.setElevation(icon, 12.0f);
        this.addView(icon);

    }


    public int getState() {
        return state;
    }

    public void setState(int state) {

        this.state = state;
        String path = null;
        // Only states 2, 3 and 4 set a color and a path. Any other value leaves path null, so no
        // image is loaded and only a log line is written, while the oval keeps its previous color.
        // State 2 does not reset padding left by an earlier state 3 or 4.
        switch (state) {
            case 2:
                path = CampaignKeys.cancelWhitePath;
                background.setColor(Color.parseColor(Theme.COLOR_ERROR));
                break;
            case 3:
                // States 3 and 4 inset the icon by 5dp on the left and 7dp on the other sides, so
                // the glyph sits inside the colored circle.
                int margins = ViewUtils.dpToPxInt(7);
                icon.setPadding(ViewUtils.dpToPxInt(5), margins, margins, margins);
                background.setColor(Color.parseColor(Theme.COLOR_GREEN));
                path = CampaignKeys.infoIconPath;
                break;
            case 4:

                 margins = ViewUtils.dpToPxInt(7);
                 icon.setPadding(ViewUtils.dpToPxInt(5), margins, margins, margins);

                background.setColor(Color.parseColor(Theme.COLOR_MUTED_PINK));
                path = CampaignKeys.infoIconPath;
                break;
        }

        ViewUtils.setBackgroundDrawable(icon, background);

        if(path != null ) {
            // The bitmap arrives through this target later; the null check skips setting the image
            // when getTarget gives no view.
            BitmapTarget target = new BitmapTarget((icon)) {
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
        else{
            Logger.i("Failed to load secondary bubble image");
        }
    }

}

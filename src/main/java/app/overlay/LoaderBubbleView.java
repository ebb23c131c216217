/*
 * A bubble holding an image and an indeterminate ProgressBar, where an integer state chooses which
 * child is visible and which CampaignKeys icon is loaded. The constructor sizes the bubble and the
 * image from dp values, prepares the loader and starts in state 0. setMainBubbleState hides both
 * children and gives the image the centred fixed-size params before each switch, so every state
 * starts from the same baseline.
 */
package app.overlay;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import android.content.Context;
import android.graphics.PorterDuff;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

public class LoaderBubbleView extends RelativeLayout {
    public final ImageView bubbleImage;
    /**
     * Last value passed to setMainBubbleState, kept even when the value matches no case.
     */
    public int bubbleState;
    public final ProgressBar loader;
    /**
     * Centred params of the image size, reapplied to the image on each state change.
     */
    public final LayoutParams layoutParams;

    /**
     * size sets this view's own size and imageSize sets the image size, both in dp. margins is
     * converted to px and reused.
     */
    public LoaderBubbleView(Context context, int size, int imageSize, int margins) {
        super(context);
        int imageSizePx = ViewUtils.dpToPxInt(imageSize);
        int sizePx = ViewUtils.dpToPxInt(size);
        // Both sides use the same converted margin; the bubble is square at the converted size.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(sizePx, sizePx);
        margins = ViewUtils.dpToPxInt(margins);
        params.leftMargin = margins;
        params.rightMargin = margins;
        setLayoutParams(params);
        this.bubbleImage = new ImageView(context);
        this.loader = new ProgressBar(context, null, android.R.attr.progressBarStyleLargeInverse);
        this.layoutParams = new LayoutParams(imageSizePx, imageSizePx);
        this.layoutParams.addRule(CENTER_IN_PARENT);
        // Raises the bubble above sibling views by 15.
        ViewCompat.setElevation(this, 15.0f);
        setupLoader();
        addView(this.bubbleImage);
        addView(this.loader);
        // Called after both children are added, since it changes their visibility.
        setMainBubbleState(0);
    }

    public final void setupLoader() {
        try {
            // The loader is padded by 10 dp on every side.
            int pxInt = ViewUtils.dpToPxInt(10);
            this.loader.setIndeterminate(true);
            this.loader.setVisibility(VISIBLE);
            new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).addRule(CENTER_IN_PARENT);
            this.loader.setPadding(pxInt, pxInt, pxInt, pxInt);
            // SRC_IN tints the spinner drawable with white.
            this.loader
                    .getIndeterminateDrawable()
                    .setColorFilter(
                            ContextCompat.getColor(getContext(), android.R.color.white),
                            PorterDuff.Mode.SRC_IN);
        } catch (Exception e) {
            Logger.error("setLoaderView error: " + e.getMessage());
        }
    }

    public int getState() {
        return this.bubbleState;
    }

    public void setMainBubbleState(int state) {
        this.bubbleState = state;
        // Both children start hidden; each case below shows what it needs.
        this.bubbleImage.setVisibility(GONE);
        this.loader.setVisibility(GONE);
        this.bubbleImage.setLayoutParams(this.layoutParams);
        int padding;
        switch (state) {
            case 0:
                ViewUtils.loadImageIntoView(3, CampaignKeys.logoPath, this.bubbleImage);
                this.bubbleImage.animate().alpha(1.0f);
                break;
            // Only the loader shows; returning skips the final line, so the image stays hidden.
            case 1:
                this.loader.setVisibility(VISIBLE);
                return;
            case 2:
                this.bubbleImage.setVisibility(VISIBLE);
                padding = ViewUtils.dpToPxInt(5);
                ViewUtils.loadImageIntoView(padding, CampaignKeys.captureElementPath, this.bubbleImage);
                break;
            // States 3, 9 and 10 replace the centred params so the image fills the whole bubble.
            case 3:
                this.bubbleImage.setVisibility(VISIBLE);
                this.bubbleImage
                        .setLayoutParams(
                                new LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.MATCH_PARENT));
                ViewUtils.loadImageIntoView(0, CampaignKeys.stopCapturePath, this.bubbleImage);
                break;
            case 4:
                ViewUtils.loadImageIntoView(
                        ViewUtils.dpToPxInt(1), CampaignKeys.previewIconPath, this.bubbleImage);
                break;
            case 5:
                ViewUtils.loadImageIntoView(
                        ViewUtils.dpToPxInt(1), CampaignKeys.simulateIconPath, this.bubbleImage);
                break;
            case 6:
                ViewUtils.loadImageIntoView(
                        ViewUtils.dpToPxInt(1), CampaignKeys.checkmarkPath, this.bubbleImage);
                // States 0, 6, 7, 9 and 10 also animate the image back to full opacity.
                this.bubbleImage.animate().alpha(1.0f);
                break;
            case 7:
                ViewUtils.loadImageIntoView(
                        ViewUtils.dpToPxInt(1), CampaignKeys.editIconPath, this.bubbleImage);
                this.bubbleImage.animate().alpha(1.0f);
                break;
            case 8:
                ViewUtils.loadImageIntoView(
                        ViewUtils.dpToPxInt(1), CampaignKeys.elementStatePath, this.bubbleImage);
                break;
            case 9:
                this.bubbleImage
                        .setLayoutParams(
                                new LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.MATCH_PARENT));
                padding = ViewUtils.dpToPxInt(5);
                ViewUtils.loadImageIntoView(padding, CampaignKeys.capturingPwmPath, this.bubbleImage);
                this.bubbleImage.animate().alpha(1.0f);
                break;
            case 10:
                this.bubbleImage
                        .setLayoutParams(
                                new LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.MATCH_PARENT));
                padding = ViewUtils.dpToPxInt(5);
                ViewUtils.loadImageIntoView(padding, CampaignKeys.navigatingPwmPath, this.bubbleImage);
                this.bubbleImage.animate().alpha(1.0f);
                break;
            // An unknown state leaves both children hidden.
            default:
                return;
        }
        // Reached by every image state, so the image shows even in cases that did not set it
        // visible above.
        this.bubbleImage.setVisibility(VISIBLE);
    }
}

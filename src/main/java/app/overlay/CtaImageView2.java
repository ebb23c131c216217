/*
 * An image view downloads an image from a URL as soon as it is built, decodes it into frames and
 * animates them while the view is attached to a window. ImageDownloadTask fetches the stream in
 * the background and passes it to loadImage, which decodes it and starts playback if attached;
 * otherwise onAttachedToWindow starts it later. Each playback thread captures a generation number
 * from the playback counter and stops once that counter moves on, which every detach and every new
 * start cause. Frames reach the screen through imageUpdater posted to the main thread, and a click
 * reports this view to the registered CtaListener.
 */
package app.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.atomic.AtomicInteger;


public class CtaImageView2 extends AppCompatImageView implements CtaHolder {


    /**
     * Set true when playback starts and false on detach; the frame loop checks it before
     * repeating, and onAttachedToWindow checks it to avoid a second start.
     */
    public boolean imageLoaded = false;
    /**
     * Latest frame, written by the playback thread and read by imageUpdater on the main thread; it
     * may already be rounded.
     */
    public Bitmap bitmap;
    public ImageDecoder decoder = new ImageDecoder();
    public long ctaId;
    public String promotionId = "";
    public String cta;
    public CtaHolder.CtaListener ctaListener = null;
    public final Runnable imageUpdater = new Runnable() {
        @Override
        public void run() {
            // Skips a null or recycled frame instead of handing it to setImageBitmap.
            if (bitmap != null && !bitmap.isRecycled()) {
                setImageBitmap(bitmap);
            }
        }
    };

    public ViewStyle options;
    public Handler mainHandler;
    /**
     * Playback generation: a thread keeps running only while this equals the value it captured,
     * e.g. a thread started at 3 stops once a detach sets 4.
     */
    private final AtomicInteger playback = new AtomicInteger();


    public static class ImageDownloadTask extends AsyncTask<Object, Void, Void> {
        /**
         * Weak, so a pending download does not keep a discarded view reachable; if the view is
         * gone, the stream is only closed.
         */
        public WeakReference<CtaImageView2> imageViewRef;


        public ImageDownloadTask(CtaImageView2 imageView) {
            imageViewRef = new WeakReference<>(imageView);
        }

        @Override
        public Void doInBackground(Object... params) {
            InputStream is = null;
            try {
                // An IOException from connecting or reading is logged below and the task ends with
                // no image.
                URL url = new URL(params[0].toString());
                URLConnection urlConnection = url.openConnection();
                try {
                    urlConnection.connect();
                } catch (IOException e) {
                    throw e;
                }
                is = urlConnection.getInputStream();
                final CtaImageView2 imageView = imageViewRef.get();

                if (imageView != null) {
                    // Decoding runs here on the background thread, before finally closes the
                    // stream.
                    imageView.loadImage(is);
                }
            } catch (IOException e) {
                Logger.i("Failed to retrieve image from S3");
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {
                        // ignore
                    }
                }

            }

            return null;
        }
    }

    /**
     * The download starts at once, so the image may arrive before or after attachment; loadImage
     * and onAttachedToWindow cover both orders.
     */
    public CtaImageView2(Context context, AttributeSet attrs, ViewStyle options, String imageUrl) {
        super(context, attrs, 0);
        this.options = options;
        mainHandler = new Handler(Looper.getMainLooper());
        new ImageDownloadTask(this).execute(imageUrl);
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks do nothing until a listener is set.
                if (ctaListener != null) {
                    ctaListener.onCtaUpdated(CtaImageView2.this);
                }
            }
        });

    }


    // Decodes the stream, then shows its frames one after another on a background thread.
    public final void loadImage(InputStream inputStream) {
        decoder.read(inputStream, -1);
        // Plays only while attached; otherwise onAttachedToWindow starts it.
        if (isAttachedToWindow()) {
            imageLoaded = true;
            startPlayback();
        }
    }

    // Shows the decoded frames one after another on a background thread until detached.
    private void startPlayback() {
        // Taking a new generation also stops any earlier playback thread at its next check.
        final int run = playback.incrementAndGet();
        new Thread(new Runnable() {
            @Override
            public void run() {
                int frameCount = decoder.getFrameCount();
                int repeats = decoder.getLoopCount();
                long delay = 0;
                int iterations = 0;
                // A loop count of 0 never increments the counter, so playback repeats until
                // the view is detached; a count n plays n+1 passes, e.g. 2 gives 3.
                do {
                    // Checking the generation per frame lets a detach or restart stop playback in
                    // the middle of a pass.
                    for (int index = 0; index < frameCount && run == playback.get(); index++) {
                        decoder.advance();
                        bitmap = decoder.getNextFrame();
                        // Frames are rounded only when style options give a positive height or
                        // resolved width.
                        if(bitmap != null && options != null && ( options.getHeight() > 0||options.getResolvedWidth() > 0)) {
                            bitmap = WidgetBuilder.roundBitmap(bitmap, options);

                        }
                        delay = decoder.getDelay(index);
                        mainHandler.post(imageUpdater);
                        try {
                            // Sleeping for the frame's own delay after posting it paces frames by
                            // the decoder's timing.
                            Thread.sleep(delay);
                        } catch (Exception e) {
                            Logger.i(e.getMessage());
                        }
                    }
                    if (repeats != 0) {
                        iterations++;
                    }
                } while (imageLoaded && run == playback.get() && iterations <= repeats);
            }
        }).

                start();

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Starts only when not already playing and decoding has produced frames; a download still
        // running starts playback itself in loadImage.
        if (!imageLoaded && decoder.getFrameCount() > 0) {
            imageLoaded = true;
            startPlayback();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        imageLoaded = false;
        // Bumping the generation ends the running thread at its next check and lets a later attach
        // restart playback.
        playback.incrementAndGet();
        super.onDetachedFromWindow();
    }

    @Override
    public String getCta() {
        return cta;
    }

    @Override
    public long getCtaId() {
        return ctaId;
    }

    public String getPromotionId() {
        return promotionId;
    }

    public void setCta(String cta) {
        this.cta = cta;
    }

    public void setCtaId(long ctaId) {
        this.ctaId = ctaId;
    }

    public void setCtaListener(CtaHolder.CtaListener listener) {
        this.ctaListener = listener;
    }

    public void setPromotionId(String promotionId) {
        this.promotionId = promotionId;
    }
}

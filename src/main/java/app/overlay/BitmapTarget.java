package app.overlay;

import android.graphics.Bitmap;

import java.lang.ref.WeakReference;

/**
 * Holds the requester weakly so a pending bitmap load does not keep it alive. getTarget returns
 * null once the requester is collected, so implementations must check for that.
 */
public abstract class BitmapTarget {

    /**
     * The requester
     */
    public final WeakReference reference;

    /**
     * The constructor
     *
     * @param requester - the requester
     */
    public BitmapTarget(Object requester) {
        reference = new WeakReference(requester);
    }

    /**
     * Gets the requester
     *
     * @return the target
     */
    public Object getTarget() {
        return reference.get();
    }

    /**
     * Called when the bitmap is ready
     *
     * @param bitmap - the bitmap
     */
    public abstract void onBitmapReady(Bitmap bitmap);
}

/*
 * Lets a campaign view be dragged by the finger, moving with it any FrameLayout that is the first
 * child of the same parent. A down event stores the raw touch point and both views' start
 * positions in fields, and later move and up events read those fields, so a down must come first.
 * Once a move passes 50 px, drag mode shows a close circle and vibrates when the finger enters it.
 * On release, dropping on the circle dismisses through the close listener, the circle is removed,
 * and the view snaps back or stores anchor percentages according to its docking direction.
 */
package app.overlay;

import androidx.core.content.ContextCompat;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.model.Promotion;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

public class DraggableTouchListener implements View.OnTouchListener {

    public Promotion callback;
    public View targetView;
    public ImageView closeButton;
    public Context context;
    /**
     * Raw screen coordinates of the finger at the last down event; every move and up offset is
     * measured from this point.
     */
    public float downX;
    public float downY;
    /**
     * Position of the target view captured at down, read with getX/getY so it includes
     * translation; the drag adds the finger offset to it, and snap-back animates back to it.
     */
    public int startX;
    public int startY;
    /**
     * Start position of the parent's first-child FrameLayout, captured the same way; it is left
     * unchanged when no such frame is found.
     */
    public int frameStartX;
    public int frameStartY;

    /**
     * Set once a move passes the threshold and read-and-cleared on up, so each gesture counts as a
     * drag at most once and a later tap is not mistaken for one.
     */
    public AtomicBoolean moved = new AtomicBoolean(false);

    /**
     * Holds the close listener weakly so this listener does not keep it alive; if it has been
     * collected, dropping on the circle does nothing.
     */
    public WeakReference closeListenerRef;
    /**
     * direction picks the snap behaviour on release (horizontal, vertical, both or none); mode
     * enables the close circle only when it equals drag.
     */
    public String direction, mode;
    /**
     * Lets the vibration fire once per entry into the close circle; it is cleared after an attempt
     * and set again whenever the finger is outside the circle.
     */
    public boolean vibrateReady = true;
    public View parentFrame;

    /**
     * The callback must be a DraggableCampaign, because the docking and dismiss action are read
     * through that cast; any other type makes the constructor throw ClassCastException.
     */
    public DraggableTouchListener(Context inContext, Promotion inCallback, View inView, CtaHolder.CtaListener onCloseListener, ViewStyle style) {

        callback = inCallback;
        targetView = inView;
        closeListenerRef = new WeakReference(onCloseListener);
        context = inContext;
        direction = ((DraggableCampaign) inCallback).getDocking();
        mode = ((DraggableCampaign) inCallback).getDismissAction();

    }


    /**
     * Builds the close circle shown during a drag: a light grey oval with a 5 px red stroke at 40%
     * alpha, tinted red. It uses the application context when one exists, otherwise the current
     * activity, and returns null if neither is available or any step throws.
     */
    public static ImageView createCloseView() {
        try {
            Context applicationInstance = AppContext.getApplicationInstance();
            Context context = (applicationInstance != null) ? applicationInstance.getApplicationContext() : AppInspector.getInstance().getCurrentActivity();
            if (context != null) {
                ImageView closeImageView = new ImageView(context);

                GradientDrawable shape = new GradientDrawable();
                shape.setColor(Color.LTGRAY);
                shape.setShape(GradientDrawable.OVAL);
                shape.setStroke(5, Color.RED);
                closeImageView.setAlpha(0.4f);
                ViewUtils.setBackgroundDrawable(closeImageView, shape);
                closeImageView.setColorFilter(Color.RED);

                // The icon arrives asynchronously from the image cache, so the view is returned at
                // once and the bitmap is set later; that step is skipped if the target is gone by
                // then.
                BitmapTarget target = new BitmapTarget(closeImageView) {
                    @Override
                    public void onBitmapReady(Bitmap bitmap) {

                        ImageView target = (ImageView) getTarget();
                        if (target != null) {
                            target.setImageBitmap(bitmap);
                        }
                    }
                };

                ImageCache.getInstance().loadImage(CampaignKeys.cancelWhitePath, target);

                return closeImageView;
            }
        } catch (Exception e) {
            Logger.i("Failed creating close circle. message: %s. ", e.getMessage());
        }

        return null;
    }

    /**
     * getDrawingRect gives local bounds, so they are shifted by the view's on-screen location
     * before being compared with raw event coordinates. For example, a 70 by 70 view at screen
     * position (100, 200) gives the rect (100, 200, 170, 270), which contains (150, 250).
     */
    public final boolean isPointInside(View v, int rawX, int rawY) {
        Rect rect = new Rect();
        int[] location = new int[2];
        v.getDrawingRect(rect);
        v.getLocationOnScreen(location);
        rect.offset(location[0], location[1]);
        return rect.contains(rawX, rawY);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Checked again on every event: if the target's parent has a FrameLayout as its first
        // child, that frame is dragged along with the target.
        if (targetView.getParent() != null && ((ViewGroup) targetView.getParent()).getChildAt(0) instanceof FrameLayout) {
            parentFrame = ((ViewGroup) targetView.getParent()).getChildAt(0);
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                downX = event.getRawX();
                downY = event.getRawY();
                startX = (int) targetView.getX();
                startY = (int) targetView.getY();

                if (parentFrame != null) {
                    frameStartX = (int) parentFrame.getX();
                    frameStartY = (int) parentFrame.getY();
                }

                // Returning false leaves the down to the view's own touch handling, so a plain tap
                // still reaches its click handling; later events come here only if the view claims
                // the gesture.
                return false;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                try {
                    // Only a gesture that crossed the move threshold is handled here, and
                    // getAndSet also clears the flag for the next gesture.
                    if (moved.getAndSet(false)) {
                        if (mode != null && mode.equals("drag")) {

                            if (closeButton != null) {
                                // Dismissal needs a real lift inside the circle, so a cancel never
                                // dismisses. The listener receives id -1, the close URI and this
                                // promotion's id.
                                if (event.getAction() == MotionEvent.ACTION_UP && isPointInside(closeButton, (int) event.getRawX(), (int) event.getRawY())) {
                                    Logger.e("I'm in the x circle - dismiss campaign");
                                    if (closeListenerRef != null && closeListenerRef.get() != null) {
                                        ((CtaHolder.CtaListener) closeListenerRef.get()).onCtaClicked(-1L, "abbi://close", callback.getPromotionId());
                                    }
                                }

                                // In drag mode the circle is removed after every dragged release,
                                // dismissed or not, so the next drag creates a fresh one.
                                if (targetView.getParent() != null) {
                                    ((RelativeLayout) targetView.getParent()).removeView(closeButton);
                                    closeButton = null;
                                }
                            }
                        }

                        // A null direction leaves the view where it was dropped and the anchors
                        // unchanged.
                        if (direction != null) {
                            switch (direction) {
                                case "horizontal": {

                                    // Horizontal docking keeps the vertical move and animates x
                                    // back to the start over 500 ms. For example, a start of (40,
                                    // 300) and a finger moved by (120, 80) sets y to 380 and
                                    // animates x to 40, and the anchors are then stored from 40
                                    // and 380.
                                    targetView.setY((int) (startY + (event.getRawY() - downY)));
                                    targetView.animate().x(startX).setDuration(500).start();

                                    if (parentFrame != null) {
                                        parentFrame.setY((int) (frameStartY + (event.getRawY() - downY)));
                                        parentFrame.animate().x(frameStartX).setDuration(500).start();
                                    }

                                    ((DraggableCampaign) callback).setAnchorX(ViewUtils.pxToPercent(startX, "x"));
                                    ((DraggableCampaign) callback).setAnchorY(ViewUtils.pxToPercent(targetView.getY(), "y"));

                                    break;
                                }
                                case "vertical": {
                                    // Vertical docking mirrors this: x keeps the drag, y animates
                                    // back to startY, and the anchors use the kept x and the
                                    // original y.
                                    targetView.setX((int) (startX + (event.getRawX() - downX)));
                                    targetView.animate().y(startY).setDuration(500).start();
                                    if (parentFrame != null) {
                                        parentFrame.setX((int) (frameStartX + (event.getRawX() - downX)));
                                        parentFrame.animate().y(frameStartY).setDuration(500).start();
                                    }

                                    ((DraggableCampaign) callback).setAnchorX(ViewUtils.pxToPercent(targetView.getX(), "x"));
                                    ((DraggableCampaign) callback).setAnchorY(ViewUtils.pxToPercent(startY, "y"));
                                    break;

                                }
                                case "both": {
                                    // Both axes animate back to the start position, and the
                                    // anchors are left unchanged.
                                    targetView.animate().x(startX).setDuration(500).start();
                                    targetView.animate().y(startY).setDuration(500).start();
                                    if (parentFrame != null) {
                                        parentFrame.animate().x(frameStartX).setDuration(500).start();
                                        parentFrame.animate().y(frameStartY).setDuration(500).start();
                                    }
                                    break;
                                }
                                // No snapping: the drop position itself becomes the new anchor.
                                case "none": {
                                    ((DraggableCampaign) callback).setAnchorX(ViewUtils.pxToPercent(targetView.getX(), "x"));
                                    ((DraggableCampaign) callback).setAnchorY(ViewUtils.pxToPercent(targetView.getY(), "y"));
                                    break;
                                }
                                // Any other docking value leaves the view and the anchors as they
                                // are.
                                default: {
                                    break;
                                }
                            }
                        }

                        // Consuming the up event of a drag keeps the view from treating the drag
                        // as a click.
                        return true;
                    }
                } catch (Exception e) {
                    Logger.i("Can't handle Action Up" + e.getMessage());
                }

                // A release without a drag, or one whose handling threw, is passed on, so taps
                // still behave as clicks.
                return false;
            }
            case MotionEvent.ACTION_MOVE: {
                try {
                    // Nothing moves until the finger is more than 50 px from the down point on
                    // either axis; after that the view jumps to the full offset. For example, a
                    // down at (200, 500) and a move to (260, 510) give dx 60, so x becomes startX
                    // + 60 and y becomes startY + 10. Coming back within 50 px stops the updates
                    // but keeps moved set.
                    if (Math.abs(event.getRawX() - downX) > 50 || Math.abs(event.getRawY() - downY) > 50) {
                        moved.set(true);
                        targetView.setX((int) (startX + (event.getRawX() - downX)));
                        targetView.setY((int) (startY + (event.getRawY() - downY)));

                        if (parentFrame != null) {
                            parentFrame.setX((int) (frameStartX + (event.getRawX() - downX)));
                            parentFrame.setY((int) (frameStartY + (event.getRawY() - downY)));
                        }

                        // The circle is created at most once per gesture and only in drag mode; if
                        // creation returns null, it is tried again on later moves.
                        if (closeButton == null && mode != null && mode.equals("drag")) {
                            closeButton = createCloseView();

                            if (closeButton != null) {
                                RelativeLayout.LayoutParams dlp = new RelativeLayout.LayoutParams(ViewUtils.dpToPxInt(70), ViewUtils.dpToPxInt(70));

                                // The circle is centred horizontally (half the screen width minus
                                // half of its 70 dp width) and placed at the bottom edge. It then
                                // slides up 105 dp over 500 ms, which leaves its bottom 35 dp
                                // above the screen edge.
                                closeButton.setX((ViewUtils.getDisplaySize().x / 2f) - ViewUtils.dpToPxInt(35));
                                closeButton.setY(ViewUtils.getDisplaySize().y);
                                if (targetView.getParent() != null) {
                                    RelativeLayout parent = (RelativeLayout) targetView.getParent();
                                    parent.addView(closeButton, dlp);
                                    // Sets the parent to left-to-right so the circle's x position,
                                    // measured from the left edge, is not mirrored.
                                    parent.setLayoutDirection(RelativeLayout.LAYOUT_DIRECTION_LTR);
                                }

                                closeButton.animate().y(closeButton.getY() - ViewUtils.dpToPxInt(105)).setDuration(500).start();
                            }
                        }

                        // Vibrates for 350 ms on entering the circle, but only when the VIBRATE
                        // permission is granted; VibrationEffect is used from API 26, and the
                        // older long overload before that.
                        if (closeButton != null && isPointInside(closeButton, (int) event.getRawX(), (int) event.getRawY())) {
                            if (vibrateReady) {
                                try {
                                    if (ContextCompat.checkSelfPermission(context, "android.permission.VIBRATE") == PackageManager.PERMISSION_GRANTED) {
                                        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                                        if (vibrator != null) {
                                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                                                vibrator.vibrate(VibrationEffect.createOneShot(350, VibrationEffect.DEFAULT_AMPLITUDE));
                                            } else {
                                                vibrator.vibrate(350);
                                            }
                                        }

                                    }
                                    // Cleared even when the permission is missing, so the check
                                    // does not repeat while the finger stays in the circle.
                                    vibrateReady = false;
                                } catch (Exception e) {
                                    Logger.i("can't handle with vibrate " + e.getMessage());
                                }
                            }

                        } else {
                            // Leaving the circle, or having no circle at all, re-arms the
                            // vibration.
                            vibrateReady = true;
                        }
                    }

                } catch (Exception e) {
                    Logger.i("Cant handle Action Move " + e.getMessage());
                }

                // Moves are not consumed, so the view's own handling still sees them.
                return false;
            }
        }

        return false;
    }
}

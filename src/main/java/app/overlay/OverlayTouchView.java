/*
 * A full-screen, transparent view that reports every touch to a WindowEventListener and passes the
 * touch on to a sibling underneath. On ACTION_DOWN it walks the siblings from top to bottom. It
 * hands a copy of the event to the first visible sibling that contains the raw point and accepts
 * it, and keeps a weak reference to that sibling. Later events of the same gesture go straight to
 * that sibling while it stays visible. Back-key releases and window focus changes go to the same
 * listener.
 */
package app.overlay;

import android.content.Context;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

public class OverlayTouchView extends View {

    public final WindowEventListener mHandler;
    public WeakReference touchedView;

    public OverlayTouchView(Context context, WindowEventListener mHandler) {
        super(context);
        this.mHandler = mHandler;
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setBackgroundColor(Color.TRANSPARENT);
        // The view is not clickable but can take focus in touch mode, so key events reach it. It
        // is also hidden from accessibility services.
        setClickable(false);
        setFocusableInTouchMode(true);
        setTag("WALKME_VIEW");
        setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    /**
     * Edges are inclusive: a view 100 pixels wide at x=50 accepts rawX from 50 to 150.
     */
    public final boolean isPointInView(View view, int rawX, int rawY) {
        int[] viewPos = new int[2];
        view.getLocationOnScreen(viewPos);
        int viewX = viewPos[0], viewY = viewPos[1];
        int viewWidth = view.getWidth(), viewHeight = view.getHeight();
        return !(rawX < viewX || rawX > viewX + viewWidth) && !(rawY < viewY || rawY > viewY + viewHeight);
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is consumed only when inspection has started, the event is the key release and the
        // listener returns true; otherwise default dispatch runs.
        return AppInspector.getInstance().isStarted() && event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && mHandler.onBackPressed() || super.dispatchKeyEvent(event);
    }

    public boolean onTouchEvent(MotionEvent motionEvent) {
        try {
            // The listener sees every event, whether or not a sibling takes it.
            mHandler.dispatchTouchEvent(motionEvent);
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                // Each new gesture forgets the previous target.
                touchedView = null;
                ViewGroup group = (ViewGroup) getParent();
                if (group != null) {
                    // Counting down gives the topmost child, the one drawn last, the first chance.
                    for (int i = group.getChildCount() - 1; i >= 0; i--) {
                        View child = group.getChildAt(i);
                        boolean result;
                        if (child != this && child.getVisibility() == View.VISIBLE && isPointInView(child, (int) motionEvent.getRawX(), (int) motionEvent.getRawY())) {
                            // A copy is dispatched, with the coordinates as this view received
                            // them.
                            result = child.dispatchTouchEvent(MotionEvent.obtain(motionEvent));
                            if (result) {
                                touchedView = new WeakReference(child);
                                return true;
                            }
                        }
                    }
                }
            } else if (touchedView != null && touchedView.get() != null && touchedView.get() != this && ((View) touchedView.get()).getVisibility() != View.GONE && ((View) touchedView.get()).getVisibility() != View.INVISIBLE) {
                // Move, up and cancel events follow the sibling chosen on the last down. With no
                // such sibling the event is still reported as handled.
                return ((View) touchedView.get()).dispatchTouchEvent(MotionEvent.obtain(motionEvent));
            }
        } catch (Exception ex) {
            Logger.error("failed to handle with onTouch event " + ex.getMessage());
            return false;
        }
        // Returning true keeps this view receiving the rest of the gesture even when no sibling
        // took the down.
        return true;
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        mHandler.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Taking focus again lets the back key reach dispatchKeyEvent.
            requestFocus();
        }
        super.onWindowFocusChanged(hasFocus);
    }
}

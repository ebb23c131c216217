/*
 * Builds and manages floating overlay views and attaches them to the decor of whichever activity
 * AppInspector reports as current. The overlay views are a draggable bubble inside a full-screen
 * container, a status banner, a capture view, a progress tracker and a popup. The constructor
 * posts their creation to the main looper, so every view field stays null until that runnable
 * runs, which is why methods null-check them. One touch handler serves the bubble and the tracker,
 * moving them on drags and turning taps into docking or TrackerListener calls.
 * Configuration-change broadcasts reset translations and pull the views back on screen.
 */
package app.overlay;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.core.view.ViewCompat;

import java.util.concurrent.atomic.AtomicBoolean;

public class OverlayController implements View.OnTouchListener, BubbleContainerView.BadgeListener, ActionView.PopupListener, PreciseCaptureView.SelectionListener, EventBus.BroadcastListener {

    //---------------------------------------------------------------------
    //---------------------------- members --------------------------------
    //---------------------------------------------------------------------

    public BubbleContainerView bubbleView = null;
    public PreciseCaptureView captureView = null;
    public RelativeLayout container;
    public ProgressTracker progressTracker = null;
    public ActionView popupView = null;
    public StatusBannerView tipView = null;
    /**
     * Set once a move passes the 50-pixel threshold in onTouch and cleared by the next ACTION_UP,
     * so that release ends a drag instead of counting as a tap.
     */
    public AtomicBoolean dragging = new AtomicBoolean(false);

    /**
     * Raw screen coordinates of the last ACTION_DOWN, plus the bubble and tracker positions at
     * that moment; ACTION_MOVE adds the finger's offset to these start values.
     */
    public float touchStartRawX = 0;
    public float touchStartRawY = 0;
    public int bubbleStartX = 0;
    public int bubbleStartY = 0;
    public int trackerStartY = 0;

    public TrackerListener actionListener = null;
    public PromotionListener precisionListener = null;
    public ScreenListener overlayCallback = null;

    /**
     * True while the tracker uses its status-bar layout; each tracker tap flips it, and
     * layoutProgressTracker picks its margins from it. When false, drags move the tracker
     * vertically together with the bubble.
     */
    public Boolean expanded = true;

    public OverlayController() {
        // Creation must run on the main thread and needs a current activity; if there is none when
        // the runnable runs, no views are created and every field stays null.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Activity activity = AppInspector.getInstance().getCurrentActivity();
                if (activity != null) {
                    createBubbleView(activity);
                    createTipView(activity);
                    createCaptureView(activity);
                    createProgressTracker(activity);
                    createPopupView(activity);
                    // Attaching happens only after all five views exist, because refreshViews adds
                    // each of them to the decor.
                    refreshViews();
                }
            }
        });

        // Only this key is handled in onEvent; it triggers repositioning after rotation and
        // similar changes.
        EventBus.getInstance().register(this, "walkme.sdk.BUS_KEY_CONFIGURATION_CHANGED");
    }

    public final void createCaptureView(Context context) {
        captureView = new PreciseCaptureView(context, this);
        captureView.setTag("WALKME_VIEW");
        captureView.setVisibility(View.GONE);
    }

    public final void createBubbleView(Context context) {
        bubbleView = new BubbleContainerView(context, this);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The container, not the bubble, is attached to the decor, while touches are taken from
        // the bubble itself.
        container = new RelativeLayout(context);
        container.setLayoutParams(layoutParams);
        container.addView(bubbleView);

        container.setTag("WALKME_VIEW");

        bubbleView.setOnTouchListener(this);

        // Elevations set here and in the other create methods stack the popup (5) above the
        // container and tip (3), which sit above the tracker (2).
        ViewCompat.setTranslationZ(container, 3.0F);
    }

    public final void createTipView(Context context) {
        // The tip uses the bubble parameters: wrapped size, centred horizontally, just below the
        // status bar.
        RelativeLayout.LayoutParams layoutParams = createBubbleParams(context);
        tipView = new StatusBannerView(context);
        tipView.setTag("WALKME_VIEW");
        tipView.setLayoutParams(layoutParams);
        ViewCompat.setTranslationZ(tipView, 3.0F);
        tipView.setVisibility(View.GONE);
    }

    public final void createProgressTracker(Context context) {
        progressTracker = new ProgressTracker(context);
        progressTracker.setTag("WALKME_VIEW");
        // Because expanded starts as true, the first layout takes its margins from the status bar
        // and not from the bubble position.
        layoutProgressTracker();
        progressTracker.setOnTouchListener(this);
        ViewCompat.setTranslationZ(progressTracker, 2.0F);
    }

    public final void createPopupView(Context context) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupView = new ActionView(context, this);
        popupView.setLayoutParams(layoutParams);
        ViewCompat.setTranslationZ(popupView, 5.0F);
        popupView.setVisibility(View.GONE);
    }

    public void setOverlayCallback(ScreenListener callback) {
        overlayCallback = callback;

        // Reports each view that exists to the callback on the main thread; views still null are
        // skipped, and any exception thrown by the callback is only logged.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (overlayCallback != null) {
                        if (bubbleView != null) {
                            overlayCallback.onBadgeLayout(bubbleView);
                        }
                        if (captureView != null) {
                            overlayCallback.onOverlayView(captureView);
                        }
                        if (tipView != null) {
                            overlayCallback.onStatusBannerView(tipView);
                        }
                        if (progressTracker != null) {
                            overlayCallback.onProgressTracker(progressTracker);
                        }
                        if (popupView != null) {
                            overlayCallback.onActionView(popupView);
                        }
                    }
                } catch (Exception e) {
                    Logger.i(e.getMessage());
                }
            }
        });
    }

    public void refreshViews() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Without a current activity nothing is attached, but the callback is still
                // re-notified and the bubble may still be repositioned.
                Activity activity = AppInspector.getInstance().getCurrentActivity();
                if (activity != null) {
                    ViewUtils.addViewToDecor(activity, captureView, true);
                    ViewUtils.addViewToDecor(activity, tipView, false);
                    ViewUtils.addViewToDecor(activity, popupView, false);
                    ViewUtils.addViewToDecor(activity, container,true);
                    ViewUtils.addViewToDecor(activity, progressTracker, false);
                }

                if (overlayCallback != null) {
                    // Re-reports the same views, so a callback sees them again after every
                    // refresh; this posts one more main-thread runnable.
                    setOverlayCallback(overlayCallback);
                }

                // Width and height stay zero until the bubble has been measured, so repositioning
                // is skipped before its first layout pass.
                if (bubbleView != null && bubbleView.getWidth() > 0 && bubbleView.getHeight() > 0) {
                    repositionBubble();
                }
            }
        });
    }

    public void removeViews() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Removal is posted like creation, so it runs after any attach already queued on
                // the main looper.
                ViewUtils.removeViewFromParent(captureView);
                ViewUtils.removeViewFromParent(tipView);
                ViewUtils.removeViewFromParent(popupView);
                ViewUtils.removeViewFromParent(container);
                ViewUtils.removeViewFromParent(progressTracker);
            }
        });
    }

    public HybridCursor getCaptureResult() {
        // Returns null while the capture view has not been created yet.
        if (captureView != null) {
            return captureView.getResult();
        }
        return null;
    }

    public boolean dismissPopup() {
        // Returns true only when a showing popup was dismissed, and false when there is none or it
        // is not showing.
        if (popupView != null && popupView.isShowing()) {
            popupView.dismiss();
            return true;
        }
        return false;
    }

    @Override
    public void onCaptureEnabled(boolean value) {
        // Disabling capture drops the callback, so later refreshViews calls stop re-notifying it;
        // enabling leaves the callback as it is.
        if (!value) {
            overlayCallback = null;
        }
    }

    @Override
    public void onPrimaryAction() {
        if (captureView != null) {
            captureView.resume();
        }
    }

    @Override
    public void onSecondaryAction() {
        if (captureView != null) {
            captureView.pause();
        }
    }

    @Override
    public void onSelection(final int index, final boolean isPrecise) {
        // onHide runs at once on the calling thread, while the button state change below is posted
        // to the main thread.
        if (precisionListener != null && index == 0) {
            precisionListener.onHide();
        }

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        if (bubbleView != null) {

                            // Index 0 with precise gives state 5, a positive index gives 6 when
                            // precise and 7 otherwise; index 0 without precise, or a negative
                            // index, leaves the state unchanged.
                            if (index == 0 && isPrecise) {
                                bubbleView.getPreciseCaptureButtonsLayout().setPreciseCaptureLevelsState(5);
                            } else if (index > 0 && isPrecise) {
                                bubbleView.getPreciseCaptureButtonsLayout().setPreciseCaptureLevelsState(6);
                            } else if (index > 0 && !isPrecise) {
                                bubbleView.getPreciseCaptureButtonsLayout().setPreciseCaptureLevelsState(7);
                            }
                        }
                    }
                }
        );
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartRawX = event.getRawX();
                touchStartRawY = event.getRawY();
                if (bubbleView != null) {
                    bubbleStartX = (int) bubbleView.getX();
                    bubbleStartY = (int) bubbleView.getY();
                }
                if (progressTracker != null) {
                    trackerStartY = (int) progressTracker.getY();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: down at raw (100, 400), move to (160, 410): dx is 60 > 50, so this
                // gesture becomes a drag and the bubble moves 60 pixels right.
                if ( (Math.abs(event.getRawX() - touchStartRawX) > 50) ||
                        (Math.abs(event.getRawY() - touchStartRawY) > 50)) {
                    dragging.set(true);
                }

                if (bubbleView != null && progressTracker != null) {
                    // A drag that starts on the bubble always moves it. A drag that starts on the
                    // tracker moves the bubble only while collapsed, and the tracker follows
                    // vertically only while collapsed.
                    if ((v == progressTracker && expanded == false) ||
                            v != progressTracker) {
                        bubbleView.setX((int) (bubbleStartX + (event.getRawX() - touchStartRawX)));
                        bubbleView.setY((int) (bubbleStartY + (event.getRawY() - touchStartRawY)));

                        if (expanded == false) {
                            progressTracker.setY((int) (trackerStartY + (event.getRawY() - touchStartRawY)));
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // Clears the flag for the next gesture and swallows the release of a drag, so it
                // triggers no tap action.
                if (dragging.getAndSet(false)) {
                    break;
                }

                if (v == progressTracker) {
                    try {
                        // event.getX/getY are relative to the touched view, so the tap is tested
                        // against the rectangle formed by the tracker's start and end coordinates
                        // in that view's space.
                        Rect rect = new Rect(progressTracker.getStartX(),
                                progressTracker.getStartY(),
                                progressTracker.getEndX(),
                                progressTracker.getEndY());
                        if (progressTracker.getVisibility() == View.VISIBLE
                                && rect.contains((int) event.getX(), (int) event.getY())) {

                            // Translation is cleared first because the expanded layout subtracts
                            // the current translationY from its margins.
                            progressTracker.setTranslationY(0);
                            progressTracker.toggleDocked();
                            expanded = !expanded;
                            layoutProgressTracker();
                        }
                    } catch (Exception e){
                        Logger.i("failed to handle with set new LayoutParams to mProgressTrackerView"
                                + e.getMessage());
                    }
                    break;
                }

                if (bubbleView != null && actionListener != null) {
                    Rect bounds = new Rect();

                    // Hit areas are tested in the order main, secondary, navigate, and the first
                    // match wins; getHitRect gives bounds in the bubble's coordinates, matching
                    // the event coordinates here.
                    bubbleView.getMainBubbleView().getHitRect(bounds);
                    if (bubbleView.getMainBubbleView().isEnabled() &&
                            bounds.contains((int) event.getX(), (int) event.getY())) {
                        actionListener.onTrackerStart();
                        break;
                    }

                    bubbleView.getSecondaryBubbleView().getHitRect(bounds);
                    if (bubbleView.getSecondaryBubbleView().getVisibility() == View.VISIBLE &&
                            bounds.contains((int) event.getX(), (int) event.getY())) {
                        actionListener.onTrackerStop();
                        break;
                    }

                    bubbleView.getNavigateBubbleView().getHitRect(bounds);
                    if (bubbleView.getNavigateBubbleView().getVisibility() == View.VISIBLE &&
                            bounds.contains((int) event.getX(), (int) event.getY())) {
                        // Passes the navigate button's current active state rather than toggling
                        // it here.
                        actionListener.onForegroundChanged(bubbleView.getNavigateBubbleView().isActive());
                    }
                }
                break;
        }

        // Always returns true, so the bubble and tracker consume every touch event they receive.
        return true;
    }

    // Methods for public usage
    public void setActionListener(TrackerListener listener) {
        actionListener = listener;
    }

    public void setPreciseCaptureListener(PromotionListener listener) {
        precisionListener = listener;
        // If the bubble already exists the listener is forwarded to its buttons now; otherwise it
        // is only stored.
        if (bubbleView != null && bubbleView.getPreciseCaptureButtonsLayout() != null) {
            bubbleView.getPreciseCaptureButtonsLayout().setPreciseCaptureListener(listener);
        }
    }

    // Configuration changed
    @Override
    public void onEvent(final String key, final Bundle data) {

        /*
        * Reposition the bubble, tracker, ect in order to prevent them from
        * being hidden after configuration changes
        * */
        Logger.e("onBroadcastEvent() called with key: %s", key);
        try {
            // A null key makes equals throw, which the outer catch logs.
            if (key.equals("walkme.sdk.BUS_KEY_CONFIGURATION_CHANGED")) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (bubbleView != null) {
                                // Translations are reset so the visibility check and relayout
                                // start from the views' untransformed positions.
                                bubbleView.setTranslationX(0);
                                bubbleView.setTranslationY(0);
                            }
                            repositionBubble();

                            // A hidden tracker is left alone and keeps its old layout until the
                            // next tap relayout.
                            if (progressTracker != null && progressTracker.getVisibility() == View.VISIBLE) {
                                progressTracker.setTranslationY(0);
                                progressTracker.setTranslationX(0);
                                layoutProgressTracker();
                            }
                        } catch (Exception e) {
                            Logger.i("failed to handleWithPowerModeLayout "
                                    + e.getMessage());
                        }
                    }
                });
            }

        } catch (Exception e) {
            Logger.i("Failed to handle with broadcast event " + e.getMessage());
        }
    }

    public final void repositionBubble() {
        try {
            //get activity
            Activity activity = AppInspector.getInstance().getCurrentActivity();
            if (activity == null) {
                return;
            }

            //get wrapper view
            View parent = ViewUtils.getRootView2(activity);

            // Get child from wrapper view (its the first view in the wrapper)
            if (bubbleView != null && parent instanceof ViewGroup && ((ViewGroup) parent).getChildCount() > 0) {
                // The wrapper's first child is taken as the visible content area that the bubble
                // must stay inside.
                View child = ((ViewGroup) parent).getChildAt(0);
                int[] locationOnScreen = new int[2];
                bubbleView.getLocationOnScreen(locationOnScreen);

                Rect r = new Rect();
                child.getGlobalVisibleRect(r);

                // Only the bubble's top-left corner is checked. Example: content rect
                // (0,0,1080,2000) and a 200x100 bubble whose corner is outside it moves to x = 540
                // - 100 = 440, y = 1000 - 50 = 950.
                if (r.width() > 0 && r.height() > 0 && !r.contains(locationOnScreen[0], locationOnScreen[1])) {
                    bubbleView.setX(r.centerX() - bubbleView.getWidth() / 2);
                    bubbleView.setY(r.centerY() - bubbleView.getHeight() / 2);
                }
            }
        } catch (Exception e) {
            Logger.i("failed to handleWithPowerModeLayout "
                    + e.getMessage());
        }
    }

    public final RelativeLayout.LayoutParams createBubbleParams(Context c) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams
                (RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        // The top margin equals the status bar height, so the view starts just below it.
        layoutParams.topMargin = ViewUtils.getStatusBarHeight(c);
        return layoutParams;
    }


    public final void layoutProgressTracker() {
        try {
            FrameLayout.LayoutParams layoutParams = new
                    FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);

            if (expanded) {
                Application application = AppContext.getApplicationInstance();
                // Without an Application both margins stay 0 and the tracker fills its parent.
                if (application != null) {
                    int trackerTranslate;
                    if (progressTracker != null) {
                        trackerTranslate = (int) (progressTracker.getTranslationY());
                    } else {
                        trackerTranslate = 0;
                    }

                    // Example with density 2 (20dp = 40px, 7dp = 14px), screen height 2000, status
                    // bar 60, no translation: top 60 and bottom 2000 - 40 - 60 - 14 = 1886,
                    // leaving a 54px strip just under the status bar. Any translationY is
                    // subtracted from the top margin and added to the bottom one.
                    layoutParams.topMargin = ViewUtils.getStatusBarHeight(application) - trackerTranslate;

                    layoutParams.bottomMargin = ViewUtils.getScreenSize().y -
                            ViewUtils.dpToPxInt(20) -
                            ViewUtils.getStatusBarHeight(application) - ViewUtils.dpToPxInt(7) + trackerTranslate;
                }
            } else {
                int bubbleBottom = 0;
                if (bubbleView != null) {
                    bubbleBottom = (int) bubbleView.getY() +
                            bubbleView.getHeight();
                }
                // Example with density 2: a bubble at y 300 with height 100 gives bubbleBottom
                // 400, top 400 + 30 = 430 and bottom 2000 - 40 - 400 - 30 = 1530, leaving a 40px
                // (20dp) strip 15dp below the bubble.
                layoutParams.topMargin = bubbleBottom + ViewUtils.dpToPxInt(15);
                layoutParams.bottomMargin = ViewUtils.getScreenSize().y - ViewUtils.dpToPxInt(20) -
                        bubbleBottom - ViewUtils.dpToPxInt(15);
            }
            if (progressTracker != null) {
                progressTracker.setLayoutParams(layoutParams);
            }
        } catch (Exception e) {
            Logger.i("handleWithProgressTrackerLayout failed "
                    + e.getMessage());
        }
    }

}

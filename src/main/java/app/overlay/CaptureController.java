/*
 * Lets a user pick on-screen views as walkthrough steps and records each pick. ViewTouchTracker
 * touches arrive at onTouchTarget or onTargetClicked, and taps on a WebView are handed off to
 * JsBridge2 element clicks. Each pick is appended to captures, may get a screenshot stored in
 * captureMap, and is outlined by a spotlight overlay added to the root view group. A touch inside
 * the spotlight removes it and calls listener.onClose, and onDismiss hands captures and captureMap
 * to the listener. onShow registers with the touch tracker; onHide removes that registration, the
 * overlay and the JS click listener.
 */
package app.overlay;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import app.prefs.AnalyticsManager;
import webbridge.JsBridge;
import webbridge.JsBridge2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class CaptureController extends BaseOverlay
        implements ViewTouchTracker.TouchCallback,
        View.OnTouchListener,
        JsBridge.ElementClickListener {

    /**
     * Steps in the order they were picked. Its size is also the key for that step's screenshot, so
     * the first capture's image is stored under "1".
     */
    public final ArrayList<WalkthroughElement> captures = new ArrayList<>();
    /**
     * Screenshot bytes keyed by the decimal capture count. On the asynchronous paths the key is
     * computed when the callback runs, not when the capture was made.
     */
    public final HashMap<String, byte[]> captureMap;

    public HighlightBounds spotlight;
    /**
     * Set only when a WebView is the touched target, so onElementClick can attribute the next web
     * element click to it. onTouchTarget clears it for any other target.
     */
    public WeakReference webViewRef = null;
    public WeakReference activityRef;
    public WeakReference parentRef;

    public RelativeLayout spotlightContainer;

    /**
     * Keeps the activity that is current at construction. Later lookups fall back to AppInspector
     * when this reference has been cleared.
     */
    public CaptureController(final OverlayListener listener) {
        super(listener);
        final Activity activity = AppInspector.getInstance().getCurrentActivity();
        activityRef = new WeakReference<>(activity);
        captureMap = new HashMap<>();
    }

    private void removeOverlay() {
        // Removes the container only while both the parent and the container still exist.
        if (parentRef != null && parentRef.get() != null && spotlightContainer != null) {
            ((ViewGroup)parentRef.get()).removeView(spotlightContainer);
        }
    }

    /**
     * Sizes the spotlight container to the parent's content. When the activity has an action bar,
     * the top margin is the decor top offset: a decor top of 56 gives topMargin 56, otherwise 0.
     */
    private ViewGroup.LayoutParams buildLayoutParams() {
        final Activity activity;
        if (activityRef.get() != null) {
            activity = (Activity)activityRef.get();
        } else {
            activity = AppInspector.getInstance().getCurrentActivity();
        }
        View root = ViewUtils.getFrontRootView();
        boolean isActionBarActivity = ViewUtils.isActionBarActivity(activity);
        // Prefers the parent recorded by showSpotlight, then the root view group, then the front
        // root view.
        ViewGroup rootGroup = parentRef != null && parentRef.get() != null
                ? (ViewGroup)parentRef.get()
                : ViewUtils.getRootViewGroup();

        if (rootGroup == null) {
            rootGroup = (ViewGroup) root;
        }

        Point dimen = ViewUtils.getContentSize(rootGroup);
        int margin = isActionBarActivity ? ViewUtils.getDecorTop(activity) : 0;
        ViewGroup.LayoutParams lparams;

        // Only a FrameLayout parent also grows the height by the margin. A content height of 1000
        // with margin 56 gives 1056 here, while the RelativeLayout branch keeps 1000.
        if(rootGroup instanceof FrameLayout) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(dimen.x, dimen.y + margin);
            params.topMargin = margin;
            lparams = params;
        } else {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dimen.x, dimen.y);
            params.topMargin = margin;
            lparams = params;
        }
        
        return lparams;
    }

    /**
     * Unregisters the JS listener first, so web clicks stop being captured while the spotlight is
     * up. The drawable cuts its hole around the view, or around bounds when a web element frame is
     * given.
     */
    private void showSpotlight(final View view, final RectF bounds) {
        unregisterListener();
        final Activity activity = AppInspector.getInstance().getCurrentActivity();
        if (activity == null) return;
        final int[] leftTop = new int[2];
        view.getLocationInWindow(leftTop);

        spotlight = bounds == null
                ? new HighlightBounds(activity, view)
                : new HighlightBounds(activity, view, bounds);
        SpotlightDrawable drawable = new SpotlightDrawable(spotlight);
        spotlightContainer = new RelativeLayout(activity);
        spotlightContainer.setTag("WALKME_VIEW");
        // parentRef is set before buildLayoutParams so the params are computed against this same
        // parent.
        parentRef = new WeakReference<>(ViewUtils.getRootViewGroup());
        spotlightContainer.setLayoutParams(buildLayoutParams());
        ViewUtils.setBackgroundDrawable(spotlightContainer, drawable);
        // A touch inside the highlighted rect closes the spotlight and is marked ignored by
        // ViewTouchTracker; returning false then lets it pass on. A touch anywhere else is
        // consumed by returning true.
        spotlightContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean intercept = false;
                if (spotlight != null &&
                        spotlight.getRect().contains(event.getX(), event.getY())) {
                    hideSpotlight();
                    ViewTouchTracker.getInstance().ignoreEvent(event);
                    intercept = true;
                }
                return !intercept;
            }
        });
        if (parentRef.get() != null) {
            ((ViewGroup) parentRef.get()).addView(spotlightContainer);
        }
    }

    @Override
    public void onShow() {
        super.onShow();

        // Makes this controller receive onTouchTarget and onTargetClicked; onHide removes the
        // registration.
        ViewTouchTracker.getInstance().addTouchListener(this);
    }

    @Override
    public void onHide() {
        super.onHide();
        // Removes the spotlight, the base views, JS click capture and touch tracking.
        removeOverlay();
        removeViews();
        unregisterListener();
        ViewTouchTracker.getInstance().removeTouchListener(this);
    }

    /**
     * Called from the spotlight's touch handler. Removes the container from the recorded parent
     * and reports the close.
     */
    private void hideSpotlight() {
        if(parentRef != null && parentRef.get() != null) {
            ((ViewGroup)parentRef.get()).removeView(spotlightContainer);
        }
        if (listener != null) {
            listener.onClose();
        }
    }

    /**
     * Reports the captured view, takes a screenshot if enabled and shows the spotlight.
     * @param v                         the original View captured
     * @param isCapture                 whether to record the view as a new capture
     */
    private void handleCapture(final View v, final boolean isCapture) {
        // Same activity fallback as buildLayoutParams. Without an activity, nothing is recorded,
        // screenshotted or reported.
        final Activity activity;
        if (activityRef.get() != null) {
            activity = (Activity)activityRef.get();
        } else {
            activity = AppInspector.getInstance().getCurrentActivity();
        }
        if (activity == null) {
            return;
        }
        try {
            // onTouchTarget passes false because it has already appended the step itself.
            if (isCapture) {
                final WalkthroughElement currentStep = new WalkthroughElement(v, activity);
                captures.add(currentStep);
            }
            boolean asyncScreenshot = false;
            final AppConfig config = AppInspector.getInstance().getConfigValue();
            // Any screenshot mode other than "off" takes a screenshot. The asynchronous path
            // defers the spotlight until the bytes arrive.
            if (config != null && !config.getScreenshotMode().equals("off")) {
                asyncScreenshot = true;
                // If the view is collected before the screenshot arrives, the bytes are still
                // stored but no spotlight is shown.
                final WeakReference viewRef = new WeakReference(v);
                Object tag = v.getTag(tagKey);
                // views tagged 2 are captured synchronously
                boolean captureIgnore = true;
                // An untagged view, or any tag other than the Integer 2, takes the asynchronous
                // path.
                if (tag instanceof Integer) {
                    captureIgnore = (Integer)tag != 2;
                }
                if (captureIgnore) {
                    ViewUtils.ScreenshotCallback callback = new ViewUtils.ScreenshotCallback() {
                        @Override
                        public void onCaptured(byte[] data) {
                            captureMap.put(Integer.toString(captures.size()), data);
                            View view = (View)viewRef.get();
                            if (view != null) {
                                showSpotlight(view, null);
                            }
                        }
                    };
                    RectF rect = ViewUtils.getViewBoundsOnScreen(v);
                    ViewUtils.captureScreenshot(rect, callback);
                } else {
                    // Synchronous path: clearing asyncScreenshot makes the spotlight appear at the
                    // end of this method, after the bytes are stored.
                    RectF rect = ViewUtils.getViewBoundsOnScreen(v);
                    byte[] data = ViewUtils.captureHighlightedScreenshot(rect);
                    asyncScreenshot = false;
                    captureMap.put(Integer.toString(captures.size()), data);
                }
            }
            // On the asynchronous path the target is reported before the screenshot callback has
            // run.
            if (listener != null) {
                listener.onTargetFound(null, v);
            }
            if (!asyncScreenshot) {
                showSpotlight(v, null);
            }
        } catch(Exception ex) {
            Logger.error("handleCaptureElement#onMappedViewTouch() json exception while trying to parse ViewToJson. error: %s", ex.getMessage());
        } 
    }

    @Override
    public void onTargetClicked(int x, int y, View view) {
        // Clicks forwarded by the tracker always record a new capture.
        handleCapture(view, true);
    }

    @Override
    public void renderHighlight(View view, ContentData content, int x, int y, boolean isKeepPopupFlow) {
        // Content describing a web element goes to the hybrid path with the spotlight enabled;
        // anything else is captured as a native view.
        if (content != null && content.hasWebElemDesc()) {
            handleHybridStep(content, view, true);
        } else {
            Logger.warn("onMappedViewTouch() current activity returned null.");
            handleCapture(view, true);
        }
    }

    @Override
    public void removeViews() {
        super.removeViews();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // This listener never consumes touches.
        return false;
    }

    private void registerListener() {
        // Makes JsBridge2 report web element clicks to onElementClick.
        JsBridge2.getInstance().addElementListener(this);
        JsBridge2.getInstance().setCaptureClicks(true);
    }

    private void unregisterListener() {
        // Run after each element click, at showSpotlight and at onHide, so click capture stays off
        // outside a WebView touch.
        JsBridge2.getInstance().setCaptureClicks(false);
        JsBridge2.getInstance().removeElementListener(this);
    }

    @Override
    public void onElementClick(final UiElement ui) {
        // Builds content for the clicked web element with the activity class name and the current
        // analytics screen, and records it without a spotlight. The JS listener is removed whether
        // or not the click is used, so each WebView touch yields at most one web capture.
        if (ui != null && webViewRef != null && webViewRef.get() != null) {
            // hybrid element was clicked
            ContentData data = new ContentData();
            data.setWebElemDesc(ui);
            if (activityRef.get() != null) {
                data.setActivity(((Activity)activityRef.get()).getClass().getCanonicalName());
            }
            data.setScreen(AnalyticsManager.getInstance().getCurrentView());
            handleHybridStep(data, (View)webViewRef.get(), false);
        }
        unregisterListener();
    }

    @Override
    public void onDismiss() {
        // Hands every capture and screenshot gathered so far to the listener.
        removeViews();
        if (listener != null) {
            listener.onDataLoaded(captures, captureMap);
        }
    }

    @Override
    public boolean onTouchTarget(android.view.View selectedView, final int x, final int y) {
        Object tag;
        // A positive Integer tag of 2, or any positive tag when the root view is small, goes to
        // showHighlight and consumes the touch. A WebView instead arms JS click capture and
        // returns false so the page still gets the tap.
        if (selectedView.getTag(tagKey) != null &&
                (Integer)selectedView.getTag(tagKey) > 0) {
            tag = selectedView.getTag(tagKey);
            if ((Integer)tag == 2 || ViewUtils.isSmallView(selectedView.getRootView())) {
                showHighlight(x, y, selectedView, null, true);
                return true;
            }
        }
        final Activity activity = AppInspector.getInstance().getCurrentActivity();
        if (activity != null) {
            if (selectedView instanceof WebView) {
                webViewRef = new WeakReference<>((WebView) selectedView);
                registerListener();
                return false;
            }
        } else {
            Logger.warn("onMappedViewTouch() current activity returned null.");
            return false;
        }
        // Clearing webViewRef keeps a late JS click from being attributed to an earlier WebView.
        webViewRef = null;
        try {
            final WalkthroughElement currentStep = new WalkthroughElement(selectedView, activity);
            captures.add(currentStep);
            RectF rect = ViewUtils.getViewBoundsOnScreen(selectedView);
            String filename = Integer.toString(captures.size());
            
            // The step was already appended above, so isCapture is false to avoid adding it twice.
            handleCapture(selectedView, false);

        } catch(Exception ex) {
            Logger.error("message: " +ex.getMessage());
        }

        return false;
    }

    /**
     * Records the hybrid step, takes a screenshot if enabled and reports the target.
     * @param newStep                   the hybrid step
     * @param v                         the original View captured
     * @param canHighlightView          whether to show the spotlight
     */
    private void handleHybridStep(final ContentData newStep, final View v, final boolean canHighlightView) {
        if (newStep == null) {
            return;
        }
        try {
            // Uses the view's own context when it is an Activity, otherwise the current activity.
            Activity a = v.getContext() instanceof Activity
                    ? (Activity)v.getContext() : AppInspector.getInstance().getCurrentActivity();
            final UiElement desc = newStep.getWebElemDesc();
            // Without a web element description or an activity, no step is added, but the listener
            // is still notified below.
            if (desc != null && a != null) {
                final WalkthroughElement currentStep = new WalkthroughElement(
                        v,
                        a,
                        desc,
                        desc.getType(),
                        desc.getLabel());
                captures.add(currentStep);

                final AppConfig config = AppInspector.getInstance().getConfigValue();
                // The web element's frame serves both as the screenshot region and as the
                // spotlight bounds.
                final RectF bounds = desc.getFrame();

                if (config != null && !config.getScreenshotMode().equals("off")) {
                    ViewUtils.ScreenshotCallback callback = new ViewUtils.ScreenshotCallback() {
                        @Override
                        public void onCaptured(byte[] data) {
                            captureMap.put(Integer.toString(captures.size()), data);
                            if (canHighlightView) {
                                showSpotlight(v, bounds);
                            }
                        }
                    };
                    ViewUtils.captureScreenshot(bounds, callback);

                } else {
                    // With screenshots off, the spotlight is shown immediately if allowed.
                    if (canHighlightView) {
                        showSpotlight(v, bounds);
                    }
                }
            }
            if (listener != null) {
                listener.onTargetFound(newStep, v);
            }
        } catch (Exception ex) {
            Logger.error("Can't handle new hybrid step: " + ex.getMessage());
        }
    }
}

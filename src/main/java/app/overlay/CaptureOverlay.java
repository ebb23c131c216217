/*
 * Runs an element-capture screen. It takes a target, either from the session's capture result,
 * from a tracker callback or from a tap, works out the target's label and on-screen rectangle, and
 * navigates to a ScreenCaptureSaver, screenshotting the rectangle first unless screenshots are
 * off. attachToBus (with power mode active) and onForegroundChanged(false) can lay a full-screen
 * touch layout over a popup that holds a web view, so a tap there is sent to ElementFinder for a
 * web element capture. onForegroundChanged(true) and release remove that layout again and hide the
 * ElementCaptureView capturer. In capture mode the result is tied to an existing profile found by
 * captureName.
 */
package app.overlay;

import android.app.Activity;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class CaptureOverlay extends PowerModeDialogPresenter implements BaseOverlay.OverlayListener, PromotionListener {
    /**
     * Built in both constructors with this presenter passed in. It is shown and hidden together
     * with the overlay, and its listener is cleared in release.
     */
    public BaseOverlay capturer;
    /**
     * When true, captureAndShow saves against the profile named by captureName with mode 3.
     * Otherwise it saves a new empty FlowItem with mode 0.
     */
    public boolean captureMode = false;
    public String captureName;

    public CaptureOverlay(SessionManager controller){
        super(controller);
        capturer = new ElementCaptureView(this);
    }

    /**
     * Screenshot bytes keyed by captureName, or by "1" when no name is set. Both navigation paths
     * in captureAndShow pass this same map to ScreenCaptureSaver.
     */
    public HashMap snapshots = new HashMap();

    public CaptureOverlay(SessionManager controller, String name, boolean captureMode) {
        super(controller);
        capturer = new ElementCaptureView(this);
        this.captureName = name;
        this.captureMode = captureMode;
    }

    /**
     * With a popup showing, it goes back to PowerModePresenter. Otherwise it needs a capture
     * result with a description and either a current view or a web element description. Label and
     * bounds come from the web element when present, else from the native view. If neither is
     * present, an empty label and an empty rectangle are captured.
     */
    @Override
    public void onTrackerStart() {
        super.onTrackerStart();
        if (ViewUtils.hasPopup()) {
            navigateTo(new PowerModePresenter(controller));
        }
        else{
            HybridCursor session = controller.getOrCreateSession().getCaptureResult();
            if(session != null && session.getDescription() != null && (session.getCurrentView() != null || session.getDescription().hasWebElemDesc())){
                String label = "";
                RectF rect = new RectF();
                if(session.getDescription() != null && session.getDescription().getWebElemDesc() != null){
                    label = session.getDescription().getWebElemDesc().getLabel();
                    rect = session.getDescription().getWebElemDesc().getFrame();
                }
                else if(session.getCurrentView() != null){
                    label = ViewUtils.getViewLabel(session.getCurrentView());
                    rect = ViewUtils.getViewBoundsOnScreen(session.getCurrentView());
                }

                captureAndShow(session.getDescription(), label, rect);
            }
        }
    }

    @Override
    public void onPreciseStart() {

    }

    @Override
    public void onPreciseCancel() {

    }

    @Override
    public void onClose() {
    }

    /**
     * Queues the same "Capturing Element" text bubble as attachToBus, but with the first flag
     * true.
     */
    @Override
    public void onHide() {
        queuePromotion(BubbleStates.textState(true, "Capturing Element", true));
    }

    @Override
    public void onNext() {
    }

    /**
     * Stopping the tracker always ends capture and returns to PowerModePresenter.
     */
    @Override
    public void onTrackerStop(){
        super.onTrackerStop();
        navigateTo(new PowerModePresenter(controller));
    }

    /**
     * The capturer is shown on every call. The session listeners and the bubble are set up only
     * while power mode is active. The overlay is added only if, in addition, canOverlay finds a
     * web view in the front popup.
     */
    @Override
    public void attachToBus() {
        super.attachToBus();
        capturer.onShow();
        if(isPowerModeActive()){
            if(canOverlay()){
                addOverlay();
            }
            controller.getOrCreateSession().setActionListener(this);
            controller.getOrCreateSession().setPreciseCaptureListener(this);
            queuePromotion(BubbleStates.textState(false, "Capturing Element", true));
        }
    }

    @Override
    public void release() {
        super.release();
        capturer.onHide();
        ViewUtils.removeViewFromParent(overlayView);
        capturer.setListener(null);
    }

    /**
     * The order is reversed between the two branches. Coming to the foreground hides the capturer
     * before removing the overlay, while going to the background adds the overlay (if allowed)
     * before showing the capturer.
     */
    @Override
    public void onForegroundChanged(boolean isForeground){
        super.onForegroundChanged(isForeground);
        queuePromotion(BubbleStates.navigateState(isForeground));
        if(isForeground) {
            capturer.onHide();
            if (overlayView != null && overlayView.getParent() != null) {
                ((ViewGroup) overlayView.getParent()).removeView(overlayView);
            }
        }
        else{
            if(canOverlay()){
                addOverlay();
            }
            capturer.onShow();
        }
    }

    /**
     * The touch-catching layout currently built. It is null before the first addOverlay and
     * replaced on each call.
     */
    public RelativeLayout overlayView;
    /**
     * Does nothing without a current activity. Any earlier overlay is detached first, so at most
     * one is attached. Failures while forcing left-to-right layout direction are only logged, and
     * the build carries on.
     */
    public final void addOverlay() {

        final Activity activity = AppInspector.getInstance().getCurrentActivity();
        if (activity == null) {
            return;
        }

        ViewUtils.removeViewFromParent(overlayView);
        overlayView = new RelativeLayout(activity);
        overlayView.setTag("WALKME_VIEW");
        try {
            overlayView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        } catch (Throwable e) {
            Logger.i(e.getMessage());
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        try {
            params.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        } catch (Throwable e) {
            Logger.i(e.getMessage());
        }
        overlayView.setLayoutParams(params);

        // Events other than ACTION_DOWN return false and pass through. Every DOWN is consumed,
        // even when no web or Flutter view lies under it. For a web or Flutter target, the point
        // is converted into that view's window coordinates before the capture request. Example: a
        // touch at (300, 500) over a view located at (0, 200) is sent as (300, 300).
        overlayView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                try{
                    if(event.getAction() != MotionEvent.ACTION_DOWN){
                        return false;
                    }

                    final int x = (int) event.getX();
                    final int y = (int) event.getY();

                    View rootView = ViewUtils.getRootView2(activity);
                    View targetView = null;
                    if (rootView != null) {
                        targetView = ScrollUtil.findViewAt(new WeakReference<ViewGroup>((ViewGroup) rootView), x, y);
                    }

                    if(targetView != null && ElementFinder.getInstance().isWebOrFlutterView(targetView)){

                        final View target = targetView;
                        int coords[] = ViewUtils.getLocationInWindow(targetView);

                        ElementFinder.getInstance().requestWebViewCapture(x - coords[0], y - coords[1], targetView, new ElementFinder.ElementCallback() {
                            @Override
                            public void onFailed() {
                                if(overlayView.getParent() != null){
                                    ((ViewGroup)overlayView.getParent()).removeView(overlayView);
                                }
                            }

                            @Override
                            public void onElement(UiElement uiElement) {
                                if(overlayView.getParent() != null){
                                    ((ViewGroup)overlayView.getParent()).removeView(overlayView);
                                }

                                // The element is wrapped in a fresh ContentData and highlighted on
                                // the touched view at the original touch point.
                                ContentData desc = new ContentData();
                                desc.setWebElemDesc(uiElement);
                                capturer.renderHighlight(target, desc, x, y, false);
                            }
                        });
                    }
                }
                catch(Exception ex){
                    Logger.i(ex.getMessage());
                }

                return true; // consume touch
            }
        });

        // Prefers the front popup and falls back to the front root view. If both are null, the
        // overlay is built but never attached.
        ViewGroup container = (ViewGroup) ViewUtils.getFrontPopupView();
        if(container == null){
            container = (ViewGroup) ViewUtils.getFrontRootView();
        }

        if(container != null) {
            // Index childCount - 1 places the overlay just below the container's last child. With
            // an empty container the index is -1, which addView treats as appending.
            container.addView(overlayView, container.getChildCount() - 1);
        }
    }

    /**
     * True only when a popup is showing, its front view is a ViewGroup, and ElementFinder finds a
     * web view child in it. Any exception gives false.
     */
    public final boolean canOverlay(){
        try{
            if(ViewUtils.hasPopup()){
                View popup = ViewUtils.getFrontPopupView();
                if(popup instanceof ViewGroup){
                    ViewGroup container = (ViewGroup) popup;
                    return ElementFinder.getInstance().hasWebViewChild(container);
                }
            }
        }
        catch(Exception ex){
            Logger.i(ex.getMessage());
        }

        return false;
    }

    /**
     * A null description is ignored, and a null label becomes empty. For a web element inside a
     * popup, the element's frame is offset by the mapped view's screen bounds. Example: frame (10,
     * 20, 110, 60) in a view at left 50, top 100 gives (60, 120, 160, 160).
     */
    @Override
    public void onTargetFound(ContentData desc, View mappedView){
        if(desc == null){
            return;
        }
        String label = null;
        UiElement webTarget = desc.getWebElemDesc();
        if(webTarget != null){
            label = webTarget.getLabel();
        }
        else{
            label = ViewUtils.getViewLabel(mappedView);
        }

        RectF rect;
        if(webTarget != null && ViewUtils.hasPopup()){
            RectF frame = desc.getWebElemDesc().getFrame();
            RectF dialogRect = ViewUtils.getViewBoundsOnScreen(mappedView);
            float l = dialogRect.left + frame.left;
            float t = dialogRect.top + frame.top;
            float r = dialogRect.left + frame.right;
            float b = dialogRect.top + frame.bottom;
            rect = new RectF(l, t, r, b);
        }
        else{
            rect = ViewUtils.getViewBoundsOnScreen(mappedView);
        }

        captureAndShow(desc, label != null ? label : "", rect);
    }

    /**
     * In capture mode it returns silently when captureName is null or has no profile. The saved
     * step then copies that profile and takes its name. With no config, or with screenshot mode
     * "off", it navigates at once. Otherwise navigation waits for the screenshot callback.
     * Exceptions are logged, and nothing is shown.
     */
    public final void captureAndShow(final ContentData desc, String labelName, RectF rect) {
        try{
            String name = labelName;
            int mode = 0;
            FlowItem step = null;
            if(captureMode){
                ProfileWrapper wrapper = CampaignRepository2.getInstance().findAttributeNode(captureName);
                FlowItem profile = captureName != null && wrapper != null ? wrapper.getProfile(): null;
                if(profile == null){
                    return;
                }

                mode = 3;

                step =  new FlowItem(profile);
                step.setData(desc);
                name = step.getName();
            }
            else{
                step =  new FlowItem();
                step.setData(desc);
            }

            // Final copies let the screenshot callback use the values chosen above.
            final String finalName = name;
            final int finalMode = mode;
            final FlowItem finalStep = step;
            AppConfig config = AppInspector.getInstance().getConfigValue();
            if(config == null || config.getScreenshotMode().equals("off")){
                navigateTo(new ScreenCaptureSaver(controller,desc.toJson().toString(), name, mode, step, snapshots));
            }
            else{
                ViewUtils.captureScreenshot(rect, new ViewUtils.ScreenshotCallback() {
                    @Override
                    public void onCaptured(byte[] data) {
                        // A null or empty captureName always uses key "1", so each new unnamed
                        // capture replaces the previous screenshot.
                        snapshots.put(TextUtils.isEmpty(captureName) ? "1" : captureName, data);
                        navigateTo(new ScreenCaptureSaver(controller,desc.toJson().toString(), finalName, finalMode, finalStep, snapshots));
                    }
                });
            }
        }
        catch(Exception ex){
            Logger.i(ex.getMessage());
        }
    }

    @Override
    public void onDataLoaded(ArrayList fakes, HashMap fakesSnapshots) {}
}

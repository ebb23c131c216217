/*
 * Runs walk-thru capture mode: a CaptureController highlighter is shown or hidden along with the
 * presenter's lifecycle while capture bubbles are queued to report progress. onTargetFound flashes
 * a loader over each touched target and shows its text until onNext freezes the last touched view,
 * highlights it and prompts for interaction inside it. Loaded capture data leads on to
 * ScreenCaptureSaver, or back to PowerModePresenter when there is none or the tracker stops.
 */
package app.overlay;

import java.lang.ref.WeakReference;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

/**
 * Presenter for capturing walk thru mode
 */
public class WalkThruCaptureScreen extends PowerModeDialogPresenter implements BaseOverlay.OverlayListener, PromotionListener {
    /**
     * Receives this presenter at construction; release hides it and sets its listener to null.
     */
    public BaseOverlay highlighter = new CaptureController(this);
    /**
     * True once onNext has frozen the final state; onTargetFound stops showing loaders while it is
     * set, and onClose clears it.
     */
    public boolean selecting = false;
    public boolean capturing = false;
    /**
     * Mirrors the last foreground flag from onForegroundChanged and keeps onTrackerStart from
     * showing the highlighter while true.
     */
    public boolean paused = false;

    public WalkThruCaptureScreen(SessionManager controller) {
        super(controller);
    }

    @Override
    public void onTrackerStart() {
        super.onTrackerStart();

        if(!paused) {
            highlighter.onShow(); // Start capturing
        }
    }

    @Override
    public void onClose() {
        selecting = false;
        queuePromotion(BubbleStates.captureState(capturing, false, "Capturing Smart Walk-Thru", 9, true));
    }

    @Override
    public void attachToBus() {
        super.attachToBus();
        highlighter.onShow();

        if(isPromotionShowing()) {
            // The listener is removed and added again so the registration is refreshed on each
            // attach while a promotion is showing.
            TouchEventDispatcher.getInstance().removeListener(this);
            TouchEventDispatcher.getInstance().addListener(this); // re-attach
            queuePromotion(BubbleStates.captureState(capturing, false, "Capturing Smart Walk-Thru", 9, true));
        }
    }

    @Override
    public void release() {
        super.release();
        highlighter.onHide();
        highlighter.setListener(null);
    }

    @Override
    public void onTrackerStop() {
        super.onTrackerStop();
        navigateTo(new PowerModePresenter(controller));
    }

    @Override
    public void onPreciseStart() {
        queuePromotion(BubbleStates.captureState(capturing, false, "Capturing Smart Walk-Thru", 9, true));
    }

    @Override
    public void onForegroundChanged(boolean foreground) {
        super.onForegroundChanged(foreground);
        // paused follows foreground directly: true hides the bubble and highlighter, false brings
        // both back.
        paused = foreground;

        if(foreground) { 
            // Hide all
            queuePromotion(BubbleStates.hiddenState());
            highlighter.onHide();
        }
        else {
            queuePromotion(BubbleStates.captureState(capturing, false, "Capturing Smart Walk-Thru", 9, true));
            highlighter.onShow();
        }
    }

    @Override
    public void onHide() {
        queuePromotion(BubbleStates.captureState(capturing, false, "Capturing Smart Walk-Thru", 11, true));
    }

    @Override
    public void onNext() {
        // Capture final state
        try {
            capturing = true;

            TouchedViewDescription finalState = TouchEventDispatcher.getInstance().getLastTouched();
            int offsetx = 0, offsety = 0;

            // Offsets stay zero for native views; only web or Flutter views get an offset to the
            // chosen element.
            if(finalState!=null && finalState.getCurrentView()!=null) {
                // For web views the offset points at the selected element inside the page
                if(ElementFinder.getInstance().isWebOrFlutterView(finalState.getCurrentView())) {
                    int[] location = new int[2];
                    finalState.getCurrentView().getLocationOnScreen(location);

                    UiElement selected = null;
                    if(finalState.getDescription() != null && finalState.getDescription().getWebElemDesc() != null)
                        selected = finalState.getDescription().getWebElemDesc();
                    
                    if(selected != null) {
                        // The element's frame center minus the view's screen position gives an
                        // offset inside the view, e.g. center (300, 500) in a view at (100, 200)
                        // gives (200, 300).
                        offsetx = (int) selected.getFrame().centerX() - location[0];
                        offsety = (int) selected.getFrame().centerY() - location[1];
                    }
                }
            }
            
            // Setting selecting here means later onTargetFound calls no longer show loaders or
            // replace this prompt.
            selecting = true;
            queuePromotion(BubbleStates.captureState(capturing, true, "Interact within selection to continue", 10, true));

            if(finalState !=null && finalState.getCurrentView()!=null) {
                // Draw a highlighter to the final capture
                highlighter.renderHighlight(finalState.getCurrentView(), finalState.getDescription(), offsetx, offsety, false);
            }
        } 
        catch(Exception e) { Logger.i(e.getMessage()); }
    }

    @Override
    public void onTargetFound(ContentData description, View selected) {
        capturing = true;

        String text;
        if(description!=null && description.hasWebElemDesc()) {
            text = description.getText();
        }
        else { // For native views
            text = ViewUtils.getTextFromViewTree(new WeakReference<>(selected));
        }
        // Web descriptions supply their own text, native views use text from their view tree, and
        // null becomes empty so the bubble gets a string.
        text = (text != null) ? text : "";

        // While selecting, touches only set capturing; the loader over the web element frame or
        // view bounds and the text bubble appear only before onNext.
        if(!selecting) {
            if ( ElementFinder.getInstance().isWebOrFlutterView(selected) && 
                    description != null && description.getWebElemDesc() != null) {
                showLoaderOverlay(description.getWebElemDesc().getFrame()); 
            }
            else {
                showLoaderOverlay(ViewUtils.getViewBoundsOnScreen(selected)); 
            }
            removeLoaderViewAfter(50);
            queuePromotion ( BubbleStates.captureState(capturing, true, text, 8, true) );
        }
    }
    
    @Override
    public void onPreciseCancel() {
        queuePromotion ( BubbleStates.captureState(capturing, true, "Capturing Smart Walk-Thru", 8, true) );
    }

    @Override
    public void onDataLoaded(ArrayList data, HashMap infoAnswers) {
        PowerModeDialogPresenter next = null;
        // No loaded elements returns to PowerModePresenter; otherwise each WalkthroughElement is
        // serialized into a JSONArray, skipping any that throw, and handed to ScreenCaptureSaver
        // with the info answers.
        if(data == null || data.size() == 0) {
            next = new PowerModePresenter(controller);
        }
        else {
            JSONArray array = new JSONArray();
            for (int i=0; i<data.size(); i++) { 
                WalkthroughElement obj = (WalkthroughElement) data.get(i); 
                try { array.put(obj.toJson()); } 
                catch(Exception e) { Logger.i(e.toString()); }
            }
            next = new ScreenCaptureSaver(controller, array, null, 6, null, infoAnswers);
        }
        navigateTo(next);
    }
}

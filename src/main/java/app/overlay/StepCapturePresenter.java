/*
 * Drives the capture of a screen element into a walkthrough step and then hands control to the
 * step overlay. The constructor creates an ElementCaptureView that calls back into this presenter.
 * attachToBus shows that view and, with power mode active, registers for action and
 * precise-capture events and queues a banner state. A found target, or a capture result already on
 * the session at tracker start, goes through captureElement. captureElement builds a
 * WalkthroughElement and stores it with upsertStep, or with captureStepDetailed for SWT flows, in
 * some cases after an asynchronous screenshot. Each path ends by navigating to a
 * StepOverlayPresenter or a DiscardEditsAction.
 */
package app.overlay;

import android.graphics.RectF;
import java.lang.ref.WeakReference;
import android.app.Activity;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import app.model.PromotionType;
import app.model.Step;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StepCapturePresenter extends PowerModeDialogPresenter implements BaseOverlay.OverlayListener, PromotionListener {
    /**
     * Capture view created with this presenter as listener; shown in attachToBus, hidden and
     * detached in release, and hidden or shown on foreground changes.
     */
    public BaseOverlay scheduler;
    public Flow flow = null;
    /**
     * Position of the step being captured: a list index in upsertStep, a map key in
     * captureStepDetailed, and the screenshot cache key.
     */
    public int stepIndex;
    /**
     * Screenshot bytes keyed by the step index as a string; passed on to every
     * StepOverlayPresenter this class creates.
     */
    public HashMap imageCache = new HashMap<>();
    /**
     * Target position for upsertStep in non-SWT flows.
     */
    public int insertIndex;
    /**
     * Passed as the action to upsertStep and captureStepDetailed: 1 replaces a step, and 2 and 3
     * insert one.
     */
    public int actionType;


    public StepCapturePresenter(SessionManager activityContext, Flow flow, int stepIndex, int insertIndex, int actionType, HashMap cache) {
        super(activityContext);
        scheduler = new ElementCaptureView(this);
        this.stepIndex = stepIndex;
        this.insertIndex = insertIndex;
        this.actionType = actionType;
        this.flow = flow;

        // A null cache keeps the empty map from the field initialiser, so imageCache is non-null
        // after construction.
        if (cache != null) {
            this.imageCache = cache;
        }
    }

    /**
     * Null text shows nothing, which covers an upsert that changed no step.
     */
    public final void showToast(String text) {
        if (text != null) {
            Activity activity = AppInspector.getInstance().getCurrentActivity();
            Toast toast = Toast.makeText(activity, text, Toast.LENGTH_SHORT);
            // Raises the toast above centre by a sixth of the display height; on a display 1920
            // pixels high the offset is -320.
            int offsetY = -(ViewUtils.getDisplaySize().y / 6);
            toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, offsetY + 0);
            toast.show();
        }

    }

    @Override
    public void onTrackerStart() {
        super.onTrackerStart();
        // With a popup on screen, capture gives way to PowerModePresenter. Otherwise, a capture
        // result already held by the session, with both a description and a view, is captured at
        // once.
        if (ViewUtils.hasPopup()) {
            navigateTo(new PowerModePresenter(controller));
        } else {
            HybridCursor hybridCursor = controller.getOrCreateSession().getCaptureResult();
            if (hybridCursor != null && hybridCursor.getDescription() != null) {
                if (hybridCursor.getCurrentView() != null) {
                    captureElement(hybridCursor.getDescription(), hybridCursor.getCurrentView());
                }
            }
        }
    }

    @Override
    public void onClose() {
    }

    @Override
    public void attachToBus() {
        super.attachToBus();
        scheduler.onShow();
        if (isPowerModeActive()) {
            controller.getOrCreateSession().setActionListener(this);
            controller.getOrCreateSession().setPreciseCaptureListener(this);
            // Disabled white bubble and a non-highlighted "Capture step" banner, as set up by
            // BubbleStates.textState.
            queuePromotion(BubbleStates.textState(false, "Capture step", true));
        }
    }

    @Override
    public void release() {
        super.release();
        scheduler.onHide();
        scheduler.setListener(null);
    }

    @Override
    public void onTrackerStop() {
        super.onTrackerStop();

        // Any edited step sends the user to the step overlay; with none, control passes to
        // DiscardEditsAction.
        if(flow.countEditedSteps() > 0){
            navigateTo(new StepOverlayPresenter(controller, flow, stepIndex, false, imageCache));
        }else{
          navigateTo(new DiscardEditsAction(controller,flow,stepIndex));
        }
    }

    @Override
    public void onPreciseStart() {
    }

    @Override
    public void onForegroundChanged(boolean isForeground) {
        super.onForegroundChanged(isForeground);
        // In the foreground, the navigate state hides the banner and the window and the capture
        // view is hidden; in the background, both are shown again.
        queuePromotion(BubbleStates.navigateState(isForeground));
        if (isForeground) {
            scheduler.onHide();
        } else {
            scheduler.onShow();
        }
    }

    @Override
    public void onHide() {

        // Switches to the enabled, error-colored bubble with the close button.
        queuePromotion(BubbleStates.textState(true, "Capturing Element", true));
    }

    @Override
    public void onTargetFound(ContentData description, View view) {
        // Web elements outline their own frame and native views their on-screen bounds; removal of
        // the loader is scheduled with a value of 100 before the capture runs.
        if (description != null && description.getWebElemDesc() != null) {
            showLoaderOverlay(description.getWebElemDesc().getFrame());
        } else {
            showLoaderOverlay(ViewUtils.getViewBoundsOnScreen(view));
        }
        removeLoaderViewAfter(100);
        captureElement(description, view);
    }

    @Override
    public void onNext() {
    }

    /**
     * Stores a step built from element into the flow's list and returns an index for the overlay
     * presenter; any exception is logged, and the index held at that moment is returned.
     */
    public final int upsertStep(WalkthroughElement element, int linkIndex, int action, String text) {
        try {
            List<Step> stepList = flow.getSteps();
            Step baseStep = stepList.get(stepIndex);
            // New steps are built from a base step of step type zero or one. When the step at
            // stepIndex is not one, the first such step in the list is used, or the original if
            // the list has none.
            if (!baseStep.isStepTypeZeroOrOne()) {
                for (Step step : stepList) {
                    if (step.isStepTypeZeroOrOne()) {
                        baseStep = step;
                        break;
                    }
                }
            }
            String toast = null;

            // Only a replace copies the swipe, action, skip and dismiss settings from the base
            // step into element before the Step is built from it.
            if (action == 1) {
                copyStepData(element, baseStep);
            }

            Step newStep = new Step(baseStep, element, text, action);
            newStep.setState(action);

            // Action 1 replaces the step at linkIndex; actions 2 and 3 insert a new step
            switch (action) {
                case 3: {

                    newStep.setAutomationEnabled(false);
                    // An index past the end appends the step; otherwise it is inserted there, so
                    // with linkIndex 2 it lands at index 2 and 1 is returned.
                    if (linkIndex > stepList.size())
                        stepList.add(newStep);
                    else {
                        stepList.add(linkIndex, newStep);

                    }
                    linkIndex--;
                    toast = "Step Added";
                    break;
                }
                case 2: {
                    newStep.setAutomationEnabled(false);
                    // A negative index is clamped to 0, so -1 inserts at the front and returns 0.
                    linkIndex = linkIndex < 0 ? 0 : linkIndex;
                    stepList.add(linkIndex, newStep);
                    toast = "Step Added";
                    break;
                }
                case 1: {

                    // Replacement happens only when both steps have a primary element; otherwise
                    // the list is unchanged and the null toast shows nothing.
                    if (baseStep.getPrimaryElement() != null && newStep.getPrimaryElement() != null) {
                        if (baseStep.getPrimaryElement().isSwipe()) {
                            newStep.getPrimaryElement().setSwipeDirection(baseStep.getPrimaryElement().getSwipeDirection());
                            newStep.getPrimaryElement().setSwipeSensitivity(baseStep.getPrimaryElement().getSwipeSensitivity());
                        }
                        newStep.getPrimaryElement().setAction(baseStep.getPrimaryElement().getAction());
                        newStep.getPrimaryElement().setSkippable(baseStep.getPrimaryElement().isSkippable());
                        newStep.getPrimaryElement().setDismissOnAnyTap(baseStep.getPrimaryElement().isDismissOnAnyTap());
                        toast = "Step Modified";
                        stepList.set(linkIndex, newStep);
                    }
                    break;
                }
            }
            showToast(toast);
        } catch (Exception e) {
            Logger.i(e.getLocalizedMessage());
        }
        return linkIndex;
    }

    /**
     * SWT variant of upsertStep working on steps keyed by id; a missing base step returns false.
     * Only action 1 stores anything, replacing the entry at linkIndex, and true is returned only
     * when the new step was pending and becomes a regular promotion step.
     */
    public final boolean captureStepDetailed(WalkthroughElement element, Integer linkIndex, int action, String text) {
        boolean isCreated = false;
        try {
            HashMap<Integer, Step> stepList = flow.getStepsById();
            Step baseStep = stepList.get(stepIndex);
            if (baseStep == null) {
                return false;
            }
            String toast = null;
            if (action == 1) {
                copyStepData(element, baseStep);
            }
            Step newStep = new Step(baseStep, element, text, action);
            newStep.setState(action);
            switch (action) {
                case 1: {
                    if (baseStep.getPrimaryElement() != null && newStep.getPrimaryElement() != null) {
                        if (baseStep.getPrimaryElement().isSwipe()) {
                            newStep.getPrimaryElement().setSwipeDirection(baseStep.getPrimaryElement().getSwipeDirection());
                            newStep.getPrimaryElement().setSwipeSensitivity(baseStep.getPrimaryElement().getSwipeSensitivity());
                        }
                        newStep.getPrimaryElement().setAction(baseStep.getPrimaryElement().getAction());
                        newStep.getPrimaryElement().setSkippable(baseStep.getPrimaryElement().isSkippable());
                        newStep.getPrimaryElement().setDismissOnAnyTap(baseStep.getPrimaryElement().isDismissOnAnyTap());
                        stepList.put(linkIndex, newStep);
                        //turn pending step normal step
                        if (newStep.getType() == PromotionType.PENDING) {
                            newStep.setType(PromotionType.PROMOTION);
                            // Tooltip steps get step type 1, all others 0.
                            newStep.setStepType(newStep.isTooltipStep() ? 1 : 0);
                            isCreated = true;
                            toast = "Step captured";
                        } else {
                            toast = "Step Modified";
                            isCreated = false;
                        }
                    }

                    break;
                }
            }
            showToast(toast);
            return isCreated;
        } catch (Exception e) {
            Logger.i(e.getLocalizedMessage());
        }
        // A failure while showing the toast keeps the capture result
        return isCreated;
    }

    /**
     * Copies settings from baseStep's primary element onto source in place, and does nothing if
     * either one is null or the base has no primary element. An action that is null or "pending"
     * is not copied, so source keeps its own.
     */
    public final void copyStepData(WalkthroughElement source, Step baseStep) {
        if (source == null || baseStep == null || baseStep.getPrimaryElement() == null) {
            return;
        }

        if (baseStep.getPrimaryElement().isSwipe()) {
            source.setSwipeDirection(baseStep.getPrimaryElement().getSwipeDirection());
            source.setSwipeSensitivity(baseStep.getPrimaryElement().getSwipeSensitivity());
        }

        if (baseStep.getPrimaryElement().getAction() != null && !baseStep.getPrimaryElement().getAction().equals("pending")) {
            source.setAction(baseStep.getPrimaryElement().getAction());
        }

        source.setSkippable(baseStep.getPrimaryElement().isSkippable());
        source.setDismissOnAnyTap(baseStep.getPrimaryElement().isDismissOnAnyTap());
    }

    @Override
    public void onPreciseCancel() {

    }

    @Override
    public void onDataLoaded(ArrayList foundElements, HashMap descMap) {

    }

    /**
     * Captures view as a walkthrough element and navigates to the step overlay. A missing
     * activity, or a web or Flutter view without a web element description, ends the method with
     * no step and no navigation, and exceptions are only logged.
     */
    public final void captureElement(ContentData description, View view) {
        // Get current activity
        try {
            Activity activity = AppInspector.getInstance().getCurrentActivity();
            if (activity == null) {
                return;
            }

            WalkthroughElement wtElement;

            // Determine element type
            if (!ElementFinder.getInstance().isWebOrFlutterView(view)) {
                wtElement = new WalkthroughElement(view, activity);
            } else {
                if (description == null) {
                    return;
                }
                UiElement elementDescription = description.getWebElemDesc();
                if (elementDescription == null) {
                    return;
                }

                wtElement = new WalkthroughElement(view, activity,
                        elementDescription, elementDescription.getType(), elementDescription.getLabel());
            }

            // Get element text
            String bannerText = ViewUtils.getTextFromViewTree(new WeakReference<>(view));
            // Null or empty text becomes an empty string, so the step never gets null text.
            if (TextUtils.isEmpty(bannerText)) {
                bannerText = "";
            }
            // Effectively final copies for use inside the screenshot callback.
            WalkthroughElement finalWtElement = wtElement;
            final String finalBannerText = bannerText;
            StepOverlayPresenter presenter;
            // Check screenshot preference
            if (flow.isSwt()) {
                AppConfig remoteConfig = AppInspector.getInstance().getConfigValue();

                // Any screenshot mode other than "off" takes a screenshot first; a null config
                // skips the screenshot.
                if (remoteConfig != null && !remoteConfig.getScreenshotMode()
                        .equals("off")) {

                    RectF actualPosition = ViewUtils.getViewBoundsOnScreen(view);

                    // Capture a screenshot of the element; the step is saved in the callback
                    ViewUtils.captureScreenshot(
                            actualPosition,
                            new ViewUtils.ScreenshotCallback() {
                                @Override
                                public void onCaptured(byte[] imageBytes) {
                                    // The image is cached before the step is stored, so the
                                    // overlay created next receives it.
                                    imageCache.put(String.valueOf(stepIndex), imageBytes);

                                    boolean newStep = captureStepDetailed(finalWtElement, stepIndex, actionType, finalBannerText);

                                    StepOverlayPresenter overlayPresenter;

                                    overlayPresenter = new StepOverlayPresenter(controller, flow, stepIndex, newStep, imageCache);

                                    navigateTo(overlayPresenter);

                                }
                            }
                    );
                    // Returning here leaves navigation to the callback, so the overlay opens only
                    // once the screenshot arrives.
                    return;
                } else {
                    boolean newStep = captureStepDetailed(finalWtElement, stepIndex, actionType, finalBannerText);
                    presenter = new StepOverlayPresenter(controller, flow, stepIndex, newStep, imageCache);
                }
            } else {
                int stepPosition = upsertStep(finalWtElement, insertIndex, actionType, finalBannerText);
                presenter = new StepOverlayPresenter(controller, flow, stepPosition, false, imageCache);
            }
            navigateTo(presenter);

        } catch (Exception e) {
            Logger.i(e.getLocalizedMessage());
        }


    }

}

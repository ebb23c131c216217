/*
 * An abstract overlay drawn over the host app for the current step of a flow. The constructor
 * reads the step, anchors to the flow's host view, and registers with the element finder, touch
 * dispatcher, keyboard monitor and the anchor's pre-draw observer. It also parses a style from the
 * step content. Subclasses decide how to follow the anchor (onOffsetChanged, onBoundsChanged) and
 * how to react to a touch down. Step completion goes through dismiss, handleClose and onResult,
 * which either report the step's CTA to ctaListener or call listener.onStepDone. hide reverses the
 * registrations made by the constructor and by setupEditText.
 */
package app.overlay;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.Arrays;

import org.json.JSONObject;

import app.model.Promotion;
import app.model.Step;

public abstract class BaseOverlayView extends OverlayView implements
                                                          View.OnTouchListener, TextView.OnEditorActionListener, SoftKeyboardMonitor.KeyboardToggleCallback, ViewTreeObserver.OnPreDrawListener,
                                                          ElementFinder.NodeCallback, TouchEventDispatcher.TouchListener, TouchDismissDetector.OutsideTouchListener{
    /**
     * Weak reference to the text field's original editor-action listener; onEditorAction forwards
     * events to it and hide puts it back on the field.
     */
    public WeakReference editorActionListener;
    public WeakReference focusListener;
    /**
     * Strong references to the same original listeners, stored by setupEditText; while the overlay
     * holds them, the weak references above cannot be cleared by the garbage collector.
     */
    private Object heldEditorActionListener;
    private Object heldFocusListener;

    /**
     * Assigned only in applyStyle, when a spotlight drawable is installed and the overlay color is
     * not fully transparent.
     */
    public boolean hasBackground;
    /**
     * Spotlight drawable installed as the background by applyStyle; onPreDraw calls its refresh
     * whenever the anchor moves.
     */
    public SpotlightDrawable animator;
    public TouchDismissDetector touchGesture = null;

    /**
     * Height from the layout params given to the constructor, saved before focusEditText or
     * onToggleSoftKeyboard overwrite getLayoutParams().height; used as the fallback height when no
     * root view is found.
     */
    public final int defaultHeight;
    public WeakReference<View> parentRef;
    public boolean isTablet;

    /**
     * True when the step's primary element is an input; it gates editor-action, focus-loss and
     * keyboard-hide handling.
     */
    public boolean keyboardEnabled = false;
    /**
     * Set once an editor action completes the step, so a later focus loss or keyboard hide does
     * not dismiss a second time.
     */
    public boolean actionDone = false;
    /**
     * Starts true so that a keyboard-hide event cannot dismiss the step before the keyboard has
     * been seen shown; onToggleSoftKeyboard clears it on show, and it is set again after a
     * dismissing hide or an editor action that does not finish the step.
     */
    public boolean dismissPending = true;

    public View.OnAttachStateChangeListener attachListener;
    /**
     * Anchor's screen position at the last check; onPreDraw compares against it to compute the
     * offset passed to subclasses.
     */
    public int[] lastLocation = new int[2];

    public View anchorView;

    public Step config;
    public UiElement elementInfo;
    public Promotion host;
    public ViewStyle style;

    public CtaHolder.CtaListener ctaListener;

    public BaseOverlayView(Context context, RelativeLayout.LayoutParams params, Promotion target,
                    CtaHolder.CtaListener ctaListener) {
        super(context, params);
        defaultHeight = params.height;
        this.ctaListener = ctaListener;
        this.host = target;
        // Precondition: the target must be a Flow, or this cast throws ClassCastException and the
        // overlay is never built.
        Flow flow = (Flow) host;
        config = flow.getCurrentStep();

        if (flow.getHost() != null) {
            anchorView = flow.getHost().getView();
        }

        isTablet = ViewUtils.hasPopup();

        if (anchorView != null) {
            // Baseline position for onPreDraw's change detection, taken before the pre-draw
            // listener is attached.
            lastLocation = ViewUtils.getLocationOnScreen(anchorView);

            attachListener = new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View view) {
                }

                @Override
                public void onViewDetachedFromWindow(View view) {
                    // When the anchor leaves its window, the step is closed after postRefresh's
                    // short delay instead of at once.
                    postRefresh(view);
                }
            };

            anchorView.addOnAttachStateChangeListener(attachListener);
            // This view is the pre-draw listener, so onPreDraw runs before every frame of the
            // anchor's view tree.
            anchorView.getViewTreeObserver().addOnPreDrawListener(this);

            try {
                // Web element lookup. The key is the primary element's id when the step has one,
                // otherwise the element description's key, and a null key becomes the empty
                // string. onResult and hide rebuild the key the same way so that unregistering
                // matches this registration. Results arrive through this object's NodeCallback
                // methods.
                if (flow.getCurrentData() != null && flow.getCurrentData().hasWebElemDesc()
                        && (elementInfo = flow.getCurrentData().getWebElemDesc()) != null) {
                    String key = "";

                    if (config != null && config.getPrimaryElement() != null) {
                        key = config.getPrimaryElement().getId();
                    }
                    else {
                        key = elementInfo.getKey();
                    }

                    if(config != null && config.getPrimaryElement() != null){
                        elementInfo.setFlagged(config.getPrimaryElement().isInputAutoFocus());
                    }

                    ElementFinder.getInstance().requestWebViewNode(key == null ? "" : key, elementInfo, anchorView, this);
                }
            }
            catch (Exception ignored) {
            }
        }

        TouchEventDispatcher.getInstance().addListener(this);
        setOnTouchListener(this);

        // style stays null when the step has no content JSON, and createContainer then returns
        // null.
        style = null;

        if (this.config != null) {
            JSONObject ctjson = config.getPromotionContent();

            if (ctjson != null) {
                style = ViewStyleParser.parseViewStyle(ctjson);
            }
            if(config.getPrimaryElement() != null){
                keyboardEnabled = config.getPrimaryElement().isInput();
            }
            // The animation is resolved in order: the inherited callback if already set, then the
            // step's animation, then the flow's animation.
            if (this.callback == null) {
                this.callback = this.config.getAnimation();
            }

            if (this.callback == null) {
                this.callback = flow.getAnimation();
            }
        }

        // The promotion's own accessibility-focus setting overrides the app config. Focus is
        // grabbed only when accessibility is enabled in the config, the refreshed user state
        // equals "enabled", and the host is not a launchable step that expects keyboard input.
        AppConfig appConfig = AppInspector.getInstance().getConfigValue();
        boolean isAccessibilityFocus =  false;
        if(this.host.getAccessibilityFocus() != null){
            isAccessibilityFocus = this.host.getAccessibilityFocus();
        }else{
            isAccessibilityFocus = appConfig != null && appConfig.isRequestAccessibilityFocus();
        }

        if(appConfig != null){
            try {
                if (appConfig.isAccessibilityEnabled() && isAccessibilityFocus && UserData.getInstance().refreshAccessibility().equals("enabled") &&
                            !(this.host.isLaunchable() && ((Flow) this.host) != null & keyboardEnabled)) {
                        setFocusable(true);
                        setFocusableInTouchMode(true);
                        requestFocus();
                        setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                        setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_ASSERTIVE);
                        // Send an accessibility event to notify the screen reader to focus on the newly added view
                        sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                }
            } catch (Exception e) {
                // A failure to take accessibility focus is only logged; construction continues.
                Logger.i("can't requestfocus in accessibility" + e.getMessage());
            }
        }

        // For launchable hosts, a non-empty title decides the gravity: a title equal to "top"
        // ignoring case, for example "TOP", gives "top", and any other value such as "left" gives
        // "bottom". Without a title, an empty gravity defaults to "bottom".
        if (this.host.isLaunchable()) {
            if (this.style != null) {
                if (!TextUtils.isEmpty(this.style.getTitle())) {
                    this.style.setGravity(this.style.getTitle().equalsIgnoreCase("top") ? "top" : "bottom");
                }
                else if (TextUtils.isEmpty(this.style.getGravity())) {
                    this.style.setGravity("bottom");
                }
            }
        }

        // The keyboard monitor is given a weak reference to the current activity; its show and
        // hide callbacks arrive in onToggleSoftKeyboard.
        SoftKeyboardMonitor.registerListener(new WeakReference<Activity>(AppInspector.getInstance().getCurrentActivity()), this);

        if (keyboardEnabled) {
            // Input steps take over the anchor's text field here, storing its original listeners
            // so that hide can restore them.
            setupEditText(anchorView);
        }

        // A swipe detector exists only with an anchor and a swipe step; onGlobalTouch feeds it.
        if(anchorView != null && config != null && config.getPrimaryElement() != null && config.getPrimaryElement().isSwipe()) {
            this.touchGesture = new TouchDismissDetector(config.getPrimaryElement().getSwipeSensitivity(), config.getPrimaryElement().getSwipeDirection(), anchorView, this);
        }
    }

    /**
     * Static entry point used by postRefresh's delayed runnable to close the step.
     */
    public static void runHandleClose(BaseOverlayView overlayView) {
        overlayView.handleClose();
    }

    /**
     * Finds an EditText under root, focuses it, routes its editor actions to this view, and asks
     * for a visible soft keyboard. The keyboard is shown with SHOW_FORCED in landscape and with
     * SHOW_IMPLICIT otherwise. Any exception is swallowed.
     */
    public void focusEditText(View root) {
        // focus automatically inside text input
        try {
            View found = ViewUtils.findViewOfType(EditText.class, root);
            if (found instanceof EditText) {
                EditText editText = (EditText) found;
                editText.requestFocus();
                editText.setOnEditorActionListener(this);

                Activity activity = ViewUtils.getActivity(editText);

                if (activity != null) {
                    // show the software keyboard
                    activity.getWindow().getAttributes().softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE;
                }

                Context context = AppContext.getApplicationInstance();

                if (context != null) {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

                    if (imm != null) {
                        if (ViewUtils.isLandscape(root.getContext())) {
                            imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
                        }
                        else {
                            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                        }
                        // The overlay is stretched to MATCH_PARENT only when an InputMethodManager
                        // was available.
                        getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                    }
                }
            }
        }
        catch (Exception e) {
        }
    }

    public void applyStyle(final ViewStyle style) {

        // Posted to the main looper because it changes the view's background, so callers may be on
        // any thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Theme.OVERLAY_BLACK_ALPHA is the color when there is no style or parsing fails.
                int color = Theme.OVERLAY_BLACK_ALPHA;

                if (style != null) {
                    if (style.getLabel() != null) {
                        try {
                            // getLabel() is parsed as the color and getBackcoverOpacity() as the alpha
                            // factor. If either fails to parse, the default overlay color stays.
                            color = ViewUtils.scaleAlpha(Color.parseColor(style.getLabel()),
                                                          Float.parseFloat(style.getBackcoverOpacity()));
                        }
                        catch (Exception ignored) {
                        }
                    }
                }
                setBackgroundColor(color);

                if (host!=null) {
                    HighlightBounds highlightBounds = ((Flow)host).getHost();

                    if (highlightBounds != null) {
                        // The spotlight is used only when the flow has a highlight host and the
                        // style's isAutoClose is true. When the step is not active yet, the bounds
                        // are updated first so the drawable starts from the current position.
                        if (style != null && style.isAutoClose()) {
                            if (!((Flow)host).isCurrentStepActive()) {
                                highlightBounds.updateBounds();
                            }

                            animator = new SpotlightDrawable(highlightBounds, style);

                            ViewUtils.setBackgroundDrawable(BaseOverlayView.this, animator);

                            hasBackground = (color != Color.TRANSPARENT);
                        }
                    }
                }
            }
        });
    }

    /**
     * Takes over the anchor's text field for an input step. Auto-focus applies only when the host
     * is a Flow and the primary element requests it. The activity comes from the field's context
     * when that is an Activity, otherwise from the current activity. Exceptions are swallowed.
     */
    public final void setupEditText(View root) {
        try {
            View found = ViewUtils.findViewOfType(EditText.class, root);
            if (found instanceof EditText) {
                EditText editText = (EditText) found;

                if(host instanceof  Flow){
                if(config != null && config.getPrimaryElement() != null && config.getPrimaryElement().isInputAutoFocus()) {
                    editText.requestFocus();
                    Activity activity = null;
                    if (editText.getContext() instanceof Activity) {
                        activity = (Activity) editText.getContext();
                    } else {
                         activity = AppInspector.getInstance().getCurrentActivity();
                    }
                    if (activity != null) {
                        activity.getWindow().getAttributes().softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE;
                        Context context = AppContext.getApplicationInstance();
                    if (context != null) {
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                        }
                        }
                    }
                    }
                }

                // The field's original listeners are saved before being replaced, kept both weakly
                // and strongly, so that hide can put them back.
                editorActionListener = new WeakReference(heldEditorActionListener = ViewUtils.getOnEditorActionListener2(editText));
                focusListener = new WeakReference(heldFocusListener = ViewUtils.getOnFocusChangeListener(editText));

                editText.setOnEditorActionListener(this);

                // Focus loss dismisses an input step configured with isFocusLost, unless an editor
                // action has already completed it.
                Bindings.ClickBinder.setOnFocusChangeListener(editText, new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if(!hasFocus){
                            if (keyboardEnabled) {
                                if (config != null && config.getPrimaryElement() != null && config.getPrimaryElement().isFocusLost()) {
                                    if (!actionDone) {
                                        dismiss();
                                    }
                                }
                            }
                        }
                    }
                });
            }
        }
        catch (Exception ignored) {
        }
    }

    /**
     * Schedules handleClose 50 ms later on the given view's message queue; a null view schedules
     * nothing.
     */
    public void postRefresh(View view) {
        if(view != null) {
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    runHandleClose(BaseOverlayView.this);
                }
            }, 50);
        }
    }

    /**
     * Touch coordinates are view-relative (getX/getY) when ViewUtils.isPopupOffset is true,
     * otherwise raw screen coordinates. A known web element frame takes precedence over the
     * anchor's global visible rect. A missing anchor or any exception gives false.
     */
    public boolean isTouchInside(MotionEvent event) {
        try{
        if (anchorView == null) {
            return false;
        }
        boolean isPopup = ViewUtils.isPopupOffset();
        int x = isPopup ? (int) event.getX() : (int) event.getRawX();
        int y = isPopup ? (int) event.getY() : (int) event.getRawY();
        ContentData ref = ((Flow)this.host).getCurrentData();
        if (ref != null && ref.hasWebElemDesc()) {
            UiElement webRef = ref.getWebElemDesc();
            if (webRef != null) {
                return webRef.getFrame().contains(x, y);
            }
        }
        Rect frame = new Rect();
        anchorView.getGlobalVisibleRect(frame);
        return frame.contains(x, y);
        }catch(Exception e){}
        return false;
    }

    public void sendCancel() {
        // Reports a cancel with CTA id -1 and the fixed cancel URI; nothing is sent without a
        // listener.
        final CtaHolder.CtaListener callback = ctaListener;

        if (callback != null) {
            callback.onCtaClicked(-1, "abbi://cancel", host.getPromotionId());
        }
    }

    /**
     * While the step is active, stop tracking with ElementFinder under the same key rule as the
     * constructor. The CTA report below runs even if this block throws.
     */
    public void dismiss() {
        try {

            if (((Flow)this.host) != null && ((Flow)this.host).isCurrentStepActive() && elementInfo != null) {
                String key = "";

                if (config != null && config.getPrimaryElement() != null) {
                    key = config.getPrimaryElement().getId();
                }
                else {
                    key = elementInfo.getKey();
                }
                ElementFinder.getInstance().unregisterListener(key == null ? "" : key, this);
            }
            // The touch listener is removed so this view stops intercepting touches after
            // dismissal.
            setOnTouchListener(null);
        }
        catch (Exception ignored) {
        }
        // The primary element's CTA is reported whether or not the step was active, as long as a
        // listener and a primary element exist.
        if(ctaListener != null) {
            if (this.config != null) {
                Trigger elementStep = config.getPrimaryElement();
                if (elementStep != null) {
                    ctaListener.onCtaClicked(elementStep.getCtaId(), elementStep.getCta(), host.getPromotionId());
                }
            }
        }
    }

    /**
     * Closes the step through the same delayed path, using the anchor's message queue.
     */
    public void refresh() {
        postRefresh(anchorView);
    }

    /**
     * A launchable host whose primary element is skippable reports that element's CTA; any other
     * case calls listener.onStepDone. If ctaListener is null, the resulting exception is swallowed
     * and nothing is reported.
     */
    public final void handleClose() {
        try {
            if (host != null && host.isLaunchable() && config != null && config.getPrimaryElement() != null && config.getPrimaryElement().isSkippable()) {
                Trigger step = config.getPrimaryElement();

                ctaListener.onCtaClicked(step.getCtaId(), step.getCta(), host.getPromotionId());
            }
            else {
                if (listener != null) {
                    listener.onStepDone();
                }
            }
        }
        catch (Exception ignored) {
        }
    }

    @Override
    public void onNode(UiElement node) {

    }

    /**
     * Dismisses an input element on a focus-lost step, unless an editor action has already
     * completed it.
     */
    @Override
    public void onDone() {
        if (this.elementInfo != null && this.elementInfo.isInput()) {
            if (config != null && config.getPrimaryElement() != null && config.getPrimaryElement()
                                                                              .isFocusLost()) {
                if (!this.actionDone) {
                    dismiss();
                }
            }
          }
    }

    @Override
    public void onVisibilityChanged(boolean isElementVisible) {
        // Runs on a parallel executor, off the view's thread.
        AsyncExecutors.executeParallel(new Runnable() {
            @Override
            public void run() {
                Trigger step = null;
                if (config != null) {
                    step = config.getPrimaryElement();
                }

                if (step != null && step.isSkippable()) {
                    // If the anchor's window is visible and the overlay is attached, the element
                    // is looked up again. The step continues only when a binding comes back
                    // without a view; a null binding or a found view returns early. A missing,
                    // gone or detached anchor skips the lookup.
                    if (anchorView != null) {
                        if (anchorView.getWindowVisibility() != View.GONE && getParent() != null) {
                            Activity activity = AppInspector.getInstance().getCurrentActivity();

                            if (activity == null) {
                                return;
                            }

                            WeakReference<Activity> hostRef = new WeakReference<>(activity);

                            WeakViewBinding b = ViewFinder2.findAndShowElement(hostRef, step, false, false);
                            if (b == null || b.getView() != null) {
                                return;
                            }
                        }
                    }

                    if (config != null && ctaListener != null) {
                        // The step's settings are flagged before the CTA is reported.
                        config.getSettings().setFlag(true);
                        ctaListener.onCtaClicked(step.getCtaId(), step.getCta(), host.getPromotionId());
                    }
                }
            }
        });
    }

    @Override
    public void onResult(boolean hasResult) {
        // With no result, stop tracking the element, then close the step the same way
        // handleClose does.
        if (!hasResult) {
            if (this.elementInfo != null) {
                String key = "";

                if (config != null && config.getPrimaryElement() != null) {
                    key = config.getPrimaryElement().getId();
                }
                else {
                    key = elementInfo.getKey();
                }
                ElementFinder.getInstance().unregisterListener(key == null ? "" : key, this);
            }

            if (this.host != null && this.host.isLaunchable() && config != null && config.getPrimaryElement() != null && config.getPrimaryElement().isSkippable()) {
                Trigger step = config.getPrimaryElement();

                ctaListener.onCtaClicked(step.getCtaId(), step.getCta(), host.getPromotionId());
            }
            else {
                if (listener != null) {
                    listener.onStepDone();
                }
            }
        }
    }

    @Override
    public void onMatch(UiElement node) {

    }

    /**
     * Stores the node on the flow's current data; isTouchInside then tests touches against this
     * node's frame.
     */
    @Override
    public void onMiss(UiElement node) {
        ContentData desc = ((Flow)this.host).getCurrentData();

        if (desc != null) {
            desc.setWebElemDesc(node);
        }
    }

    @Override
    public void onToggleSoftKeyboard(boolean shown) {
        // Once the keyboard has been seen shown, hiding it dismisses a step configured with
        // isKeyboardClosed, unless an editor action already completed it. dismissPending is then
        // set again so repeated hide events do not dismiss twice.
        if (!dismissPending && !shown && !actionDone && keyboardEnabled && config != null && config.getPrimaryElement() != null && config.getPrimaryElement()
                                                                                                                                            .isKeyboardClosed()) {
            dismiss();
            dismissPending = true;
            return;
        }

        if (shown) {
            dismissPending = false;
        }

        // Resizes the overlay to the window's visible frame. For example, with top 0, frame top 80
        // and frame height 1000, the bottom becomes 1080. On hide, outside popup or small roots,
        // the height is restored from the content size, the top root view, or defaultHeight.
        try {
            if (getParent() instanceof ViewGroup) {
                Rect frame = ViewUtils.getWindowVisibleFrame((ViewGroup) getParent());

                // Note: onPreDraw won't feed us with height changes
                if (getBottom() != getTop() + frame.height()) {
                    setBottom(getTop() + frame.height() + frame.top);

                    if (!shown) {
                        if (!ViewUtils.isPopupOrSmallRoot()) {
                            if (!ViewUtils.hasPopup()) {
                                getLayoutParams().height = ViewUtils.getContentSize((ViewGroup) getParent()).y;
                            }
                            else {
                                Activity activity = AppInspector.getInstance().getCurrentActivity();

                                if (activity != null) {
                                    View root = ViewUtils.getTopRootView(activity, true);

                                    if (root != null) {
                                        getLayoutParams().height = root.getHeight();
                                    }
                                    else {
                                        getLayoutParams().height = defaultHeight;
                                    }
                                }
                                else {
                                    getLayoutParams().height = defaultHeight;
                                }
                            }
                        }
                    }

                    invalidate();
                }
            }
        }
        catch (Exception e) {
            Logger.i(e.getMessage());
        }
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        try {
            if (keyboardEnabled) {
                if (config != null && config.getPrimaryElement() != null && config.getPrimaryElement().isKeyboardEnterClicked()) {
                    if (ViewUtils.isLandscape(view.getContext())) {
                        // In landscape, the keyboard is hidden for search, go, next and done
                        // actions before completing; in portrait, any action completes the step.
                        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {
                            SoftKeyboardMonitor.hideKeyboard(view);
                        }
                    }
                    actionDone = true;
                    dismiss();
                }
                else {
                    dismissPending = true;
                }
            }
            else {
                dismissPending = true;
            }
        }
        catch (Exception ignored) {
        }

        // The original listener still receives every action. Returning false leaves the event
        // unconsumed, so the default editor handling also runs.
        if (editorActionListener != null && editorActionListener.get() != null) {
            try {
                ((TextView.OnEditorActionListener) editorActionListener.get()).onEditorAction(
                        view, actionId, event);
            }
            catch (Exception e) {
                Logger.i("failed to call onEditorAction " + e.getMessage());
            }
        }
        return false;
    }

    @Override
    public boolean onPreDraw() {
        try {
            if (anchorView != null) {
                int[] location = ViewUtils.getLocationOnScreen(anchorView);

                // Note: onLayoutChanged won't feed us with location changes
                if (!Arrays.equals(lastLocation, location)) {

                            // Web and Flutter anchors shift the element frame by the vertical
                            // delta only. For example, lastLocation (0,100) and location (0,140)
                            // offset the frame by 40 before onBoundsChanged is called.
                            if (anchorView != null && ElementFinder.getInstance().isWebOrFlutterView(anchorView)) {
                        RectF frame = (elementInfo != null) ? elementInfo.getFrame() : null;

                        if (frame != null) {
                            frame.offset(0, location[1] - lastLocation[1]);

                            onBoundsChanged(frame);
                        }
                    }
                    else {
                        // A native anchor that is still displayed moves the overlay by (dx, dy).
                        // If it is no longer displayed, the step is closed, except on swipe steps
                        // or when the step has a config but no primary element.
                        if (ViewFinder2.isDisplayed(anchorView)) {
                            onOffsetChanged(location[0] - lastLocation[0], location[1] - lastLocation[1]);
                        }
                        else {
                            if (config == null || (config.getPrimaryElement() != null && !config.getPrimaryElement().isSwipe() )) {
                                refresh();
                            }
                        }
                    }

                    if (animator != null) {
                        animator.refresh();
                    }

                    // A copy is stored so the array returned by getLocationOnScreen is not shared
                    // with the comparison.
                    lastLocation = Arrays.copyOf(location, location.length);
                }
            }
        }
        catch (Exception e) {
            Logger.i(e.getMessage());
        }
        // Returning true lets drawing continue even when the anchor has moved.
        return true;
    }

    @Override
    public boolean onTouch(View view, MotionEvent e) {
        try {
            // Swipe steps consume touches outside the target and let touches inside it through;
            // isTouchInside returns false on errors, so such touches are consumed.
            if(config != null && config.getPrimaryElement() != null && config.getPrimaryElement().isSwipe()){
                return !isTouchInside(e);
            }
        } catch (Exception ignored) {
            Logger.i(ignored.getMessage());
        }

        // For other steps, only ACTION_DOWN reaches the subclass, and every other touch action is
        // left unconsumed.
        if (e.getAction() != MotionEvent.ACTION_DOWN) {
            return false;
        }
        return handleTouchDown(view, e);
    }

    @Override
    public void onGlobalTouch(MotionEvent e) {
        try {
            // The swipe detector only exists when the constructor built it for an anchored swipe
            // step.
            if(config != null && config.getPrimaryElement() != null && config.getPrimaryElement().isSwipe()){
                if (this.touchGesture != null) {
                    this.touchGesture.handleTouch(e);
                }
            }
        } catch (Exception ignored) {
            Logger.i(ignored.getMessage());
        }

    }

    @Override
    public void hide() {
        super.hide();

        try {
            TouchEventDispatcher.getInstance().removeListener(this);
            this.touchGesture = null;
            if (this.elementInfo != null) {
                String key = "";

                if (config != null && config.getPrimaryElement() != null) {
                    key = config.getPrimaryElement().getId();
                }
                else {
                    key = this.elementInfo.getKey();
                }
                ElementFinder.getInstance().unregisterListener(key == null ? "" : key, this);
                // Cleared so that later dismiss, onResult and onDone calls skip unregistering with
                // the element finder.
                this.elementInfo = null;
            }

            SoftKeyboardMonitor.unregisterListener(this);

            if (anchorView != null && anchorView.getViewTreeObserver() != null) {
                anchorView.getViewTreeObserver().removeOnPreDrawListener(this);
                anchorView.removeOnAttachStateChangeListener(attachListener);
                attachListener = null;
                if (keyboardEnabled) {
                    View found = ViewUtils.findViewOfType(EditText.class, anchorView);
                    if (found instanceof EditText) {
                        EditText editText = (EditText) found;
                        // Give the text field its original listeners back.
                        editText.setOnEditorActionListener((editorActionListener != null) ? (TextView.OnEditorActionListener) editorActionListener.get() : null);
                        Bindings.ClickBinder.setOnFocusChangeListener(editText, (focusListener != null) ? (View.OnFocusChangeListener) focusListener.get() : null);
                    }
                }
                // With the anchor cleared, onDismissed no longer closes the step, and
                // isTouchInside returns false.
                anchorView = null;
            }
        }
        catch (Throwable e) {
            Logger.i(e.getMessage());
        }
    }

    @Override
    public void onDismissed() {
        super.onDismissed();
        // The step is closed from onDismissed only while the overlay is still anchored, that is,
        // before hide has run.
        if (anchorView != null) {
            handleClose();
        }
    }

    public abstract void onOffsetChanged(int dx, int dy);

    public abstract void onBoundsChanged(RectF frame);

    public abstract boolean handleTouchDown(View view, MotionEvent e);

    /**
     * Returns null without a parsed style; a close button is added only when the style's isVisible
     * is true.
     */
    public BubbleContainer createContainer(Context context) {
        if (style == null) {
            return null;
        }

        BubbleContainer container = new BubbleContainer(context, config,
                                                        style, this.layoutParams, ctaListener);

        if (style.isVisible()) {
            container.addView(WidgetBuilder.createCloseButton(context,host.getPromotionId(), ctaListener));
        }

        return container;
    }
}

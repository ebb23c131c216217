/*
 * Routes activity lifecycle, window-focus, back-press and touch callbacks to a ScreenSizeWatcher
 * and to an ActivityCallbacks implementation chosen at construction. Raw touches go to
 * TouchEventDispatcher. Back presses are claimed while a flow runs or a player is active. Touches
 * on mapped views are reported to analytics and to ElementStateManager.
 */
package app.overlay;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import java.lang.ref.WeakReference;

import app.prefs.AnalyticsManager;

public class EventRouter implements ViewTouchTracker.TouchCallback, WindowEventListener {
    public final ScreenSizeWatcher gestureHandler;
    public final ActivityCallbacks screenController;

    /**
     * A null or false isComposeRuntime selects WindowCallbackHook; only true selects
     * OverlayController2.
     */
    public EventRouter(Callback presentationCallbacks, Boolean isComposeRuntime) {
        this.gestureHandler = new ScreenSizeWatcher(this, presentationCallbacks);
        this.screenController =  (isComposeRuntime == null || !isComposeRuntime) ? new WindowCallbackHook(this) : new OverlayController2(this);
    }

    public void attach(Activity activity) {
        screenController.onStart(activity);
    }

    public void configure(String[] permissions) {
        screenController.onRequestPermissions(permissions);
    }

    @Override
    public void dispatchTouchEvent(MotionEvent event) {
        TouchEventDispatcher.getInstance().dispatchTouchEvent(event);
    }

    /**
     * The gesture handler is attached to the activity before the controller hears about the
     * resume.
     */
    public void onActivityResume(Activity activity) {
        gestureHandler.attach(activity);
        screenController.onResume(activity);
    }

    public void onActivityPause() {
        gestureHandler.notifyLayoutChanged();
    }

    /**
     * Detaches the gesture handler from the activity that attachment used, then pauses the
     * controller for it.
     */
    public void onActivityStop(Activity activity) {
        gestureHandler.detach(activity);
        screenController.onPauseActivity(activity);
    }

    public void release() {
        screenController.onDestroyed();
    }

    public void stop() {
        screenController.onPause();
    }

    /**
     * Losing focus signals a layout change. Gaining focus records a view transition, but only once
     * AppInspector has started. Visibility is forwarded in both cases, provided a current activity
     * exists.
     */
    @Override
    public void onWindowFocusChanged(boolean hasDecorFocus) {
        if(!hasDecorFocus){
            gestureHandler.notifyLayoutChanged();
        }
        else{
            if(AppInspector.getInstance().isStarted()) {
                AnalyticsManager.getInstance().updateViewTransition();
            }
        }

        if (AppInspector.getInstance().getCurrentActivity() != null)
            TouchEventDispatcher.getInstance().notifyVisibilityChanged(hasDecorFocus);
    }

    /**
     * Returning true consumes the press. A running flow consumes it without recording a
     * transition. Otherwise a transition is recorded, and an active player also gets a back-button
     * event on the bus.
     */
    @Override
    public boolean onBackPressed(){
        if(FlowManager.getInstance().isRunning()){
            return true;
        }
        AnalyticsManager.getInstance().updateViewTransition();
        if(CampaignManager.getInstance().hasActivePlayer()){
            EventBus.getInstance().dispatchEvent("walkme.sdk.BACK_BUTTON_PRESSED", null);
            return true;
        }
        return false;
    }

    /**
     * A ViewPager reports its current page and an AdapterView its selected position; the view is
     * then passed to ElementStateManager. If an exception occurs first, that call is skipped. The
     * method always returns false.
     */
    @Override
    public boolean onTouchTarget(View mappedView, int x, int y) {
        Logger.e("on mapped view touch");
        WeakReference<View> touchedView = new WeakReference<>(mappedView);
        try {
            if (touchedView.get() instanceof androidx.viewpager.widget.ViewPager) {
                androidx.viewpager.widget.ViewPager pager = (androidx.viewpager.widget.ViewPager)touchedView.get();
                AnalyticsManager.getInstance().sendTabbedViewTransition(pager.getCurrentItem());
            } else if (touchedView.get() instanceof AdapterView) {
                AdapterView adapter = (AdapterView)touchedView.get();
                AnalyticsManager.getInstance().sendListViewTransition(adapter.getSelectedItemPosition());
            }
            ElementStateManager.getInstance().onViewInteracted(touchedView);
        } catch (Exception ex) {
            Logger.i("onMappedViewTouch() exception at: %s", ex.getMessage());
        }
        return false;
    }

}

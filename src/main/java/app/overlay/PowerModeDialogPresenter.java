/*
 * Base for presenter states that run dialogs, loader visuals and event handling while a session is
 * driven through SessionManager. Each presenter registers for a fixed set of EventBus keys when it
 * is built, and joins TouchEventDispatcher only after attachToBus; release undoes both. States
 * hand over through navigateTo, which asks the controller's owner to install a new presenter.
 * Dialogs share one styling path, setDialogStyle then configureAlertDialog, and the alertDialog
 * and dismissSuppressed fields together let a configuration change dismiss and re-show the current
 * dialog without losing it. Loader views and fragments are added and removed through posts to the
 * main looper.
 */
package app.overlay;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * Abstract presenter; the listener callbacks left empty here do nothing unless a subclass
 * overrides them.
 */
public abstract class PowerModeDialogPresenter implements TouchEventDispatcher.TouchListener, EventBus.BroadcastListener, TrackerListener{
    public SessionManager controller;
    /**
     * Dialog currently shown by this presenter, set when a dialog shows and cleared on cancel or
     * on a dismiss that was not suppressed.
     */
    public AlertDialog alertDialog;
    public static String loaderTag = "WALKME_FRAGMENT_LOADER";
    /**
     * Set just before a deliberate dismiss so the dismiss listener keeps alertDialog instead of
     * clearing it; the listener resets the flag.
     */
    public boolean dismissSuppressed = false;

    /**
     * Border overlay added to the activity's decor view by showLoaderOverlay; null when none is
     * attached.
     */
    public View loaderView;

    /**
     * Registration on the bus happens here, so every instance receives those keys until release is
     * called.
     */
    public PowerModeDialogPresenter(SessionManager controller) {
        this.controller = controller;
        EventBus.getInstance().register(this, "walkme.sdk.BUS_KEY_CONFIGURATION_CHANGED",
                "walkme.sdk.BUS_KEY_PROMOTION_CHOSEN", "walkme.sdk.BUS_KEY_PROMOTION_ACTIVITY_GONE",
                "walkme.sdk.BUS_KEY_SIMULATE_ERROR_MESSAGE", "walkme.sdk.KEY_SHOUTOUT_STARTED",
                "walkme.sdk.BUS_KEY_RECAPTURE_SCREEN_CHOSEN", "walkme.sdk.BUS_KEY_SHOW_ELEMENT_CHOSEN",
                "BUS_KEY_TOKEN_EXPIRED", "walkme.sdk.BUS_KEY_SIMULATE_GOAL_REACHED_MESSAGE",
                "walkme.sdk.KEY_SEND_LOGS", "walkme.sdk.DATA_FETCHED", "walkme.sdk.KEY_SYNC_APP",
                "walkme.sdk.IS_APP_FOREGROUND", "BUS_KEY_TOKEN_EXPIRED_WITH_RE_LOGIN");
    }

    /**
     * Clears the current and pending promotions, the pending walkthrough and all campaigns; the
     * first exception stops the remaining steps and is only logged.
     */
    public void dismissAllActiveCampaigns() {
        try{
            PromoManager.getInstance().clearCurrent();
            PromoManager.getInstance().clearPending();
            CampaignManager.getInstance().clearPendingWalkthrough();
            CampaignManager.getInstance().destroyAllCampaigns();
        }catch (Exception e){
            Logger.warn("dismissAllActiveCampaigns " + e.getMessage());
        }
    }

    /**
     * Touch events reach onGlobalTouch only after this call, because the constructor registers on
     * the event bus alone.
     */
    public void attachToBus() {
        TouchEventDispatcher.getInstance().addListener(this);
    }

    public void pausePowerMode() {
        controller.endSession();
    }

    public OverlayController getPowerModeManager() {
        return controller.getOrCreateSession();
    }

    public boolean isPowerModeActive() {
        return controller.hasSession();
    }

    public void resetPowerMode() {
        controller.suspendSession();
    }

    /**
     * Must be called before dropping a presenter, since both dispatchers keep holding it until it
     * is removed.
     */
    public void release() {
        TouchEventDispatcher.getInstance().removeListener(this);
        EventBus.getInstance().unregister(this);
        // Checked first because getOrCreateSession could otherwise create a session just to clear
        // its listeners.
        if (isPowerModeActive()) {
            controller.getOrCreateSession().setActionListener(null);

            controller.getOrCreateSession().setPreciseCaptureListener(null);
        }
    }

    /**
     * Drops the live session and the stored user session, then moves the owner to a fresh
     * PromoController state.
     */
    public void restartLinkedSession() {
        controller.releaseSession();
        controller.getUserSession().clearStoredSession();
        navigateTo(new PromoController(controller));
    }

    /**
     * Failures while switching state are logged and swallowed, so callers continue as if the
     * switch succeeded.
     */
    public void navigateTo(PowerModeDialogPresenter state) {
        try {
            controller.getOwner().setState(state);
        } catch (Exception ex) {
            Logger.warn(ex.getMessage() + "");
        }
    }

    /**
     * Without an active session the handler is not stored anywhere and is dropped.
     */
    public void queuePromotion(ScreenListener handler) {
        if (isPowerModeActive()) {
            controller.getOrCreateSession().setOverlayCallback(handler);
        }
    }

    /**
     * Runs on the main looper after delay milliseconds; if the overlay was already detached or
     * replaced, it does nothing.
     */
    public void removeLoaderViewAfter(int delay) {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // Checking the parent also covers an overlay already removed by
                    // showLoaderOverlay, which sets the field to null.
                    if (loaderView != null && loaderView.getParent() != null) {
                        ((ViewGroup) loaderView.getParent()).removeView(loaderView);
                        loaderView = null;
                    }
                } catch (Exception ex) {
                    Logger.warn(ex.toString());
                }
            }
        }, delay);
    }

    /**
     * Posted to the main thread because views may only be added there; nothing is drawn if there
     * is no current activity or its decor view is not yet created.
     */
    public void showLoaderOverlay(final RectF rect) {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Activity activity = AppInspector.getInstance().getCurrentActivity();
                    if (activity != null) {
                        View decorView = activity.getWindow().peekDecorView();
                        if (decorView != null) {
                            ViewGroup rootView = (ViewGroup) decorView;
                            // Removing the previous overlay first keeps at most one overlay from
                            // this presenter in the view tree.
                            if (loaderView != null && loaderView.getParent() != null) {
                                ((ViewGroup) loaderView.getParent()).removeView(loaderView);
                                loaderView = null;
                            }
                            // Border drawn around rect in the error colour; the view is added to
                            // the decor view directly, above the activity content.
                            loaderView = ViewUtils.createBorderLayout(rect, Color.parseColor(Theme.COLOR_ERROR), 10);

                            rootView.addView(loaderView);
                        }
                    }
                } catch (Exception ex) {
                    Logger.warn(ex.toString());
                }
            }
        });
    }

    /**
     * With a null title the custom title layout is skipped, so the builder's own title and message
     * are used.
     */
    public void showDialog(AlertDialog.Builder builder) {
        showDialogWithTitle(builder, null, null);
    }

    public void showDialogWithTitle(AlertDialog.Builder builder, String title, String message) {
        setDialogStyle(builder, title, message, Color.BLACK);
    }

    /**
     * Shared path for every dialog: replaces any showing dialog, styles it, shows it, then hands
     * it to configureAlertDialog.
     */
    public void setDialogStyle(AlertDialog.Builder builder, String title, String message, int titleColor) {
        try {
            // Only one dialog per presenter is visible; a newer call dismisses the older one.
            if (this.alertDialog != null && this.alertDialog.isShowing()) {
                this.alertDialog.dismiss();
            }

            final AlertDialog dialog = builder.create();
            // Non-null only for dialogs built with list items; those lists are forced
            // left-to-right with a 2-pixel divider.
            final ListView listView = dialog.getListView();
            if (listView != null) {
                try {
                    listView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                    listView.setTextDirection(View.TEXT_DIRECTION_LTR);
                } catch (Throwable ex) {
                    Logger.warn("" + ex.getMessage());
                }

                listView.setDivider(new ColorDrawable(Color.parseColor(Theme.COLOR_LIGHT_GREY)));
                listView.setDividerHeight(2);
            }

            // The dialog closes only through its buttons or code, never by back press or an
            // outside touch.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            // The field is also set on show, so a dialog shown later again via show() is still
            // tracked.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    alertDialog = dialog;
                    TextView button = dialog.getButton(Dialog.BUTTON_NEGATIVE);
                    if (button != null) {
                        button.setTextColor(Color.parseColor(Theme.COLOR_GREY));
                    }
                    button = dialog.getButton(Dialog.BUTTON_POSITIVE);
                    if (button != null) {
                        button.setTextColor(Color.parseColor(Theme.COLOR_PRIMARY_BLUE));
                    }
                }
            });

            // An empty or null title means the message layout below is not built either, even if
            // message has text.
            if (!TextUtils.isEmpty(title)) {
                LinearLayout layout = new LinearLayout(AppInspector.getInstance().getCurrentActivity());

                try {
                    layout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                    layout.setTextDirection(View.TEXT_DIRECTION_LTR);
                } catch (Throwable ex) {
                    Logger.warn("" + ex.getMessage());
                }

                int paddingVertical = ViewUtils.dpToPxInt(5);
                layout.setPadding(paddingVertical, paddingVertical, paddingVertical, paddingVertical);
                layout.setOrientation(LinearLayout.VERTICAL);

                LinearLayout linearLayout = new LinearLayout(AppInspector.getInstance().getCurrentActivity());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                int paddingStart = ViewUtils.dpToPxInt(10);
                paddingVertical = ViewUtils.dpToPxInt(5);
                // Start margin of 10 dp and 5 dp on the other sides; the outer layout adds 5 dp
                // padding on every side.
                params.setMargins(paddingStart, paddingVertical, paddingVertical, paddingVertical);
                linearLayout.setLayoutParams(params);
                linearLayout.setOrientation(LinearLayout.VERTICAL);

                TextView titleView = new TextView(AppInspector.getInstance().getCurrentActivity());
                titleView.setTextSize(20);
                titleView.setLineSpacing(1, 1);
                titleView.setText(title);
                titleView.setTypeface(null, Typeface.BOLD);
                titleView.setTextColor(titleColor);

                linearLayout.addView(titleView);

                if (!TextUtils.isEmpty(message)) {
                    TextView messageView = new TextView(AppInspector.getInstance().getCurrentActivity());
                    messageView.setTextSize(18);
                    messageView.setLineSpacing(1, 1);
                    messageView.setText(message);
                    linearLayout.addView(messageView);
                }

                layout.addView(linearLayout);
                dialog.setView(layout);
            }
            // configureAlertDialog runs after show() because it needs the shown window's decor
            // view.
            dialog.show();
            configureAlertDialog(dialog);
        } catch (Exception ex) {
            Logger.warn("setDialogStyle " + ex.getMessage());
        }
    }

    /**
     * Tags the dialog's decor view, schedules the text direction pass and installs the listeners
     * that keep alertDialog in step with the dialog's lifetime.
     */
    public void configureAlertDialog(final AlertDialog dialog) {
        try {
            View view = dialog.getWindow() != null ? dialog.getWindow().peekDecorView() : null;
            if (view != null) view.setTag("WALKME_VIEW");
            // Delayed 50 ms so the dialog's content views exist before findDialogLayout walks
            // them.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        View decorView = dialog.getWindow().peekDecorView();
                        if (decorView != null) {
                            View rootView = ViewUtils.findDialogLayout(new WeakReference<View>(decorView));
                            if (rootView != null)
                                applyTextDirectionRecursively(rootView);
                        }
                    } catch (Exception ex) {
                        Logger.warn("" + ex.getMessage());
                    }
                }
            }, 50);
            this.alertDialog = dialog;
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // A suppressed dismiss is the configuration-change path in onEvent, which
                    // shows the same dialog again right after.
                    if (dismissSuppressed) {
                        dismissSuppressed = false;
                    } else {
                        alertDialog = null;
                    }
                }
            });
            // Canceling always clears the reference, whether or not a dismiss was suppressed.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    alertDialog = null;
                }
            });
        } catch (Exception ignored) {
        }
    }

    /**
     * Walks the tree depth first; only TextViews, including subclasses such as buttons, are
     * changed, and white text becomes black so it stays readable.
     */
    public final void applyTextDirectionRecursively(View view) {
        if (view instanceof TextView) {
            try {
                TextView textView = (TextView) view;
                int resultColor = textView.getCurrentTextColor();
                if (resultColor == Color.WHITE) {
                    textView.setTextColor(Color.BLACK);
                }
                textView.setTextDirection(View.TEXT_DIRECTION_LTR);
                textView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            } catch (Throwable ex) {
                Logger.warn("" + ex.getMessage());
            }
        } else if (view instanceof ViewGroup) {
            // Views that are neither TextView nor ViewGroup are left as they are.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                applyTextDirectionRecursively(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    @Override
    public void onGlobalTouch(final MotionEvent event) {

    }

    @Override
    public void onForegroundChanged(boolean isForeground) {

    }

    public boolean isNotPopupOrSmallRoot() {
        return !ViewUtils.isPopupOrSmallRoot();
    }

    /**
     * dismissPopup is called only when a session exists, because && stops on a false first
     * operand.
     */
    public boolean isPromotionShowing() {
        return isPowerModeActive() && controller.getOrCreateSession().dismissPopup();
    }

    @Override
    public void onTrackerStart() {

    }

    @Override
    public void onTrackerStop() {

    }

    /**
     * Refreshes the session's views only when a session exists and FlowManager holds state.
     */
    @Override
    public void onVisibilityChanged(boolean isVisible) {
        if (isPowerModeActive()) {
            if (FlowManager.getInstance().hasState()) {
                controller.getOrCreateSession().refreshViews();
            }
        }
    }

    /**
     * Posted to the main thread; each call adds another fragment under loaderTag over
     * android.R.id.content.
     */
    public void addLoaderFragment() {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Activity activity = AppInspector.getInstance().getCurrentActivity();
                    if (activity == null) return;
                    LoadingFragment loadingFragment = new LoadingFragment();
                    android.app.FragmentManager fm = activity.getFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
                    ft.add(android.R.id.content, loadingFragment, loaderTag);
                    // Allowing state loss lets the commit go through even after the activity has
                    // saved its state, where commit() would throw.
                    ft.commitAllowingStateLoss();
                } catch (Exception exb) {
                    Logger.warn(" addLoaderFragment failed :  " + exb.getMessage());
                }
            }
        });
    }

    /**
     * Removes only the one fragment that findFragmentByTag returns for loaderTag; because both
     * posts go to the same looper, a remove posted after an add runs after it.
     */
    public void removeLoaderFragment() {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Activity activity = AppInspector.getInstance().getCurrentActivity();
                    if (activity == null) return;
                    android.app.FragmentManager fm = activity.getFragmentManager();
                    final Fragment fragment = fm.findFragmentByTag(loaderTag);
                    if (fragment != null) {
                        android.app.FragmentTransaction ft = fm.beginTransaction();
                        ft.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
                        Logger.log("remove fragment with tag  = ");
                        ft.remove(fragment).commitAllowingStateLoss();
                    }

                } catch (Exception exb) {
                    Logger.warn(" removeLoaderFragment failed :  " + exb.getMessage());
                }
            }
        });
    }

    /**
     * Cancel only dismisses; Login moves the owner to a PowerModeLogin state. Any failure is
     * logged and no dialog is shown.
     */
    public final void showReLoginDialog(final String title, final String msg) {
        try {
            Activity activity = AppInspector.getInstance().getCurrentActivity();
            AlertDialog.Builder builder = new AlertDialog.Builder(activity,Theme.DIALOG_THEME);
            builder.setTitle(title);
            builder.setMessage(msg);
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setPositiveButton("Login", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    navigateTo(new PowerModeLogin(controller));
                }
            });
            showDialog(builder);
        } catch (Exception e) {
            Logger.warn(e.getMessage());
        }
    }

    /**
     * Optional session data is parsed first, then simulation values, promotions, the loader
     * fragment and campaigns are cleared before moving to PowerModePresenter; an exception skips
     * every later step.
     */
    public void handleLinkedPromotions(final JSONObject data) {
        try{
            if (data != null)
                controller.getUserSession().parseSession(data);

            AppContext.applyDebugMode(1739);
            PromoManager.getInstance().clearData();
            LanguageMapStore cfg = LanguageMapStore.getInstance();
            cfg.removeWalkMeValue("POWER_MODE_SIMULATE_DEVICE_ID");
            cfg.removeWalkMeValue("POWER_MODE_SIMULATE_PROMOTIONS");
            cfg.removeWalkMeValue("POWER_MODE_SIMULATE_GOALS_IDS");
            cfg.clearSimulateGoals();
            removeLoaderFragment();
            dismissAllActiveCampaigns();
            navigateTo(new PowerModePresenter(controller));
        }catch (Exception e){
            Logger.log("===ERR handleLinkedPromotions add linked promotion " + e.getLocalizedMessage(), PromoManager.class.getName(), Log.ERROR);
        }
    }

    @Override
    public void onEvent(String key, final Bundle data) {
        // Posted to the main thread; a dialog that is still tracked is dismissed with suppression
        // and shown again.
        if ("walkme.sdk.BUS_KEY_CONFIGURATION_CHANGED".equals(key)) {
            try {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (alertDialog != null) {
                                // re-show the current dialog; the dismiss listener keeps the reference
                                try {
                                    dismissSuppressed = true;
                                    alertDialog.dismiss();
                                } catch (Exception e) {
                                    Logger.warn("focus change on presented alert:  " + e);
                                } finally {
                                    alertDialog.show();
                                }
                            }
                        } catch (Exception ignored) {
                            Logger.warn(ignored.getMessage());
                        }
                    }
                });
            } catch (Exception bs) {
                Logger.warn("something went wrong with configuration change " + bs.getMessage());

            }
        }

        // Cached promotion data and campaigns are cleared only while a flow is in progress and not
        // finished.
        if ("walkme.sdk.DATA_FETCHED".equals(key)) {
            if (FlowManager.getInstance().hasState() && !FlowManager.getInstance().isFinished()) {
                PromoManager.getInstance().clearData();
                dismissAllActiveCampaigns();
            }
        }

        // Without flow state the expiry is ignored and the current state remains.
        if ("BUS_KEY_TOKEN_EXPIRED".equals(key)) {
            if (FlowManager.getInstance().hasState()) {
                dismissAllActiveCampaigns();
                restartLinkedSession();
            }
        }
        // Same reset as plain expiry, plus a re-login prompt.
        if ("BUS_KEY_TOKEN_EXPIRED_WITH_RE_LOGIN".equals(key)) {
            if (FlowManager.getInstance().hasState()) {
                dismissAllActiveCampaigns();
                restartLinkedSession();
                // Posted so the dialog is built on the main thread after the state switch in
                // restartLinkedSession has run.
                final Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showReLoginDialog("Token Expired", "Your login has expired. Please re-login in order to continue using Power Mode");
                    }
                });
            }
        }
    }
}

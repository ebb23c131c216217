/*
 * Drives one linking attempt. attachToBus clears the bubble state and, on the next main-loop turn,
 * removes the loader fragment, dismisses active campaigns and opens the loading dialog.
 * showIntegrationDialog runs integrateApp on a new thread, waits 4 s, then either shows success
 * for 3 s before handing config to handleLinkedPromotions, or closes the dialog and opens the
 * error dialog. The error dialog returns to showIntegrationDialog on retry, or navigates away on
 * cancel.
 */
package app.overlay;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONObject;

import app.prefs.AnalyticsManager;

/**
 * Presenter that shows a loading dialog while the app is linked through integrateApp. It then
 * continues with config or offers a retry.
 */
public class IntegrationDialog extends PowerModeDialogPresenter {

    public JSONObject config;
    public String appId;

    /**
     * Both views are built when the presenter is constructed, so a current activity must exist by
     * then. Every loading dialog shown later reuses these same instances.
     */
    public ProgressBar spinner = new ProgressBar(AppInspector.getInstance().getCurrentActivity(), null, android.R.attr.progressBarStyleSmall);
    public TextView statusText = new TextView(AppInspector.getInstance().getCurrentActivity());

    public IntegrationDialog(SessionManager sessionManager, String appId, JSONObject config)
    {
        super(sessionManager);
        this.config = config;
        this.appId = appId;
    }

    @Override
    public void attachToBus() {
        super.attachToBus();
        queuePromotion(BubbleStates.emptyState());
        // Posting defers the dialog work until after attachToBus has returned, and runs it on the
        // main thread.
        new Handler(Looper.getMainLooper())
                .post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            removeLoaderFragment();
                            dismissAllActiveCampaigns();
                            showIntegrationDialog();
                        } catch (Exception e) {
                            Logger.i(e.getMessage());
                        }
                    }
                });
    }
    @Override
    public void release(){
        super.release();


    }
    /**
     * Does nothing without a current activity, because the builder needs one.
     */
    public final void showErrorDialog() {
        if (AppInspector.getInstance().getCurrentActivity() == null) return;
        final AlertDialog.Builder builder = new AlertDialog.Builder(AppInspector.getInstance().getCurrentActivity(), Theme.DIALOG_THEME);
        builder.setPositiveButton("Try Again",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        showIntegrationDialog();
                    }
                });
        builder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            dialog.dismiss();
                            // Cancel leaves for the plain presenter when there is no config, and
                            // for the promotion controller when there is.
                            navigateTo( config == null ? new PowerModePresenter(controller) : new PromoController(controller) );
                        } catch (Exception e) {
                            Logger.i(e.getMessage());
                        }
                    }
                });

        setDialogStyle(builder, "Oops! something went wrong.", "Tourbase couldn't connect your app to the console. \nPlease check your app settings and internet connection.", Color.parseColor("#f0a7c0"));
    }

    public final void continueWithConfig(){
        handleLinkedPromotions(config);
    }


    public final void showIntegrationDialog() {
        try {

            if (statusText == null) return;

            statusText.setText("Integrating App...");
            // The reused status text is reset here, so each retry shows the loading message again.
            AlertDialog dialog = DialogUtils.createLoadingDialog(statusText, spinner).create();

            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.RECTANGLE);
            drawable.setCornerRadius(50);
            drawable.setColor(Color.WHITE);
            if(dialog.getWindow() != null)
                dialog.getWindow().setBackgroundDrawable(drawable);
            // Outside taps do not close the dialog; the result handlers below dismiss it.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();

            configureAlertDialog(dialog);
            // integrateApp returns its result directly, so it runs off the main thread, and the
            // outcome is posted back to the main looper.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {


                    // With an empty or null appId the thread exits without posting anything, so no
                    // result handler runs.
                    if (!TextUtils.isEmpty(appId)){
                        //api call
                        final boolean fetched = AnalyticsManager.getInstance().api.integrateApp(controller.getUserSession().getIntegrationUrl(), SessionConfig.getEncodedCredentials(), controller.getUserSession().getToken());
                        // The result is shown 4000 ms after integrateApp returns, not as soon as
                        // it does; this delay adds to the time the call itself takes.
                        new Handler(Looper.getMainLooper())
                                .postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (fetched) {
                                            if (spinner != null)
                                                spinner.setVisibility(View.GONE);
                                            if (statusText != null)
                                                statusText.setText("App successfully integrated");
                                            // The success message stays up 3000 ms before the
                                            // dialog closes and config is handled, so a success
                                            // reaches handleLinkedPromotions about 7 s after the
                                            // call returns.
                                            new Handler(Looper.getMainLooper())
                                                    .postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            dialog.dismiss();
                                                            continueWithConfig();
                                                        }
                                                    }, 3000);
                                        } else {
                                            dialog.dismiss();
                                            showErrorDialog();
                                        }

                                    }
                                }
                                , 4000);

                    }
                }
            });
            thread.start();
        } catch (Exception e) {
            Logger.i(e.getMessage());
        }
    }
}

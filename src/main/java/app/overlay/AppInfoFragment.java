/*
 * Builds an info and settings screen entirely in code. onCreate creates a vertical container,
 * fills infoRows with label/value Pairs read from UserData, SessionConfig and ApiClient, adds a
 * ListView, and binds a SettingsAdapter to it. The adapter calls back through the ActionListener
 * methods to sync the app, toggle or send logs, or open UserAttributesFragment. Sync, log toggling
 * and sending logs each finish the host activity. ClickBinder is started, bound, unbound and
 * stopped in step with the fragment lifecycle.
 */
package app.overlay;

import abbi.io.abbisdk.powermode.ui.testcampaigns.WMPromotionsActivity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import androidx.fragment.app.Fragment;

import app.overlay.ClickBinder;

public class AppInfoFragment extends Fragment implements SettingsAdapter.ActionListener{
    public Context context;
    public LinearLayout container;
    public ArrayList infoRows = new ArrayList<>();
    public ListView listView;

    /**
     * Must run after populateInfo, which creates the ListView. If the list view is missing, the
     * adapter is built but never attached.
     */
    public final void setupAdapter() {
        SettingsAdapter settingsAdapter = new SettingsAdapter(context, infoRows, this);
        if (listView != null){
            listView.setAdapter(settingsAdapter);
            listView.setDivider(new ColorDrawable(Color.parseColor(Theme.dividerColor)));
            listView.setDividerHeight(2);
        }

    }

    /**
     * The list view is attached only if createContainer has already built the container.
     */
    public final void addListView() {
        listView = new ListView(context);
        if (container != null) {
            container.addView(listView);
        }
    }

    @Override
    public void syncApp() {
        // Only dispatches the sync event and closes the activity; the actual sync is left to
        // EventBus listeners.
        EventBus.getInstance().dispatchEvent("walkme.sdk.KEY_SYNC_APP", null);
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void toggleSdkLogs() {
        // Saving debug_from_pm as true makes applyAppDefinition turn logging on again on later
        // data loads. It also switches this screen's logs row to the send-logs text.
        LanguageMapStore.getInstance().putWalkMeValue("debug_from_pm", Boolean.toString(true));
        Logger.enable();
        AppContext.applyDebugMode(1739);
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void openUserAttributes() {
        try {
            if (getActivity() == null || getActivity().getSupportFragmentManager() == null) {
                return;
            }

            getActivity().getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.animator.fade_in, android.R.animator.fade_out)
                    .replace(ViewIds.fragmentContainer,
                            new UserAttributesFragment(),
                            "")
                    .addToBackStack(null)
                    .commit();
        } catch (Exception e) {
            Logger.warn(e.getMessage());
        }
    }

    @Override
    public void sendLogs() {
        // Resetting debug_from_pm to false stops logging from being re-enabled on later loads, and
        // returns the logs row to its start-tracking text.
        LanguageMapStore.getInstance().putWalkMeValue("debug_from_pm", Boolean.toString(false));
        EventBus.getInstance().dispatchEvent("walkme.sdk.KEY_SEND_LOGS", null);
        if (getActivity() != null) {
            getActivity().finish();
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The activity replaces the context stored in onAttach. The order createContainer,
            // populateInfo, setupAdapter matters because each step uses what the previous one
            // built. Any exception is logged and can leave a partial screen.
            this.context = getActivity();
            createContainer();
            populateInfo();
            setupAdapter();
            if(getActivity() instanceof WMPromotionsActivity) {
                ((WMPromotionsActivity)getActivity()).setToolbarTitle("App Info");
            }
        }catch (Exception e){
            Logger.warn(e.getMessage());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Falls back to an empty View when onCreate failed before building the container.
        return this.container != null ? this.container : new View(getContext());
    }

    @Override
    public void onPause() {
        ClickBinder.unbind(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        ClickBinder.bind(this);
        super.onResume();
        try {
            if(getActivity() instanceof WMPromotionsActivity) {
                ((WMPromotionsActivity)getActivity()).setToolbarTitle("App Info");
            }
        }catch (Exception e){
            Logger.warn(e.getMessage());
        }
    }

    @Override
    public void onStart() {
        ClickBinder.start(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        ClickBinder.stop(this);
        super.onStop();
    }

    public final void createContainer() {
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setBackgroundColor(Color.WHITE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        container.setLayoutParams(params);
    }

    public final void populateInfo() {
        try {
            UserData userData = UserData.getInstance();
            infoRows.add(new Pair("App name", userData.getAppName()));
            infoRows.add(new Pair("App version", userData.getAppVersion()));
            infoRows.add(new Pair("SDK version", userData.getSdkVersion()));
            // These rows appear only when logs are enabled, debug mode is on, or the environment
            // is not PRODUCTION, so the number of rows varies.
            if (Logger.isEnabled()) {
                infoRows.add(new Pair("Logs Enabled", "True"));
            }
            if (SessionConfig.isDebugMode()) {
                infoRows.add(new Pair("App Type Hybrid", "True"));
            }
            if (!ApiClient.getEnvironment().equals("PRODUCTION")) {
                infoRows.add(new Pair("Environment", ApiClient.getEnvironment()));
            }
            infoRows.add(new Pair("OS version", "Android "+userData.getOsVersion()));
            infoRows.add(new Pair("Device type", userData.getDeviceModel()));
            String network = userData.getNetworkState();
            // The "3G" network state is shown as "Cellular"; any other value is shown unchanged.
            if (network.equals("3G")) {
                network = "Cellular";
            }
            infoRows.add(new Pair("Network", network));
            infoRows.add(new Pair("Timezone", userData.getTimezone()));
            if (!TextUtils.isEmpty(userData.getInstallationId())) {
                infoRows.add(new Pair("App User ID", userData.getInstallationId()));
            }
            infoRows.add(new Pair("Tourly ID", userData.getUid()));
            infoRows.add(new Pair("Session ID", userData.getSessionIdValue()));
            infoRows.add(new Pair("Locale", userData.getLocale()));
            infoRows.add(new Pair("Content Language", userData.getLanguage()));
            infoRows.add(new Pair("App key", SessionConfig.getAppId()));
            infoRows.add(new Pair("Number of sessions", userData.getSessionCount()));
            infoRows.add(new Pair("User Attributes", ""));
            infoRows.add(new Pair<>("separator", ""));
            // The logs row text depends on debug_from_pm: a saved true offers to send logs, and
            // anything else offers to start tracking them.
            String debug_from_pm = LanguageMapStore.getInstance().getWalkMeValue("debug_from_pm");
            if(debug_from_pm !=null && Boolean.parseBoolean(debug_from_pm)){
                infoRows.add(new Pair("Tourly Logs", "Send tracked logs to Tourly Support"));
            }else{
                infoRows.add(new Pair("Tourly Logs", "Start Tracking SDK Logs"));
            }
            infoRows.add(new Pair("Sync app", "Sync app version assets"));
            addListView();
        } catch (Exception e) {
            Logger.warn(e.getLocalizedMessage());
        }
    }
}

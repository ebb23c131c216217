/*
 * Runs the Power Mode sign-in as a presenter. Attaching opens the credentials dialog. Submitting
 * it stores the username, shows a loader and posts the login body. handleLoginResult then sends a
 * response whose "mfa" text contains "MFA" to the MFA step, and any other response to
 * handleLoginResponse. buildLoginParams saves the credentials key as the session's request key,
 * and buildMfaParams reads it back, so the credentials request must come first. Each error
 * dialog's OK button reopens the dialog that failed. Cancel in the credentials or MFA dialog goes
 * to a PromoController.
 */
package app.overlay;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.nio.charset.Charset;

import org.json.JSONObject;

import app.overlay.ClickBinder;

/**
 * Power Mode login flow: a credentials dialog, an optional MFA step, then either the
 * IntegrationDialog or linked promotions. Both requests go to the same auth URL; the MFA one
 * carries the code and the request key of the credentials request.
 */
public class PowerModeLogin extends PowerModeDialogPresenter {

    public PowerModeLogin(SessionManager sessionManager) {
        super(sessionManager);
    }

    /**
     * Does nothing without a controller, because the request key comes from it. The body from
     * buildMfaParams is passed on even when it is null.
     */
    public final void submitMfaCode(int code){
        if(controller == null){
            return;
        }
        // A new repository is made for each request; the third argument is null here, as in
        // submitLogin.
        CampaignRepository campaignRepository = new CampaignRepository();

        JSONObject mfaParams = buildMfaParams(code);

        campaignRepository.loginPowerMode(mfaParams, new CampaignRepository.CaptureCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                handleLoginResponse(response);
            }

            @Override
            public void onError(Error reason) {
                // The loader is removed before the error dialog so the two don't overlap.
                removeLoaderFragment();

                String message = reason != null ? reason.getMessage() : "";
                Logger.e("content promotion of id returned empty.");
                showMfaError(message + "");
            }

        }, null);
    }


    /**
     * Returns without showing anything when there is no current activity. An empty message falls
     * back to "Please try again". OK reopens the MFA dialog so the user can retry. The builder is
     * made on the calling thread, but the dialog is shown through the main looper.
     */
    public final void showMfaError(String message) {
        AppInspector appInspector = AppInspector.getInstance();
        if (appInspector.getCurrentActivity() == null) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(appInspector.getCurrentActivity(),
                Theme.DIALOG_THEME);

        builder.setTitle("Failed to Login");
        builder.setMessage(!message.isEmpty() ? message : "Please try again");

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                showMfaDialog();
            }
        });

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                showDialog(builder);
            }
        });
    }

    /**
     * Starts from the current user data and adds the code and the request key that
     * buildLoginParams stored on the session. Returns null when there is no user data or a put
     * fails.
     */
    public final JSONObject buildMfaParams(int mfaCode){

        JSONObject userDataJson = UserData.getInstance().toJson();

        if(userDataJson == null){
            return null;
        }

        try {
            // The code travels as an int, so a typed code such as 012345 is sent as 12345.
            userDataJson.put("code" , mfaCode);
            userDataJson.put("x-abbi-key" , controller.getUserSession().getRequestKey());
            return userDataJson;
        }catch (Exception e){
            Logger.e("parsing error. message: %s", e.getMessage());
            return null;
        }
    }

    /**
     * Stamps login_time in milliseconds, then branches on user.sdk.is_integrated. Only an explicit
     * false opens the IntegrationDialog with integration_url and the whole response. A missing sdk
     * object or flag goes to linked promotions. A null response does nothing.
     */
    public final void handleLoginResponse(JSONObject loginData) {
        if(loginData != null) {
            try {
                loginData.put("login_time", System.currentTimeMillis());

                JSONObject user = loginData.optJSONObject("user");
                JSONObject sdkProps = user.optJSONObject("sdk");

                // optBoolean defaults to true, so a response without the flag is treated as
                // integrated.
                if (sdkProps != null && sdkProps.optBoolean("is_integrated", true) == false) {
                    String redirectUrl = sdkProps.optString("integration_url");
                    IntegrationDialog integrationDialog = new IntegrationDialog(controller, redirectUrl, loginData);
                    navigateTo(integrationDialog);
                }else{
                    handleLinkedPromotions(loginData);
                }

            } catch (Exception ex) {
                // Any failure here, such as a response with no "user" object making user null,
                // still falls through to linked promotions.
                handleLinkedPromotions(loginData);
                Logger.i(ex.getMessage());
            }
        }
    }

    /**
     * For example, "mfa":"MFA" or any text containing it goes to applyLinkedPromotion, which
     * stores the payload and opens the MFA dialog; any other value, or no key, goes to
     * handleLoginResponse.
     */
    public final void handleLoginResult(JSONObject loginData){
        if(loginData != null) {
            try {
                String firstLoginStage = loginData.optString("mfa");
                if (firstLoginStage != null && firstLoginStage.contains("MFA")) {
                    applyLinkedPromotion(loginData);
                } else {
                    handleLoginResponse(loginData);
                }
            } catch (Exception e) {
                Logger.i("===ERR handleLoginSuccessful " + e.getLocalizedMessage());
            }
        }
    }

    /**
     * Decodes "b64" with Base64.DEFAULT. Stores the UTF-8 text as the session's
     * MFA payload, then shows the MFA dialog on the main thread. If decoding fails, the error is
     * only logged and no dialog appears.
     */
    public final void applyLinkedPromotion(JSONObject loginData){
        try{
            byte[] decodedData = android.util.Base64.decode(loginData.optString("b64").getBytes(Charset.defaultCharset()), android.util.Base64.DEFAULT);
            String mfaPayload = new String(decodedData, "UTF-8");
            controller.getUserSession().setMfaPayload(mfaPayload);

            // Posted to the main looper so the dialog is built on the UI thread, whichever thread
            // delivers the response.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showMfaDialog();
                }
            });
        } catch (Exception exception) {
            Logger.e("===ERR handleLinkedPromotions add linked promotion " + exception.getLocalizedMessage(), PromoManager.class.getName(), Log.ERROR);
        }
    }

    @Override
    public void attachToBus() {
        super.attachToBus();

        // The credentials prompt opens as soon as this presenter attaches.
        promptLogin();
    }

    @Override
    public void release() {
        super.release();
    }

    public final void promptLogin(){
        showCredentialsDialog(new DialogUtils.Callback() {
            @Override
            public void onCancel() {
                try {
                    // Cancelling the credentials dialog leaves this flow for a PromoController.
                    navigateTo(new PromoController(controller));
                } catch (Exception e) {
                    Logger.i("failed to cancelLogin " + e.getMessage());
                }
            }

            @Override
            public void onSubmit(String username, String password) {
                try {
                    dismissAllActiveCampaigns();
                    submitLogin(username, password, new CampaignRepository.CaptureCallback() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            Logger.e("login onLoginSuccessfulResponse");

                            // The loader added by submitLogin stays up here; within this class it
                            // is removed only on error paths and on MFA Cancel.
                            handleLoginResult(response);
                        }

                        @Override
                        public void onError(final Error error) {
                            // Removing the loader and showing the error dialog both touch views,
                            // so they are posted to the main looper.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    Logger.e("login onLoginErrorResponse");
                                    removeLoaderFragment();

                                    showLoginError((error != null ? error.getMessage() : "") + "");
                                }
                            });
                        }
                    });
                } catch (Exception e) {
                    Logger.i("failed to handle with doLogin " + e.getMessage());
                }
            }
        });
    }

    /**
     * Builds a vertical layout with 24 dp side padding that holds the instruction text and a
     * numeric field. LOGIN submits the typed number and Cancel abandons the login.
     */
    public final void showMfaDialog(){
        AppInspector appInspector = AppInspector.getInstance();
        final Activity activity = appInspector.getCurrentActivity();
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity, Theme.DIALOG_THEME);

        alertDialogBuilder.setTitle("Multi Factor Authentication");

        final EditText input = new EditText(activity);

        int dialogPadding = ViewUtils.dpToPxInt(24);
        LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setPadding(dialogPadding, 0, dialogPadding, ViewUtils.dpToPxInt(8));
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        TextView textMessage = new TextView(activity);
        textMessage.setTextSize(15);
        textMessage.setLineSpacing(1,1);
        textMessage.setText("Enter the 6-digit MFA code from your Google Authenticator");
        LinearLayout messageLinearLayout = new LinearLayout(activity);
        messageLinearLayout.setPadding(4,20,0,20);
        messageLinearLayout.addView(textMessage);
        linearLayout.addView(messageLinearLayout);

        // TYPE_CLASS_NUMBER limits the keyboard to digits, which is what Integer.parseInt below
        // expects.
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        linearLayout.addView(input);
        ViewUtils.setCursorColor(input, Color.GRAY);
        // mutate() gives this field its own drawable, so the blue tint doesn't spread to other
        // EditTexts that share the same background state.
        Drawable editDialogDrawable= input.getBackground().mutate();
        editDialogDrawable.setColorFilter(Color.parseColor(Theme.COLOR_PRIMARY_BLUE), PorterDuff.Mode.SRC_ATOP);

        alertDialogBuilder.setView(linearLayout);

        alertDialogBuilder.setPositiveButton("LOGIN", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // An empty field skips the request, but a builder-made button still closes the
                // dialog after this handler returns.
                if(!input.getText().toString().isEmpty()){
                    submitMfaCode(Integer.parseInt(input.getText().toString()));
                    dialog.dismiss();
                }
            }
        });

        alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog , int which) {
                // The loader from the credentials request is still showing, so it is removed
                // before leaving for the PromoController.
                removeLoaderFragment();

                dialog.dismiss();
                navigateTo(new PromoController(controller));
            }
        });

        showDialog(alertDialogBuilder);
    }

    /**
     * The title depends on the password version: "2" gives the PowerMode title. The username field
     * is prefilled with the value submitLogin saved last time. The dialog ignores touches outside
     * it.
     */
    public final void showCredentialsDialog(final DialogUtils.Callback callback) {
        AppConfig appConfig = AppInspector.getInstance().getConfigValue();
        String loginTitle = (appConfig != null && appConfig.getPasswordVersion().equals("2")) ? "\nNimbus PowerMode Login" : "\nLogin";

        String username = LanguageMapStore.getInstance().getWalkMeValue("POWER_MODE_USERNAME");

        final EditText usernameEditText = DialogUtils.createInputField(username, "Username",
                InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        final EditText password = DialogUtils.createInputField(null,
                "Password", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        final AlertDialog.Builder alertDialogBuilder = DialogUtils.createLoginDialog(
                usernameEditText,
                password, loginTitle);

       final AlertDialog dialog = alertDialogBuilder.create();

        dialog.setCanceledOnTouchOutside(false);
        // getButton returns the buttons only after show(), so the dialog is shown before it is
        // styled and bound.
        dialog.show();

        configureAlertDialog(dialog);

        // Login
        final Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // It starts disabled even with a prefilled username, because the password field always
        // starts empty.
        button.setTextColor(Color.parseColor(Theme.COLOR_MID_GREY));
        button.setEnabled(false);

        ClickBinder.bind(button, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Dismisses first, then passes the current text of both fields to the caller's
                    // onSubmit.
                    dialog.dismiss();
                    dismissAllActiveCampaigns();

                    if (usernameEditText != null && password != null) {
                        callback.onSubmit(usernameEditText.getText().toString(), password.getText().toString());
                    }
                } catch (Exception e) {
                    Logger.i("failed to handle with positive button " + e.getMessage());
                }

            }
        });

        // The login button is enabled only while both fields are filled in
        final TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (usernameEditText.getText().toString().equals("") || password.getText().toString().equals("")) {
                    button.setEnabled(false);
                    button.setTextColor(Color.parseColor(Theme.COLOR_MID_GREY));
                } else {
                    button.setEnabled(true);
                    button.setTextColor(Color.parseColor(Theme.COLOR_PRIMARY_BLUE));
                }
            }
        };
        usernameEditText.addTextChangedListener(textWatcher);
        password.addTextChangedListener(textWatcher);

        // Cancel
        final TextView cancelButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        // Cancel is always enabled, unlike the login button.
        cancelButton.setTextColor(Color.parseColor(Theme.COLOR_GREY));
        ClickBinder.bind(cancelButton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onCancel runs before the dialog is dismissed.
                callback.onCancel();
                dialog.dismiss();
            }
        });
    }

    /**
     * Works like showMfaError, except OK reopens the credentials prompt instead of the MFA dialog.
     */
    public final void showLoginError(String message) {
        AppInspector appInspector = AppInspector.getInstance();
        if (appInspector.getCurrentActivity() == null) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(appInspector.getCurrentActivity(),
                Theme.DIALOG_THEME);

        builder.setTitle("Failed to Login");
        builder.setMessage(!message.isEmpty() ? message : "Please try again");

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                promptLogin();
            }
        });

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                showDialog(builder);
            }
        });
    }

    public final void submitLogin(String username, String password, CampaignRepository.CaptureCallback catcher) {
        // The username is saved before the request, so the next prompt is prefilled even when this
        // login fails.
        LanguageMapStore.getInstance().putWalkMeValue("POWER_MODE_USERNAME", username);

        CampaignRepository campaignRepository = new CampaignRepository();
        // The loader is added before the request starts; the response paths above decide when it
        // is removed.
        addLoaderFragment();

        JSONObject userDataJson = buildLoginParams(username , password);

        // When buildLoginParams returns null, that null is sent as the body.
        campaignRepository.loginPowerMode(userDataJson , catcher, null);
    }

    /**
     * Adds username, password, password version, system name and the credentials key to the user
     * data. Returns null when there is no user data or a put fails. With no config the version is
     * "1" and the plain password is sent.
     */
    public final JSONObject buildLoginParams(String username , String password){
        UserData userData = UserData.getInstance();
        JSONObject userDataJson = userData.toJson();

        if(userDataJson == null){
            return null;
        }

        try {
            // One key serves two uses: it becomes the session's request key for the later MFA
            // request, and it is sent as "x-abbi-key" in this body.
            String credentialsKey = SessionConfig.getEncodedCredentials();

            AppInspector appInspector = AppInspector.getInstance();
            AppConfig appConfig = appInspector.getConfigValue();

            SessionManager sessionManager = controller;

            // The request key is stored only when a controller and a key both exist; otherwise the
            // MFA step has no key to send.
            if(sessionManager != null && credentialsKey != null){
                sessionManager.getUserSession().setRequestKey(credentialsKey);
            }
            userDataJson.put("username", username);
            // Password version "2" sends the hashed password instead of the plain one
            userDataJson.put("password", (appConfig != null && appConfig.getPasswordVersion().equals("2"))? ViewUtils.sha512Hex(password): password);
            userDataJson.put("password_version", appConfig != null ? appConfig.getPasswordVersion() : "1");
            userDataJson.put("system_name", "Android");
            userDataJson.put("x-abbi-key", credentialsKey);

            return userDataJson;
        }catch (Exception e){
            Logger.e("parsing error. message: %s", e.getMessage());
            return null;
        }
    }
}

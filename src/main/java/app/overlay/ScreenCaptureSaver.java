/*
 * Runs the save step after something is captured in power mode: an element, a screen or a
 * walk-thru. The mode chosen at construction picks the dialog title, the input hint, the shape of
 * the payload and the repository call used to send it. The dialog constructor shows a naming
 * dialog, and its Add button builds the payload and passes it to saveResults. The walk-thru
 * constructor skips the dialog and saves silently at once. saveResults stores the payload, the
 * silent flag, the screenshots and the upload base URL in fields, so the success, error and retry
 * handlers must only run after it. On success, screenshots are uploaded and another presenter is
 * opened. On failure, a dialog offers to retry with the stored state.
 */
package app.overlay;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;

import androidx.appcompat.app.AlertDialog;

import app.model.Promotion;
import app.model.Step;
import app.prefs.AnalyticsManager;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class ScreenCaptureSaver extends PowerModeDialogPresenter implements CampaignRepository.CaptureCallback {

    /**
     * Capture modes that drive every switch below. Value 4 has no constant and appears as a
     * literal in those switches.
     */
    private static final int WALKTHRU_CAPTURE = 1;
    private static final int AUTO_SWT_CAPTURE = 6;
    private static final int SCREEN_CAPTURE = 2;
    private static final int ELEMENT_CAPTURE = 0;
    private static final int ELEMENT_RECAPTURE = 3;
    private static final int SWT_CAPTURE = 5;

    /**
     * Selects the dialog text, the payload fields and the send method used by saveResults.
     */
    public int mode;
    /**
     * The last payload given to saveResults. The retry button sends it again.
     */
    public JSONObject payload;
    /**
     * True for walk-thru edit saves. It suppresses the ready bubble on attach, and on success it
     * takes the edit-discard path instead of returning to power mode.
     */
    public boolean isSilent;
    /**
     * Depending on mode, keys are element ids, step numbers as strings ("1", "2", …) or step keys.
     * Values are cast to byte[] when uploaded.
     */
    public HashMap screenshots = new HashMap<>();
    public Flow walkThru;
    public ApiClient config = new ApiClient();
    /**
     * Root URL for screenshot uploads, built in saveResults from the session's account and app
     * ids.
     */
    public String baseUrl;
    /**
     * Set only by the dialog constructor. After a recapture succeeds, it is used to reopen that
     * element's screen.
     */
    public FlowItem elementInfo;

    /**
     * Stores mode before calling setupEditDialog, because the dialog's listeners and the recapture
     * check read this.mode. The dialog is built and posted for display during construction.
     */
    public ScreenCaptureSaver(SessionManager manager, Object clientCtx, String name, int mode, FlowItem item, HashMap screenshots) {
        super(manager);
        this.mode = mode;
        this.elementInfo = item;
        setupEditDialog(clientCtx, name, mode, item, screenshots);
    }

    /**
     * Saves with no dialog. this.mode is SWT_CAPTURE, so saveResults uses sendCaptureResult. The
     * payload itself is still built as a WALKTHRU_CAPTURE report.
     */
    public ScreenCaptureSaver(SessionManager controller, String wtName, String promotionId, Flow walkThru, HashMap screenshots) {
        super(controller);
        this.walkThru = walkThru;
        mode = SWT_CAPTURE;
        saveWalkThruEdits(walkThru, wtName, promotionId, screenshots);
    }

    /**
     * The value field is the crc32 of the flow's JSON text. Context is omitted from the base
     * payload, and then _id, context and the whole flow as Base64 UTF-8 are added. The save is
     * silent, so success leads to the edit-discard path.
     */
    public final void saveWalkThruEdits(Flow walkThru, String wtName, String promotionId, HashMap screenshots) {
        JSONObject content = walkThru.toJson();
        String hash = HashUtils.crc32(content.toString());
        JSONObject UIJson = buildReportJson(true, wtName, hash, WALKTHRU_CAPTURE, null, null);
        if (UIJson != null) {
            try {
                // A null or empty promotionId gives _id 0. A non-numeric id throws, and the catch
                // below logs it and skips the save.
                UIJson.put("_id", TextUtils.isEmpty(promotionId) ? 0 : Long.parseLong(promotionId));
                UIJson.put("context", walkThru.getContext());
                UIJson.put("content", Base64.encodeToString(content.toString().getBytes("UTF-8"), Base64.NO_WRAP));

                saveResults(UIJson, true, screenshots);
            } catch (Exception e) {
                Logger.i("Save WT edits exception. message: %s", e.getMessage());
            }
        }
    }

    /**
     * Trims the name to 50 characters, so a 60-character name keeps only its first 50. A null or
     * unknown dialog means no buttons and no display. A null input layout means Add sends nothing
     * and the dialog is never shown.
     */
    public final void setupEditDialog(final Object clientCtx, String name, final int mode, final FlowItem item, final HashMap screenshots) {
        final PromotionDialog dialog = createMessage(mode);
        if (name == null) {
            name = "";
        } else if (name.length() > 50) {
            name = name.substring(0, 50);
        }
        final ViewUtils.InputLayout inputLayout = createInputDialog(mode, name);

        // The recapture dialog shows only its confirmation message. Its input field still exists
        // and is not attached, so Add reads the prefilled element name.
        if (dialog != null && inputLayout != null && this.mode != ELEMENT_RECAPTURE) {
            dialog.setCustomView(inputLayout.getLayout());
        }

        if (dialog != null) {
            // Add hashes the context's string form as the payload value, or uses null without a
            // context. With no input layout, UIJson stays null and saveResults returns without
            // sending anything.
            dialog.addButton("Add", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    JSONObject UIJson = null;
                    if (inputLayout != null) {
                        String name = inputLayout.getEditText().getText().toString();
                        String hash = clientCtx != null ? HashUtils.crc32(clientCtx.toString()) : null;
                        UIJson = buildReportJson(false, name, hash, mode, clientCtx, item);
                    }

                    dialog.dismiss2();
                    saveResults(UIJson, false, screenshots);
                }
            });

            // Cancel returns to the element's screen only for a recapture of an element with an
            // id. Every other case goes back to the power-mode screen, and nothing happens at all
            // without a controller.
            dialog.addButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (controller != null) {
                        if (ScreenCaptureSaver.this.mode == ELEMENT_RECAPTURE && item != null && item.getId() != null) {
                            navigateTo(new ElementPresenter(controller, item.getId()));
                        } else {
                            navigateTo(new PowerModePresenter(controller));
                        }
                    }
                }
            });
        }

        if (inputLayout != null) {
            // Keeps the dialog's positive button enabled only while the field holds text.
            inputLayout.getEditText().addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    if (dialog != null) {
                        if (TextUtils.isEmpty(editable)) {
                            dialog.disablePositiveButton();
                        } else {
                            dialog.enablePositiveButton();
                        }
                    }
                }
            });
        }

        if (dialog != null && inputLayout != null) {
            // Display is posted to the main looper so the dialog is created on the UI thread. The
            // positive button starts disabled when the field is empty.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    boolean disableDone = inputLayout.getEditText().getText().toString().isEmpty();
                    dialog.show(disableDone);
                    if (dialog.getDialog() != null) {
                        configureAlertDialog(dialog.getDialog());
                    }
                }
            });
        }
    }

    /**
     * Does nothing unless both the controller and UIJson are non-null. It tags the payload, sets
     * the quiet bubble and stores the state that the callbacks and the retry dialog read. It then
     * sends by mode: modes 0, 1, 2 and 6 create a record, modes 3 and 4 update an existing one,
     * and mode 5 uses sendCaptureResult. Any other mode sends nothing.
     */
    public final void saveResults(JSONObject UIJson, boolean isSilent, HashMap screenshots) {
        if (controller != null && UIJson != null) {
            try {
                UIJson.put("qsrc", "sdk");
            } catch (Exception e) {
                Logger.i(e.getMessage());
            }
            // The quiet bubble stays in place while the request runs. The success, error and retry
            // paths replace it later.
            queuePromotion(BubbleStates.quietState());
            payload = UIJson;
            this.isSilent = isSilent;
            this.screenshots = screenshots;

            baseUrl = config.getAppUrl() + "private/screenshot/account/" + controller.getUserSession().getAccountId() + "/apps/" + controller.getUserSession().getAppId();

            final CampaignRepository repo = new CampaignRepository();
            String endpoint = controller.getUserSession().getCaptureUrl();
            // Returns after the quiet bubble and the fields are set, so no request is made and no
            // callback runs.
            if (endpoint == null) {
                return;
            }
            switch (mode) {
                case WALKTHRU_CAPTURE:
                case SCREEN_CAPTURE:
                case ELEMENT_CAPTURE:
                case AUTO_SWT_CAPTURE:
                    repo.sendPromotionCapture(endpoint, UIJson, this);
                    break;
                case ELEMENT_RECAPTURE:
                case 4:  //segment updater
                    try {
                        // Points the request at one record. For example, "…/segmentations?x=1"
                        // with _id 42 becomes "…/segmentations/42?x=1". The URL is unchanged when
                        // "segmentations?" is absent. Any exception here is ignored and the send
                        // still happens.
                        endpoint = endpoint.replace("segmentations?", "segmentations/" + UIJson.optString("_id") + "?");
                        UIJson.put("force", true);
                    } catch (Exception e) {
                    }

                    repo.sendReCaptureResult(endpoint, UIJson, new CampaignRepository.CaptureCallback() {
                        @Override
                        public void onError(Error error) {
                            try {
                                if (error == null || error.getMessage() == null || Integer.parseInt(error.getMessage()) != 403) {
                                    if (error != null && error.getMessage() != null && error.getMessage().equals("101")) {
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                showSegmentLockedDialog();
                                            }
                                        });
                                    } else {
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                showSaveFailedDialog();
                                            }
                                        });
                                    }
                                }
                            } catch (Exception e) {
                                Logger.i("failed to  handle with onErrorResponse " + e.getMessage());
                            }
                        }

                        @Override
                        public void onSuccess(final JSONObject response) {
                            // Each screenshot is uploaded to /element/<map key>. Mode 4 uses the
                            // shared onSuccess instead.
                            if (mode == ELEMENT_RECAPTURE) {
                                // Each screenshot key is used as an element id in its upload path.
                                // Uploads need a live session, and the idle bubble is set after
                                // the loop either way.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (ScreenCaptureSaver.this.screenshots != null && !ScreenCaptureSaver.this.screenshots.isEmpty()) {
                                            Iterator<String> iterator = ScreenCaptureSaver.this.screenshots.keySet().iterator();
                                            while (iterator.hasNext()) {
                                                final String key = iterator.next();

                                                if (controller != null && controller.getUserSession() != null) {
                                                    repo.uploadImage(baseUrl + "/element/" + key,
                                                            (byte[]) ScreenCaptureSaver.this.screenshots.get(key),
                                                            key,
                                                            controller.getUserSession().getAccountId(),
                                                            controller.getUserSession().getToken());
                                                }
                                            }
                                        }

                                        queuePromotion(BubbleStates.idleState());
                                    }
                                });

                                // Runs one second after the upload task is posted. It only
                                // navigates when elementInfo was given, which happens only through
                                // the dialog constructor.
                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (elementInfo != null) {
                                            navigateTo(new ElementPresenter(controller, elementInfo));
                                        }
                                    }
                                }, 1000);
                            } else {
                                ScreenCaptureSaver.this.onSuccess(response);
                            }
                        }
                    });
                    break;
                case SWT_CAPTURE:
                    // Reached only through the walk-thru constructor, which is the only place that
                    // sets SWT_CAPTURE.
                    repo.sendCaptureResult(endpoint, UIJson, this);
                    break;
            }
        }
    }

    /**
     * Maps each mode to a dialog title and an optional message. An unknown mode returns null, and
     * setupEditDialog then adds no buttons and shows nothing.
     */
    public final PromotionDialog createMessage(int mode) {
        switch (mode) {
            case WALKTHRU_CAPTURE:
            case SWT_CAPTURE:
                return new PromotionDialog("Walk-Thru Recorded");
            case AUTO_SWT_CAPTURE:
                return new PromotionDialog("Smart Walk-Thru Recorded");
            case SCREEN_CAPTURE:
                return new PromotionDialog("Enter your screen name");
            case ELEMENT_CAPTURE:
                return new PromotionDialog("Element Captured", "Edit the element name");
            case ELEMENT_RECAPTURE:
                return new PromotionDialog("Element Recaptured", "Are you sure you want to save the changes to element?");
            case 4:
                return new PromotionDialog("Screen ReCaptured", "Enter your screen name");
        }
        return null;
    }

    /**
     * Needs the current activity. Without one, or for an unknown mode, it returns null. Only the
     * element modes prefill the field with the given name.
     */
    public final ViewUtils.InputLayout createInputDialog(int mode, String name) {
        Activity activity = AppInspector.getInstance().getCurrentActivity();
        if (activity != null) {
            String hint;

            switch (mode) {
                case WALKTHRU_CAPTURE:
                case SWT_CAPTURE:
                case AUTO_SWT_CAPTURE:
                    hint = "Walk-Thru name";
                    return ViewUtils.createInputField(activity, hint, null);
                case SCREEN_CAPTURE:
                case 4:
                    hint = "Screen Name";
                    return ViewUtils.createInputField(activity, hint, null);
                case ELEMENT_CAPTURE:
                case ELEMENT_RECAPTURE:
                    hint = "Element name";
                    return ViewUtils.createInputField(activity, hint, name);
            }
        }

        return null;
    }

    /**
     * Builds the capture result payload.
     */
    public final JSONObject buildReportJson(boolean omitContextMode, String name, String value, int mode, Object clientCtx, FlowItem elementInfo) {
        // Starts from the user-data JSON and adds name, value, category, type and, unless
        // omitContextMode is set, client_ctx. For example, mode 6 gives category "walkthrough",
        // type 3 and convertToSWT true, while mode 5 gives "walkthrough" with type 1. Exceptions
        // are logged, and whatever fields were set by then are returned.
        JSONObject JSONCapturedUI = UserData.getInstance().toJson();
        try {
            String category = "";

            switch (mode) {
                case ELEMENT_CAPTURE:
                case ELEMENT_RECAPTURE:
                    if (elementInfo != null) {
                        if (elementInfo.getData() != null) {
                            JSONCapturedUI.put("is_hybrid", elementInfo.getData().hasWebElemDesc());
                        }

                        if (elementInfo.getId() != null) {
                            // The element id must parse as a long. If it doesn't, the catch skips
                            // all the fields that follow.
                            JSONCapturedUI.put("_id", Long.valueOf(elementInfo.getId()));
                        }
                    }
                    category = "element";
                    break;
                case WALKTHRU_CAPTURE:
                case AUTO_SWT_CAPTURE:
                case SWT_CAPTURE:
                    category = "walkthrough";
                    break;
                case SCREEN_CAPTURE:
                case 4:
                    if (clientCtx != null) {
                        // In the screen modes the context itself is the screen id, parsed as a
                        // long.
                        JSONCapturedUI.put("_id", Long.valueOf(String.valueOf(clientCtx)));
                    }
                    // Replaces the hash passed in with the name of the current analytics view.
                    value = AnalyticsManager.getInstance().getCurrentView();
                    category = "view";
            }
            JSONCapturedUI.put("name", name);
            JSONCapturedUI.put("value", value);
            JSONCapturedUI.put("category", category);

            if (mode == WALKTHRU_CAPTURE || mode == AUTO_SWT_CAPTURE) {
                JSONCapturedUI.put("type", 3);
                boolean isConvertedToSWT = (mode == AUTO_SWT_CAPTURE);
                JSONCapturedUI.put("convertToSWT", isConvertedToSWT);
            } else {
                JSONCapturedUI.put("type", 1);
            }


            // The walk-thru edit save passes true here, so the full flow travels in "content"
            // instead.
            if (clientCtx != null && !omitContextMode) {
                JSONCapturedUI.put("client_ctx", clientCtx);
            }
        } catch (Exception e) {
            Logger.i("ReportCaptureResults() json exception. message: %s", e.getMessage());
        }
        return JSONCapturedUI;
    }

    @Override
    public void attachToBus() {
        super.attachToBus();

        if (!isSilent) {
            queuePromotion(BubbleStates.readyState());
        }
    }

    @Override
    public void release() {
        super.release();
    }

    @Override
    public void onError(Error error) {
        if (error == null || error.getMessage() == null || Integer.parseInt(error.getMessage()) != 403) {

            if (error != null && error.getMessage() != null && error.getMessage().equals("101")) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        showSegmentLockedDialog();
                    }
                });
            } else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        showSaveFailedDialog();
                    }
                });
            }
        }
    }

    @Override
    public void onSuccess(final JSONObject response) {
        if (response == null) {
            return;
        }
        final CampaignRepository repo = new CampaignRepository();

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (isPowerModeActive()) {
                    if (!isSilent) {
                        queuePromotion(BubbleStates.idleState());
                    } else {
                        queuePromotion(BubbleStates.pendingState());
                    }
                }
            }
        });

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!isSilent) {
                        if (screenshots != null && !screenshots.isEmpty()) {
                            if (mode == AUTO_SWT_CAPTURE) {
                                // Steps are matched to screenshots by order. For example, the
                                // third step uses the bytes under key "3", and a missing key
                                // passes null bytes.
                                Promotion promotion = CampaignRepository.parsePromotion((JSONObject) response.optJSONArray("data").get(0));

                                int step_num = 1;

                                if (null != promotion && promotion.isSwt()) {
                                    Iterator<Step> steps = ((Flow) promotion).getSteps().iterator();
                                    while (steps.hasNext()) {
                                        Step step = steps.next();

                                        repo.uploadImage(baseUrl + "/promotion/" + promotion.getPromotionId() + "/step/" + step.getStepUuid().toString(),
                                                (byte[]) screenshots.get(Integer.toString(step_num)),
                                                step.getStepUuid().toString(),
                                                controller.getUserSession().getAccountId(),
                                                controller.getUserSession().getToken());
                                        step_num++;
                                    }

                                }
                            } else if (mode == ELEMENT_CAPTURE) {
                                // The new element's id comes from the first entry of "data".
                                // optLong gives 0 when _id is absent. The upload uses the
                                // screenshot under key "1".
                                JSONObject respons = (JSONObject) response.optJSONArray("data").get(0);
                                String id = Long.toString(respons.optLong("_id"));
                                if (screenshots != null && !screenshots.isEmpty()) {
                                    repo.uploadImage(baseUrl + "/element/" + id,
                                            (byte[]) screenshots.get("1"),
                                            id,
                                            controller.getUserSession().getAccountId(),
                                            controller.getUserSession().getToken());
                                }

                            }
                        }

                        navigateTo(new PowerModePresenter(controller));
                    } else {
                        if (response != null) {
                            // Only a Flow result triggers uploads, the cache update and
                            // navigation. Any other promotion type leaves the screen as it is.
                            Promotion promotion = CampaignRepository.parsePromotion((JSONObject) response.optJSONArray("data").get(0));
                            if (promotion instanceof Flow) {
                                if (screenshots != null && !screenshots.isEmpty()) {
                                    Iterator<String> iterator = screenshots.keySet().iterator();
                                    while (iterator.hasNext()) {
                                        final String key = iterator.next();

                                        repo.uploadImage(baseUrl + "/promotion/" + promotion.getPromotionId() + "/step/" + key,
                                                (byte[]) screenshots.get(key),
                                                key,
                                                controller.getUserSession().getAccountId(),
                                                controller.getUserSession().getToken());
                                    }
                                }

                                // Updates the shared campaign copy and walkThru before navigating,
                                // so the discard screen opens on the server's version of the flow.
                                CampaignRepository2.getInstance().updateCampaign(promotion);
                                walkThru = (Flow) promotion;
                                navigateTo(new DiscardEditsAction(controller, walkThru, walkThru.getCurrentStepIndex()));
                            }
                        } else if (walkThru != null) {
                            walkThru.clearStepEdits();
                            navigateTo(new DiscardEditsAction(controller, walkThru, walkThru.getCurrentStepIndex()));
                        }
                    }
                } catch (Exception e) {
                    // A missing "data" array or a failed cast ends up here and is only logged, so
                    // no navigation happens.
                    Logger.i(e.getMessage());
                }
            }
        }, (long) 1000);

    }

    /**
     * Sets the ready bubble first, and returns without a dialog when there is no current activity.
     * Retry sends the stored payload, silent flag and screenshots through saveResults again. For
     * modes 3 and 4 it rebuilds the endpoint from a fresh capture URL.
     */
    public final void showSaveFailedDialog() {
        queuePromotion(BubbleStates.readyState());
        if (AppInspector.getInstance().getCurrentActivity() == null) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(AppInspector.getInstance().getCurrentActivity(), Theme.DIALOG_THEME);
        builder.setTitle("Failed to save changes");
        builder.setMessage("Check your internet connection and try again");
        builder.setPositiveButton("retry", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                saveResults(payload, isSilent, screenshots);
            }
        });

        builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                try {
                    navigateTo(new PowerModePresenter(controller));
                    dialogInterface.dismiss();
                } catch (Exception e) {
                    Logger.i(e.getMessage());
                }

            }
        });
        showDialog(builder);
    }

    /**
     * Shown for error "101". Its only button returns to the power-mode screen, and it offers no
     * retry.
     */
    public final void showSegmentLockedDialog() {
        queuePromotion(BubbleStates.readyState());

        AlertDialog.Builder builder = new AlertDialog.Builder(AppInspector.getInstance().getCurrentActivity(), Theme.DIALOG_THEME);
        builder.setTitle("Failed to save changes");
        builder.setMessage("Your account settings don't allow making changes to an element used in an active Segment. \n\nRemove the element from all active segments to edit it.");

        builder.setNegativeButton("ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                try {
                    navigateTo(new PowerModePresenter(controller));
                    dialogInterface.dismiss();
                } catch (Exception e) {
                    Logger.i(e.getMessage());
                }

            }
        });
        showDialog(builder);
    }
}

/*
 * Builds, once at class initialization, the full URLs of the image assets the overlay draws. Each
 * URL joins one of two base URLs with a file name, and most also add an "android/" folder plus the
 * screen density bucket from ViewUtils. Every value is a public static string that callers read
 * directly. Nothing recomputes them, so a later change to what the base URLs or the density bucket
 * return, or a reassignment of a base field, leaves the derived paths as first built. Static field
 * initializers and the trailing static block run in textual order, which is why both base fields
 * come first.
 */
package app.overlay;

public abstract class CampaignKeys {

    /**
     * Base for the rate icons, the close icon and most step, preview, power-mode and
     * connected-item icons below; taken from ApiClient when the class first loads. The joins add
     * no separator, so this URL needs its own trailing slash for the file names to form a path.
     */
    public static String primaryBaseUrl = ApiClient.getAssetsUrl();

    /**
     * Base for the logo, capture, toolbar and item icons in the first half of the class. Like the
     * primary base, it is read once, before any path below uses it.
     */
    public static String secondaryBaseUrl = ApiClient.getSdkUrl();

    /**
     * Flat assets sit directly under the base with no density folder, so one file serves every
     * screen density.
     */
    public static String logoPath = secondaryBaseUrl + "walkme_logo.png";

    public static String captureElementPath = secondaryBaseUrl + "capture_element.png";

    public static String previewIconPath = secondaryBaseUrl + "preview_icon.png";

    public static String simulateIconPath = secondaryBaseUrl + "simulate_icon.png";

    public static String checkmarkPath = secondaryBaseUrl + "checkmark.png";

    public static String airplaneBluePath = secondaryBaseUrl + "airplane-blue.png";

    public static String airplaneWhitePath = secondaryBaseUrl + "airplane-white.png";

    public static String arrowBackPath = secondaryBaseUrl + "arrow-back.png";

    public static String searchIconPath = secondaryBaseUrl + "search-icon.png";

    /**
     * Density-specific assets follow the layout base + "android/" + bucket + "/" + file, and the
     * bucket is read from ViewUtils again for each field. With a bucket named B, closeIconPath
     * below becomes secondaryBaseUrl + "android/B/close.png".
     */
    public static String logoTitlePath = secondaryBaseUrl + "android/" + ViewUtils.getDensityBucket() + "/walkme_logo_title.png";

    public static String closeIconPath = secondaryBaseUrl + "android/" + ViewUtils.getDensityBucket() + "/close.png";
    
    public static String editIconPath = secondaryBaseUrl + "android/" + ViewUtils.getDensityBucket() + "/edit.png";

    public static String infoIconPath = secondaryBaseUrl + "android/" + ViewUtils.getDensityBucket() + "/info.png";

    public static String capturePlusPath = secondaryBaseUrl + "android/" + ViewUtils.getDensityBucket() + "/capture_plus.png";

    public static String elementStatePath = secondaryBaseUrl + "android/" + ViewUtils.getDensityBucket() + "/element_state.png";

    public static String visibleIconPath = secondaryBaseUrl + "android/" + ViewUtils.getDensityBucket() + "/visible.png";

    public static String invisibleIconPath = secondaryBaseUrl + "android/" + ViewUtils.getDensityBucket() + "/invisible.png";

    public static String captureRegionMarkerPath = secondaryBaseUrl + "android/" + ViewUtils.getDensityBucket() + "/capture_region_marker.png";

    public static String captureRegionExpandPath = secondaryBaseUrl + "android/" + ViewUtils.getDensityBucket() + "/capture_region_expand.png";

    public static String captureRegionNarrowPath = secondaryBaseUrl + "android/" + ViewUtils.getDensityBucket() + "/capture_region_narrow.png";

    public static String cancelWhitePath = secondaryBaseUrl + "android/" + ViewUtils.getDensityBucket() + "/cancel_white.png";

    public static String preciseIconActivePath = secondaryBaseUrl + "android/" + ViewUtils.getDensityBucket() + "/precise_icon_active.png";

    public static String preciseIconInactivePath = secondaryBaseUrl + "android/" + ViewUtils.getDensityBucket() + "/precise_icon_inactive.png";

    public static String captureRegionCancelPath = secondaryBaseUrl + "android/" + ViewUtils.getDensityBucket() + "/capture_region_cancel.png";

    public static String captureRegionConfirmPath = secondaryBaseUrl + "android/" + ViewUtils.getDensityBucket() + "/capture_region_confirm.png";

    public static String stopCapturePath = secondaryBaseUrl + "android/" + ViewUtils.getDensityBucket() + "/stop_capture.png";

    public static String dockUpPath = secondaryBaseUrl + "android/" + ViewUtils.getDensityBucket() + "/dock_up.png";

    public static String dockDownPath = secondaryBaseUrl + "android/" + ViewUtils.getDensityBucket() + "/dock_down.png";
    
    /**
     * These item icons share the secondary base, while the connected variants further down use the
     * primary base, so the two sets can resolve against different bases.
     */
    public static String launcherPath = secondaryBaseUrl + "android/" + ViewUtils.getDensityBucket() + "/launcher.png";
    public static String shoutoutPath = secondaryBaseUrl + "android/" + ViewUtils.getDensityBucket() + "/shoutout.png";
    public static String surveyPath = secondaryBaseUrl + "android/" + ViewUtils.getDensityBucket() + "/survey.png";
    public static String walkthruPath = secondaryBaseUrl + "android/" + ViewUtils.getDensityBucket() + "/walkthru.png";
    public static String smartWalkthruPath = secondaryBaseUrl + "android/" + ViewUtils.getDensityBucket() + "/smart_walkthru.png";
    
    public static String filterListPath = secondaryBaseUrl + "android/" + ViewUtils.getDensityBucket() + "/ic_filter_list.png";
    public static String filterListActivePath = secondaryBaseUrl + "android/" + ViewUtils.getDensityBucket() + "/ic_filter_list_active.png";

    /**
     * A format template rather than a finished URL, so the %d must be filled before use. For
     * example, with bucket B, String.format(ratePath, 3) gives primaryBaseUrl +
     * "android/B/rate_3.png"; using the raw string as a URL keeps the literal "%d".
     */
    public static String ratePath = primaryBaseUrl + "android/" + ViewUtils.getDensityBucket() + "/rate_%d.png";

    /**
     * Same template shape as ratePath for the filled variant; String.format(rateFillPath, 5) ends
     * in "/rate_fill_5.png".
     */
    public static String rateFillPath = primaryBaseUrl + "android/" + ViewUtils.getDensityBucket() + "/rate_fill_%d.png";

    /**
     * The only flat asset on the primary base; it has no density folder, unlike the rest of the
     * primary-base group.
     */
    public static String xClosePath = primaryBaseUrl + "Xclose.png";

    /**
     * Step icons, one file per step kind, all under the primary base's density folder.
     */
    public static String splitOutlinedPath = primaryBaseUrl + "android/" + ViewUtils.getDensityBucket() + "/split_outlined.png";
    public static String wtAutoStepPath = primaryBaseUrl + "android/" + ViewUtils.getDensityBucket() + "/wt_auto_step.png";
    public static String wtCapturePendingStepPath = primaryBaseUrl + "android/" + ViewUtils.getDensityBucket() + "/wt_capture_pending_step.png";
    public static String wtPendingStepPath = primaryBaseUrl + "android/" + ViewUtils.getDensityBucket() + "/wt_pending_step.png";
    public static String wtPopupStepPath = primaryBaseUrl + "android/" + ViewUtils.getDensityBucket() + "/wt_popup_step.png";
    public static String wtRecaptureStepPath = primaryBaseUrl + "android/" + ViewUtils.getDensityBucket() + "/wt_recapture_step.png";
    public static String wtStepPath = primaryBaseUrl + "android/" + ViewUtils.getDensityBucket() + "/wt_step.png";
    public static String wtWaitforStepPath = primaryBaseUrl + "android/" + ViewUtils.getDensityBucket() + "/wt_waitfor_step.png";
    public static String wtWdataStepPath = primaryBaseUrl + "android/" + ViewUtils.getDensityBucket() + "/wt_wdata_step.png";

    public static String gotoStepPath = primaryBaseUrl + "android/" + ViewUtils.getDensityBucket() + "/goto_step.png";
    public static String wtActionStepPath = primaryBaseUrl + "android/" + ViewUtils.getDensityBucket() + "/wt_action_step.png";

    /**
     * Toolbar icons, each a fixed file name under the same primary density folder; a new one
     * follows the same base + "android/" + bucket pattern.
     */
    public static String exitPreviewPath = primaryBaseUrl + "android/" + ViewUtils.getDensityBucket() + "/exit_preview.png";
    public static String refreshPreviewPath = primaryBaseUrl + "android/" + ViewUtils.getDensityBucket() + "/refresh_preview.png";
    public static String languagePath = primaryBaseUrl + "android/" + ViewUtils.getDensityBucket() + "/language.png";
    public static String previewAnotherPath = primaryBaseUrl + "android/" + ViewUtils.getDensityBucket() + "/preview_another.png";
    public static String pwmMorePath = primaryBaseUrl + "android/" + ViewUtils.getDensityBucket() + "/pwm_more.png";
    public static String discardEditsPath = primaryBaseUrl + "android/" + ViewUtils.getDensityBucket() + "/discard_edits.png";
    public static String saveEditsPath = primaryBaseUrl + "android/" + ViewUtils.getDensityBucket() + "/save_edits.png";
    public static String editWtPath = primaryBaseUrl + "android/" + ViewUtils.getDensityBucket() + "/edit_wt.png";
    public static String previewWtPath = primaryBaseUrl + "android/" + ViewUtils.getDensityBucket() + "/preview_wt.png";
    public static String appInfoPath = primaryBaseUrl + "android/" + ViewUtils.getDensityBucket() + "/app_info.png";
    public static String exitPowermodePath = primaryBaseUrl + "android/" + ViewUtils.getDensityBucket() + "/exit_powermode.png";
    public static String capturePath = primaryBaseUrl + "android/" + ViewUtils.getDensityBucket() + "/capture.png";
    public static String capturedItemsPath = primaryBaseUrl + "android/" + ViewUtils.getDensityBucket() + "/captured_items.png";
    public static String previewPath = primaryBaseUrl + "android/" + ViewUtils.getDensityBucket() + "/preview.png";
    public static String simulatePath = primaryBaseUrl + "android/" + ViewUtils.getDensityBucket() + "/simulate.png";

    /**
     * Connected-item icons and, below, their background images; both sets use the primary base,
     * while the unconnected item icons above use the secondary base.
     */
    public static String connectedLauncherPath = primaryBaseUrl + "android/" + ViewUtils.getDensityBucket() + "/connected_launcher.png";
    public static String connectedShoutoutPath = primaryBaseUrl + "android/" + ViewUtils.getDensityBucket() + "/connected_shoutout.png";
    public static String connectedSurveyPath = primaryBaseUrl + "android/" + ViewUtils.getDensityBucket() + "/connected_survey.png";
    public static String connectedSwtPath = primaryBaseUrl + "android/" + ViewUtils.getDensityBucket() + "/connected_swt.png";
    public static String connectedWtPath = primaryBaseUrl + "android/" + ViewUtils.getDensityBucket() + "/connected_wt.png";

    public static String connectedShoutoutBgPath = primaryBaseUrl + "android/" + ViewUtils.getDensityBucket() + "/connected_shoutout_bg.png";
    public static String connectedWtBgPath = primaryBaseUrl + "android/" + ViewUtils.getDensityBucket() + "/connected_wt_bg.png";
    public static String connectedSwtBgPath = primaryBaseUrl + "android/" + ViewUtils.getDensityBucket() + "/connected_swt_bg.png";
    public static String connectedSurveyBgPath = primaryBaseUrl + "android/" + ViewUtils.getDensityBucket() + "/connected_survey_bg.png";
    public static String connectedLauncherBgPath = primaryBaseUrl + "android/" + ViewUtils.getDensityBucket() + "/connected_launcher_bg.png";


    /**
     * Declared without initializers and filled by the static block below. That block runs after
     * every field initializer above, so these stay null until class initialization reaches it.
     */
    public static String navigatePath;
    public static String navigatingPwmPath;
    public static String capturingPwmPath;

    static {
        ViewUtils.getDensityBucket();
        // Same layout as the field initializers: primary base, then the density folder, then the
        // file name.
        navigatePath = primaryBaseUrl + "android/" + ViewUtils.getDensityBucket() + "/navigate.png";
        navigatingPwmPath = primaryBaseUrl + "android/" + ViewUtils.getDensityBucket() + "/navigating_pwm.png";
        capturingPwmPath = primaryBaseUrl + "android/" + ViewUtils.getDensityBucket() + "/capturing_pwm.png";
    }
}

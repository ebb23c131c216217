/*
 * Turns the URL string of a clicked call-to-action into an action: opening app settings, starting
 * a linked or pending campaign, moving slides through EventBus, stepping a flow through the
 * listener, hiding the keyboard, running a custom link or opening an external URL. handleClick
 * first records the click, then tests prefixes in a fixed order, and calls listener.onHandled only
 * for branches that do not return early. All tests are case-sensitive startsWith checks, so their
 * order decides overlapping prefixes.
 */
package app.overlay;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONObject;

import app.model.Promotion;
import app.model.PromotionSettings;

public abstract class ClickActionHandler {

    /**
     * Callbacks through which the caller handles step navigation, linked promotions and completed
     * clicks.
     */
    public interface ClickActionListener {
        void onPrevStep(long timeTriggered, String ctaType);
        void onHandled(String ctaType);
        void onStep(long timeTriggered, String ctaType);
        void onPromotion(String url);
    }

    /**
     * promotion must be non-null; when no flow has started it is read before the try block, so a
     * null throws to the caller. A null ctaType fails inside the try block and is only logged.
     */
    public static void handleClick(final long timeTriggered, final String ctaType, final Promotion promotion, final ClickActionListener listener) {

        if (!FlowManager.getInstance().isStarted()) {
            CtaManager.getInstance().addTriggered(promotion.getPromotionId(), ctaType);
        }

        String url = ctaType;
        try {
            // The pending promo is cleared and the ctaType and time are stored under the promotion
            // id before branching, so even branches that return early have been recorded.
            PromoManager.getInstance().setPendingPromo(null);
            final String promotionId = promotion.getPromotionId();
            PromoManager.getInstance().setPromoString(promotionId, ctaType);
            PromoManager.getInstance().setPromoLong(promotionId, timeTriggered);

            if (isSettings(url)) {
                Intent intent = new Intent();
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.addCategory("android.intent.category.DEFAULT");
                Context context = AppContext.getApplication();
                if (context != null) {
                    intent.setData(Uri.parse("package:" + context.getPackageName()));
                }
                Activity activity = AppInspector.getInstance().getCurrentActivity();
                if (activity != null) {
                    activity.startActivityForResult(intent, 0);
                }
            } else if (isPromotion(url)) {

                PromotionSettings.TriggerSource source = PromotionSettings.TriggerSource.LINKED_PROMOTION;
                // Launcher promotions report LAUNCHER as the trigger source; all others report
                // LINKED_PROMOTION.
                if (promotion.isLauncher()) {
                    source = PromotionSettings.TriggerSource.LAUNCHER;
                }

                // The listener hears of the link before the new campaign is queued; the return
                // skips onHandled.
                listener.onPromotion(url);
                handleLinkedPromotion(url, source, promotionId, promotion.getType() != null ? promotion.getType().getDisplayName() : "");
                return;
            } else if (isNextSlide(url)) {
                Bundle bundle = new Bundle();
                bundle.putString("Slide", "Next");
                // Next and previous slide send the same event and differ only by the "Slide"
                // extra.
                EventBus.getInstance().dispatchEvent("walkme.sdk.NAVIGATE_BUTTON_PRESSED", bundle);
                return;
            } else if (isPreviousSlide(url)) {
                Bundle bundle = new Bundle();
                bundle.putString("Slide", "Previous");
                EventBus.getInstance().dispatchEvent("walkme.sdk.NAVIGATE_BUTTON_PRESSED", bundle);
                return;
            } else if(isSafeStart(url)) {
                // Unlike the linked case, this branch falls through to onHandled.
                handlePendingPromotion(url, PromotionSettings.TriggerSource.SAFE_START, promotionId, promotion.getType() != null ? promotion.getType().getDisplayName() : "");
            } else if (isWalkmeStepPrev(url)) {
                listener.onPrevStep(timeTriggered, url);
                return;
            } else if (isWalkmeStep(url)) {
                listener.onStep(timeTriggered, url);
                return;
            } else if (isSubmit(url)|| isCancel(url) || url.startsWith("abbi://never") || url.startsWith("abbi://maybe") || url.startsWith("abbi://ok")) {
                // do nothing: the status is recorded above and the listener ends the campaign
            } else if (isClose(url)) {
                SoftKeyboardMonitor.hideActiveKeyboard();
            } else if (isNone(url)) {
                return;
            } else if (isCustom(url)) {
                handleCustom(url);
            } else {
                // The lower-cased parse only serves as a null check; openUrl receives the original
                // string.
                Uri uri = Uri.parse(url.toLowerCase());
                if (uri == null) {
                    return;
                }
                openUrl(url, null);
            }

            listener.onHandled(url);

        } catch (Exception e) {
            Logger.error("Could not process clk. error: %s", e.getMessage());
        }
    }

    /**
     * Ignores empty values and opens the link with ACTION_VIEW in a new task, limited to
     * targetPackage when it is non-empty. If no activity can handle it, only market links are
     * retried as web store addresses: "details" links keep the apps path and "search" links drop
     * it. Any other link is just logged.
     */
    public static void openUrl(String value, String targetPackage) {
        if (TextUtils.isEmpty(value)) return;

        try {
            Uri uri = Uri.parse(value);
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(uri);

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (targetPackage != null && !targetPackage.isEmpty()) {
                intent.setPackage(targetPackage);
            }

            Context context = AppContext.getApplication();
            if (context != null) {
                context.startActivity(intent);
            }

        } catch (ActivityNotFoundException e) {
            Logger.debug("ActivityNotFoundException. message: %s. stacktrace: %s", e.getMessage(), e.getStackTrace() );
            if (value.startsWith("market://")) {
                final String storeUrlPrefix = "http://play.google.com/store/apps/";
                if (value.startsWith("market://details")) {
                    value = value.replace("market://", storeUrlPrefix);
                } else if (value.startsWith("market://search")) {
                    value = value.replace("market://", storeUrlPrefix.replace("apps/", ""));
                }

                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse(value));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Context context = AppContext.getApplication();
                if (context != null) {
                    context.startActivity(intent);
                }
            }
        }
    }

    public static void handleLinkedPromotion(final String ctaType, final PromotionSettings.TriggerSource triggerSource, final String promotionId, final String promoType) {

        // Nothing starts while the flow is paused.
        if (FlowManager.getInstance().isPaused()) {
            Logger.debug("Do not handle linked promotion in edit state");
            return;
        }

        // The lookup and campaign start run on a parallel executor, so this returns before the
        // campaign starts.
        AsyncExecutors.executeParallel(new Runnable() {
            @Override
            public void run() {
                try {
                    final String [] splits = ctaType.split("promotion/");
                    if (splits.length > 1) {
                        // The target id is the text after "promotion/", so a link ending
                        // "promotion/42" targets "42"; a link without that text does nothing.
                        final String newPromotionId = splits[1];

                        Promotion promotion = PromoManager.getInstance().findPromo(newPromotionId);
                        // When a flow has started, the repository result replaces the PromoManager
                        // result, even when it is null.
                        if (FlowManager.getInstance().isStarted()) {
                            promotion = CampaignRepository2.getInstance().findCampaign(newPromotionId);
                        }
                        if (promotion == null) {
                            Logger.error("Couldn't find promotion by id for linked promotion. click-type: %s", ctaType);
                            return;
                        }
                        Logger.info("Campaign %s was linked from campaign %s", newPromotionId, promotionId);
                        // The new campaign is tagged with the source promotion id and type, and
                        // its priority is raised by one from its stored value before the current
                        // player is cleared and it starts.
                        promotion.getSettings().setTag(promotionId);
                        promotion.getSettings().setExtra(promoType);
                        promotion.getSettings().setPriority(promotion.getSettings().getPriority() + 1);

                        SoftKeyboardMonitor.hideActiveKeyboard();
                        CampaignManager manager = CampaignManager.getInstance();
                        manager.clearActivePlayer();
                        manager.startCampaign(promotion, triggerSource);
                    }
                } catch (Exception e) {
                    Logger.error(e.toString());
                }
            }
        });
    }

    /**
     * SafeStartLink supplies the target id, an optional deep link and package, and a step id.
     * Without a target id nothing happens. Otherwise the deep link is opened first, if there is
     * one, and the campaign is stored as pending with the step id. Errors are logged at debug
     * level only.
     */
    public static void handlePendingPromotion(final String ctaType, final PromotionSettings.TriggerSource triggerSource, final String promotionId, final String promoType) {
        try {
            SafeStartLink safeStartLink = new SafeStartLink(ctaType);
            if(safeStartLink.getPromotionId() != null) {
                String deepLink = safeStartLink.getUrl();
                String ctaPackage = safeStartLink.getCtaPackage();
                if(!TextUtils.isEmpty(deepLink)) {
                    openUrl(deepLink, ctaPackage);
                }
                Logger.info("Campaign %s was linked from campaign %s with deep link %s", safeStartLink.getPromotionId(), promotionId, safeStartLink.getUrl());
                CampaignManager.getInstance().setPendingCampaign(safeStartLink.getPromotionId(), triggerSource, promotionId, promoType, safeStartLink.getStepId());
            }
        } catch (Exception e){
            Logger.debug("ERR handlePendingPromotionAction. message: %s. stacktrace: %s", e.getMessage(), e.getStackTrace());
        }
    }

    /**
     * Each predicate below is a case-sensitive prefix test and throws on a null ctaType.
     */
    public static boolean isCancel(String ctaType) {
        return ctaType.startsWith("abbi://cancel");
    }

    public static boolean isClose(String ctaType) {
        return ctaType.startsWith("abbi://close");
    }

    public static boolean isCustom(String ctaType) {
        return ctaType.startsWith("abbi://custom");
    }

    public static boolean isNextSlide(String ctaType) {
        return ctaType.startsWith("abbi://nextSlide");
    }

    public static boolean isWalkmeStep(String ctaType) {
        return ctaType.startsWith("abbi://wt/step");
    }

    public static boolean isNone(String ctaType) {
        return ctaType.startsWith("abbi://none");
    }

    public static boolean isPreviousSlide(String ctaType) {
        return ctaType.startsWith("abbi://previousSlide");
    }

    public static boolean isWalkmeStepPrev(String ctaType) {
        return ctaType.startsWith("abbi://wt/step/prev");
    }

    public static boolean isPromotion(String ctaType) {
        return ctaType.startsWith("abbi://promotion");
    }

    public static boolean isSafeStart(String ctaType) {
        return ctaType.startsWith("abbi://safestart");
    }

    public static boolean isSettings(String ctaType) {
        return ctaType.startsWith("abbi://settings");
    }

    public static boolean isSubmit(String ctaType) {
        return ctaType.startsWith("abbi://submit");
    }

    /**
     * The text after "custom/" is Base64 JSON decoded by ViewUtils, and its "url" is opened. When
     * ctaInternalPackageEnabled is true the link is limited to ctaInternalPackage, or to this
     * app's package when that is missing or empty. Otherwise packageName stays empty, which
     * openUrl treats as no limit. A missing segment or undecodable JSON opens nothing.
     */
    public static void handleCustom(String ctaType){
        try {
            final String [] splits = ctaType.split("custom/");
            if (splits.length > 1) {
                String customJson = splits[1];
                JSONObject config = ViewUtils.decodeBase64Json(customJson);
                String packageName = "";
                if(config != null) {
                    if(config.optBoolean("ctaInternalPackageEnabled", false)) {
                        Context context = AppContext.getApplication();
                        if(context != null) {
                            packageName = config.optString("ctaInternalPackage", context.getPackageName());
                            if (packageName.isEmpty()){
                                packageName = context.getPackageName();
                            }
                        }
                    }
                    openUrl(config.optString("url"), packageName);
                }
            }
        } catch (Exception e) {
            Logger.error("Error: %s", e.getMessage());
        }
    }
}

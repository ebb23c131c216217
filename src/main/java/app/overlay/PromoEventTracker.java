/*
 * Static helpers that build JSON analytics payloads for promotion, step and slide impressions and
 * clicks, and hand them to AnalyticsManager. Each log method fills its event-specific keys, then
 * sendEvent or sendPromotionEvent adds the shared promotion identity, trigger, revision and
 * priority keys before sending. Click logging also updates stored per-promotion status through
 * updateClickEvent, and incrementDisplayCount records impressions. Both are skipped for launcher,
 * preset-trigger and trigger-API promotions, and while FlowManager reports started. Flow arguments
 * go to sendEvent, which takes a Promotion, so a Flow is a Promotion. Most failures are caught and
 * logged rather than thrown.
 */
package app.overlay;

import app.prefs.AnalyticsManager;
import app.model.Promotion;
import app.model.PromotionSettings;
import app.model.Step;

import org.json.JSONObject;

import java.util.Map;

public abstract class PromoEventTracker {

    /**
     * Maps a step type code to the label sent as content_type. Any code outside 0–8 yields an
     * empty string rather than an error.
     */
    public static String contentTypeName(int value) {

        // content type
        String contentType = "";
        switch (value) {
            case 0:
                contentType = "Spotlight";
                break;
            case 1:
                contentType = "Balloon";
                break;
            case 2:
                contentType = "popup-step";
                break;
            case 3:
                contentType = "wait";
                break;
            case 4:
                contentType = "wm-data";
                break;
            case 5:
                contentType = "split";
                break;
            case 6:
                contentType = "pending";
                break;
            case 7:
                contentType = "connected";
                break;
            case 8:
                contentType = "swt-action";
                break;
        }
        return contentType;
    }

    public static void logStepImpression(Flow flow, Step step, Step previousStep) {

        try {
            // event data
            JSONObject eventData = new JSONObject();
            // A step is identified by its UUID when it has one, and otherwise by its position in
            // the flow's step list, which indexOf reports as -1 if the step is absent.
            eventData.put("step_idx", (step.getStepUuid() != null) ? step.getStepUuid() : flow.getSteps().indexOf(step));
            if (previousStep != null) {
                // A previous step that is the same object as the current step is sent as -1, but
                // only when it has a UUID. Without a UUID, its list index is sent instead.
                eventData.put("prev_step_idx", (previousStep.getStepUuid() != null) ?
                        ((previousStep == step) ? -1 : previousStep.getStepUuid()) : flow.getSteps().indexOf(previousStep));
            }

            eventData.put("content_type", PromoEventTracker.contentTypeName(step.getStepType()));
            // play_reason and play_count come from the step's own settings, not from the flow.
            eventData.put("play_reason", step.getSettings().getAdjustedStepValue());
            eventData.put("play_count", step.getSettings().getCount());

            PromoEventTracker.sendEvent(flow, eventData, AnalyticsManager.EventType.STEP_IMP);

        } catch (Exception ex) {
            Logger.exception(ex);
        }
    }

    /**
     * Without a primary element, cta_id is -1 and the click type is null. JSONObject drops a null
     * value, so clk_type is then missing from the payload.
     */
    public static void logStepClick(Flow flow, Step step, Step previousStep, int reason) {

        if(step == null)
            return;

        // default values
        long callToActionId = -1;
        String callToActionType = null;
        if (step.getPrimaryElement() != null) {
            callToActionId = step.getPrimaryElement().getCtaId();
            callToActionType = step.getPrimaryElement().getCta();
        }

        logStepClickWithCta(flow, step, previousStep, reason, callToActionId, callToActionType);

    }

    /**
     * Sends the impression payload plus CTA id, click type and click reason as STEP_CLK, which
     * sendEvent routes through trackEvent.
     */
    public static void logStepClickWithCta(Flow flow, Step step, Step previousStep, int reason,
                                           long callToActionId, String callToActionType) {

        if(step == null)
            return;

        try {
            // event data
            JSONObject eventData = new JSONObject();
            eventData.put("cta_id", callToActionId);
            eventData.put("clk_type", callToActionType);
            eventData.put("step_idx", (step.getStepUuid() != null) ? step.getStepUuid() : flow.getSteps().indexOf(step));
            if (previousStep != null) {
                eventData.put("prev_step_idx", (previousStep.getStepUuid() != null) ?
                        ((previousStep == step) ? -1 : previousStep.getStepUuid()) : flow.getSteps().indexOf(previousStep));
            }
            eventData.put("clk_reason", reason);
            eventData.put("content_type", PromoEventTracker.contentTypeName(step.getStepType()));
            eventData.put("play_reason", step.getSettings().getAdjustedStepValue());
            eventData.put("play_count", step.getSettings().getCount());
            // send
            PromoEventTracker.sendEvent(flow, eventData, AnalyticsManager.EventType.STEP_CLK);
        } catch (Exception ex) {
            Logger.exception(ex);
        }
    }

    /**
     * Flow-level click payload. It adds the current user attribute map under __attributes__, and
     * uses the flow type's wire name or an empty string as content_type. It is sent as PROMO_CLK,
     * so sendEvent dispatches it.
     */
    public static void logPromoClick(Flow flow, String type) {

        try {

            // event data
            JSONObject eventData = new JSONObject();

            Map<String, Object> attr = UserData.getInstance().getEventTracker().getAttributes();

            eventData.put("clk_type", type);
            eventData.put("content_type", (flow.getType() != null) ? flow.getType().getWireName() : "");
            eventData.put("play_count", flow.getImpressionCount());
            eventData.put("__attributes__", new JSONObject(attr));
            PromoEventTracker.sendEvent(flow, eventData, AnalyticsManager.EventType.PROMO_CLK);

            // Stored status is updated only if building the payload did not throw first. sendEvent
            // catches its own errors, so a send failure does not prevent the update.
            updateClickEvent(flow, type);

        } catch (Exception ex) {
            Logger.exception(ex);
        }
    }

    /**
     * Sends only the shared promotion fields. The display count is not changed here;
     * incrementDisplayCount does that separately.
     */
    public static void logPromoImpression(Promotion promotion) {

        try {
            // event data
            JSONObject eventData = new JSONObject();
            PromoEventTracker.sendPromotionEvent(promotion, eventData, AnalyticsManager.EventType.PROMO_IMP);
        } catch (Exception ex) {
            Logger.exception(ex);
        }
    }

    public static void logPromoClickWithCta(Promotion promotion, long callToActionId, String type) {

        try {
            JSONObject eventData = new JSONObject();
            eventData.put("clk_type", type);
            eventData.put("cta_id", callToActionId);
            PromoEventTracker.sendPromotionEvent(promotion, eventData, AnalyticsManager.EventType.PROMO_CLK);
            updateClickEvent(promotion, type);
        } catch (Exception ex) {
            Logger.exception(ex);
        }
    }

    /**
     * For ordinary promotions, the type string is stored through updatePromoStatus. The maybe
     * click type also calls decrementImpression first. A null type throws on equals, and the error
     * is logged.
     */
    public static void updateClickEvent(Promotion promotion, String type) {
        try {
            if (promotion.isLauncher() || FlowManager.getInstance().isStarted() || promotion.getSettings().isPresetTrigger()
                    || promotion.getSettings().isTriggerApi()) {
                Logger.debug("Don't updateEventPromotions (maybe,ok...)");
            } else {
                String promoId = promotion.getPromotionId();
                if (type.equals("abbi://maybe"))
                    LanguageMapStore.getInstance().decrementImpression(promoId);

                LanguageMapStore.getInstance().updatePromoStatus(promoId, type);
            }

        } catch (Exception e) {
            Logger.error("Click type Event update FAILED , err %s", e.getLocalizedMessage());
        }
    }

    /**
     * Unlike sendEvent, this also adds content_type, play_count and the user attributes, and it
     * uses dispatchEvent for every event type.
     */
    public static void sendPromotionEvent(Promotion promotion, JSONObject eventData, AnalyticsManager.EventType eventType) {
        try {
            Map<String, Object> attr = UserData.getInstance().getEventTracker().getAttributes();
            eventData.put("promotion_id", promotion.getPromotionId());
            eventData.put("trigger", promotion.getSettings().getTriggerName());
            if (promotion.getSettings().isPresetTrigger() || promotion.getSettings().isTriggerApi()) {
                // When the trigger source is TRIGGER_API, the campaign id is the settings key;
                // otherwise it is the tag. The campaign type is always the settings extra.
                eventData.put("triggering_campaign_id", promotion.getSettings().getTriggerSource() == PromotionSettings.TriggerSource.TRIGGER_API ? promotion.getSettings().getKey() : promotion.getSettings().getTag());
                eventData.put("triggering_campaign_type", promotion.getSettings().getExtra());
            }
            eventData.put("content_type", promotion.getType() != null ? promotion.getType().getWireName() : "");
            eventData.put("play_count", promotion.getImpressionCount());
            eventData.put("promotion_revision_id", promotion.getPromotionRevisionId());
            eventData.put("sequence_id", promotion.getSettings().getPriority());
            eventData.put("__attributes__", new JSONObject(attr));
            AnalyticsManager.getInstance().dispatchEvent(eventType, eventData);

        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    /**
     * Records one impression and removes the promotion from PromoManager. When a trigger is
     * present, it also updates that trigger's timestamp record. It exits early under the same
     * conditions that updateClickEvent skips.
     */
    public static void incrementDisplayCount(Promotion promotion) {
        try {
            String promoId = promotion.getPromotionId();

            if (promotion.getSettings().isPresetTrigger() || promotion.getSettings().isTriggerApi() || promotion.isLauncher()
                    || FlowManager.getInstance().isStarted())
                return;

            Logger.debug("increment display count for promotion id = %s", promoId);
            LanguageMapStore.getInstance().recordImpression(promoId);
            PromoManager.getInstance().removePromo(promoId);
            if (promotion.getTrigger() != null)
                PromotionTracker.getInstance().updateTimestampAndRecord(promoId, promotion.getTrigger());
        } catch (Exception e) {
            Logger.error("failed to update Promotion counter " + e.getMessage());
        }
    }

    /**
     * Step indices are included only when isWalkthroughOrSwt holds, and a missing index is sent as
     * -1. Sub-sequence ids and the caller's display counter are always sent, with the fixed click
     * type for a slide change.
     */
    public static void logSlideClick(Promotion promotion, Integer currentSequenceId, Integer previousSequenceId,
                                     int currentSubSequenceId, int previousSubSequenceId, int displayCounter) {
        try {
            JSONObject eventData = new JSONObject();

            if (promotion.isWalkthroughOrSwt()) {
                currentSequenceId = currentSequenceId != null ? currentSequenceId : -1;
                previousSequenceId = previousSequenceId != null ? previousSequenceId : -1;
                eventData.put("step_idx", currentSequenceId);
                eventData.put("prev_step_idx", previousSequenceId);
            }
            eventData.put("sub_sequence_id", currentSubSequenceId);
            eventData.put("prev_sub_sequence_id", previousSubSequenceId);
            eventData.put("clk_type", "abbi://SlideChanged");
            eventData.put("content_type", "slide");
            eventData.put("play_count", displayCounter);
            PromoEventTracker.sendEvent(promotion, eventData, AnalyticsManager.EventType.STEP_CLK);
        } catch (Exception ex) {
            Logger.exception(ex);
        }
    }

    /**
     * Same fields as logSlideClick without a click type, sent as STEP_IMP and therefore routed
     * through trackEvent.
     */
    public static void logSlideImpression(Promotion promotion, Integer currentSequenceId, Integer previousSequenceId,
                                          int currentSubSequenceId, int previousSubSequenceId, int displayCounter) {
        try {
            // event data
            JSONObject eventData = new JSONObject();
            if (promotion.isWalkthroughOrSwt()) {
                currentSequenceId = currentSequenceId != null ? currentSequenceId : -1;
                previousSequenceId = previousSequenceId != null ? previousSequenceId : -1;
                eventData.put("step_idx", currentSequenceId);
                eventData.put("prev_step_idx", previousSequenceId);
            }
            eventData.put("sub_sequence_id", currentSubSequenceId);
            eventData.put("prev_sub_sequence_id", previousSubSequenceId);
            eventData.put("content_type", "slide");
            eventData.put("play_count", displayCounter);
            PromoEventTracker.sendEvent(promotion, eventData, AnalyticsManager.EventType.STEP_IMP);

        } catch (Exception ex) {
            Logger.exception(ex);
        }
    }

    /**
     * Adds the promotion identity and trigger fields to the caller's payload. Only PROMO_CLK goes
     * through dispatchEvent; every other event type goes through trackEvent.
     */
    public static void sendEvent(Promotion promotion, JSONObject eventData, AnalyticsManager.EventType eventType) {
        try {

            eventData.put("promotion_id", promotion.getPromotionId());
            eventData.put("trigger", promotion.getSettings().getTriggerName());

            if (promotion.getSettings().isPresetTrigger() ||
                    promotion.getSettings().isTriggerApi()) {
                eventData.put("triggering_campaign_id",
                        (promotion.getSettings().getTriggerSource() ==
                                PromotionSettings.TriggerSource.TRIGGER_API) ? promotion.getSettings().getKey() :
                                promotion.getSettings().getTag());
                eventData.put("triggering_campaign_type", promotion.getSettings().getExtra());
            }


            eventData.put("promotion_revision_id", promotion.getPromotionRevisionId());
            eventData.put("sequence_id", promotion.getSettings().getPriority());
            if (eventType == AnalyticsManager.EventType.PROMO_CLK)
                AnalyticsManager.getInstance().dispatchEvent(eventType, eventData);
            else
                AnalyticsManager.getInstance().trackEvent(eventType, eventData);
        } catch (Exception e) {
            Logger.exception(e);
        }
    }
}

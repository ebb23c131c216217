/*
 * Runs one promotion campaign on screen. startCampaign registers on the event bus for the
 * back-button and stop-campaign keys, then builds the slide views on the main thread. destroy
 * hides those views, drops the callback and announces that the promotion was removed. Slide events
 * from the views are forwarded to CampaignManager as reports, and CTA events become onCtaTriggered
 * calls on the callback. The slides list is only written and cleared inside runnables posted to
 * the main looper.
 */
package app.overlay;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;

import java.util.List;

import app.model.Promotion;

public class PromotionController implements CtaHolder.CtaListener, EventBus.BroadcastListener, StepCallback {

	/**
	 * The callback to be passed to the {@link PromotionController}, notifying on significant promotion events.
	 */
	public interface PromotionCallback {

		/**
		 * Called when the campaign starts.
		 */
		void onCampaignStarted();

		/**
		 * Called when the promotion's step is done.
		 */
		void onCampaignCancelled();

		/**
		 * Called when the promotion has triggered a CTA.
		 *
		 * @param cta   The triggered CTA from the user
		 * @param ctaId The triggered CTA ID
		 */
		void onCtaTriggered(Promotion promotion, String cta, long ctaId);
	}

	/**
	 * Passed to every report and CTA callback; destroy reads its id, so it must be non-null by
	 * then.
	 */
	public Promotion promotion;

    /**
     * The promotion callback.
     */
    public PromotionCallback listener;

    /**
     * Raw list of OverlayView instances built by PromotionViewFactory; null until the posted
     * creation has run, and null again after destroy.
     */
    public List slides;

	/**
	 * When true, destroy first makes the first child of each slide's parent important for
	 * accessibility again and later sends it a focus event, and only then hides the slide.
	 */
	public boolean accessible;

	public PromotionController(final Promotion promotion, final PromotionCallback listener, boolean accessible) {

		this.promotion = promotion;
		this.listener = listener;
		this.accessible = accessible;
	}

	/**
	 * A finished step reaches the callback as a cancellation; the callback gets no separate
	 * completion event.
	 */
	@Override
	public void onStepDone() {

		if (listener != null) {

			listener.onCampaignCancelled();
		}
	}

	@Override
	public void onSlideClicked(int position, Integer lastSeenPosition, int viewCounts) {

		try {

			CampaignManager.getInstance().reportStepEvent(promotion, position, lastSeenPosition, viewCounts);

		} catch (Exception e) {

			Logger.error("failed to send slide clicked " + e);
		}
	}

	@Override
	public void onSlideTransferred(int position, Integer lastSeenPosition, int viewCounts) {

		try {

			CampaignManager.getInstance().reportStepProgress(promotion, position, lastSeenPosition, viewCounts);

		} catch (Exception e) {

			Logger.error("failed to send transfer slide" + e);
		}
	}

	/**
	 * Dispatches a CTA from the promotion to the callback, if one is set.
	 *
	 * @param ctaId The ID of the CTA to now be dispatched.
	 */
	public void dispatchCta(final long ctaId, final String cta) {

		try {

			if (listener != null && cta != null) {

				listener.onCtaTriggered(promotion, cta, ctaId);
			}

		} catch (final Exception e) {
		}
	}

	public void startCampaign() {

		// Registering before the slides are built lets a back press or stop request that arrives
		// during creation still reach onEvent.
		EventBus.getInstance().register(this, "walkme.sdk.BACK_BUTTON_PRESSED", "walkme.sdk.BUS_KEY_STOP_CAMPAIGN");

		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				try {

					slides = PromotionViewFactory.create(promotion, PromotionController.this, PromotionController.this);

				} catch (Exception e) {

					Logger.error(e.getMessage());
				}
			}
		});


		// Called synchronously, so the callback can run before the posted runnable has created the
		// slides.
		if (listener != null) {

			listener.onCampaignStarted();
		}
	}

	public void destroy() {

		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				if (slides != null) {

					for (OverlayView slide : (List<OverlayView>) slides) {

						// The accessibility step has its own try block, so a failure there is
						// logged and hide still runs for that slide.
						try {

							if (accessible) {

								final View focusView = ((ViewGroup) slide.getParent()).getChildAt(0);

								focusView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);

								// The focus event is sent 300 ms later, from a separate posted
								// runnable.
								new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
									@Override
									public void run() {

										try {

											focusView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);

										} catch (Exception e) {

											Logger.error("failed to sendAccessibilityEvent " + e.getMessage());
										}
									}
								}, 300);
							}

						} catch (Exception e) {

							Logger.error("failed to setImportantForAccessibility " + e.getMessage());
						}

						slide.hide();
					}

					slides.clear();
					slides = null;
				}

			}
		});

        // Cleared at once rather than inside the posted runnable, so a CTA dispatched from this
        // point on, including one raised while the slides hide, never reaches the callback.
        listener = null;

        EventBus.getInstance().unregister(this);

        Bundle data = new Bundle();

        data.putString("promotion_id", promotion.getPromotionId());

        EventBus.getInstance().dispatchEvent("walkme.sdk.PROMOTION_DESTROYED", data);
    }

	public void pauseSlides() {

        try {

            if (slides != null) {

                for (OverlayView slide : (List<OverlayView>) slides) {

                    slide.onDismissed();
                }
            }

        } catch (Exception e) {

            Logger.error("" + e.getMessage());
        }
    }

    @Override
    public void onEvent(String key, Bundle data) {
        try {

            Logger.debug("onBroadcastEvent() called with key: %s", key);

            // Only the two registered keys map to a type; any other key leaves -1 and nothing is
            // dispatched.
            int eventType = -1;
            switch (key) {
                case "walkme.sdk.BUS_KEY_STOP_CAMPAIGN":
                    eventType = 0;
                    break;
                case "walkme.sdk.BACK_BUTTON_PRESSED":
                    eventType = 1;
                    break;
            }

            if ((eventType == 0 || eventType == 1) && !promotion.isLauncher()) {

				// Stop and back both send this fixed cancel CTA with id -1 down the same path as a
				// button CTA, and a launcher promotion ignores both.
				dispatchCta(-1, "abbi://cancel");
            }

        } catch (Exception e) {

            Logger.error(e.getMessage());
        }

    }

    @Override
    public void onCtaClicked(long ctaId, String cta, String value) {

        dispatchCta(ctaId, cta);
	}

	/// Implementation of {@link CtaHolder.CtaListener}.

	@Override
	public void onCtaUpdated(CtaHolder callToAction) {

		// CTA text and id are read from the holder at the moment it reports the update.
		dispatchCta(callToAction.getCtaId(), callToAction.getCta());
	}
}

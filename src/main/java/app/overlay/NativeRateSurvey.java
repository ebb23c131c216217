/*
 * Runs the Google Play in-app review flow for a promotion and reports the outcome to a CtaListener
 * as a CTA click. playRateSurvey requests review info, then launches the flow on the activity held
 * weakly in activityRef. When the flow completes, the listener receives the promotion's own CTA if
 * the review dialog was seen, and a cancel CTA otherwise. The dialog counts as seen when the
 * current activity is a PlayCoreDialogWrapperActivity, either at completion time or earlier
 * through checkPlayCoreActivity setting dialogShown.
 */
package app.overlay;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.common.PlayCoreDialogWrapperActivity;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import java.lang.ref.WeakReference;

import app.model.Promotion;

public class NativeRateSurvey {

    /**
     * Held weakly so a pending request does not keep the activity alive; the callback checks for
     * null before launching.
     */
    public WeakReference activityRef;
    /**
     * Set only by checkPlayCoreActivity and never reset in this class, so once true it stays true
     * on this instance.
     */
    public boolean dialogShown = false;
    public CtaHolder.CtaListener surveyListener;

    /**
     * Records that the review dialog appeared. The completion callback also reads this flag,
     * because by then the wrapper activity may no longer be current.
     */
    public void checkPlayCoreActivity() {

        AppInspector appInspector = AppInspector.getInstance();
        Activity activity = appInspector.getCurrentActivity();
        if (activity instanceof PlayCoreDialogWrapperActivity) {
            dialogShown = true;
        }
    }

    public void playRateSurvey(Context context, Activity currentActivity, Promotion promotion, CtaHolder.CtaListener listener) {
        try {

            activityRef = new WeakReference<>(currentActivity);
            surveyListener = listener;

            ReviewManager manager = ReviewManagerFactory.create(context);
            Task<ReviewInfo> request = manager.requestReviewFlow();
            request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
                @Override
                public void onComplete(Task<ReviewInfo> task) {

                    if (task.isSuccessful()) {
                        ReviewInfo reviewInfo = task.getResult();
                        // If the activity has been collected, the flow cannot launch, so a cancel
                        // CTA is reported instead.
                        Activity activity = (Activity) activityRef.get();
                        if (activity == null) {
                            Logger.debug("native app rate survey has no activity - send cta cancel");
                            if (surveyListener != null) {
                                surveyListener.onCtaClicked(-1L, "abbi://cancel", promotion.getPromotionId());
                            }
                            return;
                        }
                        Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
                        flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                // The launch finishing counts as played only if the wrapper
                                // activity was observed, now or earlier through dialogShown.
                                if (!dialogShown
                                        && !(AppInspector.getInstance().getCurrentActivity() instanceof PlayCoreDialogWrapperActivity)
                                ) {
                                    Logger.debug("native app rate survey didn't play - send cta cancel");

                                    if (surveyListener != null) {
                                        surveyListener.onCtaClicked(-1L, "abbi://cancel", promotion.getPromotionId());
                                    }
                                } else {
                                    Logger.debug("native app rate survey played - send cta: " + ((CallToAction) promotion).getCtaText());

                                    if (surveyListener != null) {
                                        // Reports the promotion's own CTA id and text as the
                                        // clicked action.
                                        surveyListener.onCtaClicked(((CallToAction) promotion).getCtaId(), ((CallToAction) promotion).getCtaText(), promotion.getPromotionId());
                                    }
                                }
                            }
                        });
                    } else {
                        // When the review info request fails, the error is only logged and the
                        // listener is not called.
                        Logger.error("failed to play native in app rate " + task.getException());
                    }

                }
            });
        } catch (Exception e) {
            Logger.error("failed to play native in app rate " + e.getMessage());
        }
    }


}

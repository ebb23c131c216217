/*
 * Performs one automated walkthrough step. It finds the tap point of the step's bound element,
 * sends a synthetic tap to the front root or popup view, then logs the click and advances the
 * walkthrough. CampaignManager.scheduleStepPlayback posts it on the main looper after the step's
 * automation delay. With the tap effect on, a ripple is drawn first and the tap moves to a
 * HighlightRunnable 600 ms later, which reads this task's fields.
 */
package app.overlay;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.model.Step;

class StepPlaybackTask implements Runnable {
    /**
     * Package-visible so that HighlightRunnable can reach the manager, flow and step.
     */
    final CampaignManager manager;
    final Flow flow;
    final Step step;
    private final WeakViewBinding binding;

    StepPlaybackTask(CampaignManager manager, WeakViewBinding weakBinding, Step step, Flow flow) {
        this.manager = manager;
        this.binding = weakBinding;
        this.step = step;
        this.flow = flow;
    }

    @Override
    public void run() {
        try {
            float x = 0;
            float y = 0;

            // A ready binding uses the center of the element frame. For example, a frame from x
            // 100 to 300 gives x 200. Otherwise the center of the view's global visible rect is
            // used. Without data, an element or a view, the point stays at 0,0.
            if (binding.isReady()) {
                ContentData stepElement = binding.getBinding().getData();
                if (stepElement != null) {
                    UiElement element = stepElement.getWebElemDesc();
                    if (element != null) {
                        RectF frame = element.getFrame();
                        x = frame.centerX();
                        y = frame.centerY();
                    }
                }
            } else {
                Rect bounds = new Rect();
                View view = binding.getView();
                if (view != null) {
                    view.getGlobalVisibleRect(bounds);
                }

                x = bounds.centerX();
                y = bounds.centerY();
            }

            // A primary element on a popup is tapped through the front popup instead of the root
            // view.
            int type = 0;

            if (step.getPrimaryElement() != null && step.getPrimaryElement().getData() != null
                    && step.getPrimaryElement().getData().isOnDialog()) {
                type = 1;
            }

            // Type 0 taps through the front root view, and type 1 taps through the front popup.
            View dispatchView = type == 0
                    ? ViewUtils.getFrontRootView()
                    : ViewUtils.getFrontPopupView();

            // Without a dispatch view nothing is tapped and the walkthrough is not advanced.
            if (dispatchView != null) {
                if (step.isAutomationTapEffect()) {
                    final Activity activity = AppInspector.getInstance().getCurrentActivity();

                    // Without an activity, neither the ripple nor the tap happens.
                    if (activity != null) {
                        final RippleView highlight = new RippleView(activity, (int) x, (int) y);

                        // On a popup, the point is made relative to the window location of the
                        // topmost child. For example, (200, 500) at location (40, 300) becomes
                        // (160, 200). The ripple is sized to that child, and the adjusted point is
                        // also the one tapped later.
                        if (type == 1 && binding.getView() != null) {
                            ViewGroup popup = (ViewGroup) ViewUtils.getFrontPopupView();
                            View target = ViewUtils.getTopmostChildView(binding.getView());

                            int[] location = new int[2];
                            target.getLocationInWindow(location);

                            x -= location[0];
                            y -= location[1];
                            highlight.setCenter((int) x, (int) y);

                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                    target.getWidth(),
                                    target.getHeight());

                            highlight.setLayoutParams(params);

                            if (popup != null) {
                                popup.addView(highlight);
                            }
                        } else {
                            // Outside a popup, the ripple goes on the activity decor at the
                            // original point.
                            ViewUtils.addViewToDecor(activity, highlight, true);
                        }

                        highlight.startAnimation();

                        new Handler(Looper.getMainLooper())
                                .postDelayed(new HighlightRunnable(this, highlight, dispatchView, x, y), 600);
                    }
                } else {
                    // Without the effect, the tap, the click log with flag 5 and the advance all
                    // happen at once.
                    TouchSimulator.dispatchTap(dispatchView, x, y);

                    if (CampaignManager.getWalkthroughPlayer(manager) != null) {
                        try {
                            PromoEventTracker.logStepClick(flow, step, CampaignManager.getWalkthroughPlayer(manager).getPreviousStep(), 5);
                            CampaignManager.getWalkthroughPlayer(manager).advance();
                        } catch (Exception e) {
                            Logger.error("Walkthrough player step main " + e.getMessage());
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }
}

/*
 * Builds ScreenListener objects that each put the power-mode overlay into one visual state: the
 * main, secondary and navigate bubbles, the edit badge, the precise-capture buttons, the status
 * banner, the overlay window, the action view and the progress tracker. Every factory returns an
 * anonymous subclass of DefaultBubbleState, whose callbacks hide every part. Most overrides call
 * super first and then show only what their state needs. Overrides that skip super, as in
 * hiddenState, recordState, textState, navigateState and captureState, leave the parts they don't
 * touch as the previous state left them. Banner text in textState and captureState is cut to the
 * shared maxTextLength.
 */
package app.overlay;

import abbi.io.abbisdk.powermode.ui.testcampaigns.WMPromotionsActivity;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import app.model.Promotion;
import app.model.PromotionType;

/**
 * Factory methods returning ScreenListener implementations. Each one configures the
 * overlay's bubbles, banner label, overlay window, action view and progress tracker
 * for one UI state.
 */
public abstract class BubbleStates {

    /**
     * Shared cut-off for banner text in textState and captureState, read through getMaxTextLength;
     * with 50, a 62-character text is shown as its first 50 characters and a 50-character text is
     * kept whole.
     */
    public static int maxTextLength = 50;

    /**
     * Base state: hides every overlay part. Subclasses show what their state needs.
     */
    public static class DefaultBubbleState implements ScreenListener {

        /**
         * Resets the whole badge layout. Re-enabling the main bubble undoes the disabled bubble
         * that textState and captureState can leave, and clearing the layout transition removes
         * the animation they install, so overrides that call super start from a hidden, enabled,
         * non-animated layout.
         */
        @Override
        public void onBadgeLayout(BubbleContainerView container) {
            LoaderBubbleView mainBubble = container.getMainBubbleView();
            mainBubble.setVisibility(View.GONE);
            mainBubble.setEnabled(true);
            container.getSecondaryBubbleView().setVisibility(View.GONE);
            container.getNavigateBubbleView().setVisibility(View.GONE);
            container.getEditWtBadge().setVisibility(View.GONE);
            container.getPreciseCaptureButtonsLayout().setVisibility(View.GONE);
            container.setLayoutTransition(null);

        }

        @Override
        public void onActionView(ActionView view) {
            view.setVisibility(View.GONE);
        }

        @Override
        public void onProgressTracker(ProgressTracker statusView) {
            statusView.setVisibility(View.GONE);
        }

        @Override
        public void onStatusBannerView(StatusBannerView label) {
            label.setVisibility(View.GONE);
        }

        @Override
        public void onOverlayView(PreciseCaptureView window) {
            window.setVisibility(View.GONE);
        }

        /**
         * Makes an oval filled with the given color string; Color.parseColor throws
         * IllegalArgumentException for a string it cannot parse, and a new drawable is made on
         * each call, so no two bubbles share one instance.
         */
        public GradientDrawable createCircleDrawable(String s) {
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(Color.parseColor(s));
            return circle;
        }

    }

    public static int getMaxTextLength() {
        return maxTextLength;
    }

    /**
     * White main bubble at state 10, navigate bubble at state 3 and secondary bubble at state 2,
     * with the edit badge and precise-capture buttons hidden; navigateState(true) sets up the same
     * bubbles.
     */
    public static ScreenListener hiddenState() {
        return new DefaultBubbleState() {
            @Override
            public void onBadgeLayout(BubbleContainerView container) {
                LoaderBubbleView mainBubble = container.getMainBubbleView();
                BubbleView secondaryBubble = container.getSecondaryBubbleView();
                StatusBubbleView navigateBubble = container.getNavigateBubbleView();
                mainBubble.setVisibility(View.VISIBLE);
                container.getEditWtBadge().setVisibility(View.GONE);
                container.getPreciseCaptureButtonsLayout()
                        .setPreciseCaptureButtonsState(0);
                container.getPreciseCaptureButtonsLayout().setVisibility(View.GONE);
                navigateBubble.setState(3);
                mainBubble.setMainBubbleState(10);
                ViewUtils.setBackgroundDrawable(mainBubble, createCircleDrawable(Theme.COLOR_WHITE));
                secondaryBubble.setVisibility(View.VISIBLE);
                secondaryBubble.setState(2);
            }

            @Override
            public void onStatusBannerView(StatusBannerView label) {
                label.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onOverlayView(PreciseCaptureView window) {
                window.setVisibility(View.GONE);
                window.layoutCentered();
            }
        };
    }

    /**
     * Green main bubble at state 1 over an otherwise hidden layout; the progress tracker override
     * only defers to the default, which hides the tracker.
     */
    public static ScreenListener defaultState() {
        return new DefaultBubbleState() {
            @Override
            public void onBadgeLayout(BubbleContainerView container) {
                super.onBadgeLayout(container);
                LoaderBubbleView mainBubble = container.getMainBubbleView();
                mainBubble.setVisibility(View.VISIBLE);
                mainBubble.setMainBubbleState(1);
                ViewUtils.setBackgroundDrawable(mainBubble,
                        createCircleDrawable(Theme.COLOR_GREEN));
            }

            @Override
            public void onProgressTracker(ProgressTracker statusView) {
                super.onProgressTracker(statusView);
            }
        };
    }

    /**
     * State for showing a promotion step; a null snapshot leaves the action view and the progress
     * tracker hidden by the default callbacks.
     */
    public static ScreenListener stepState(PromotionSnapshot snapshot) {
        return new DefaultBubbleState() {
            @Override
            public void onActionView(ActionView view) {
                super.onActionView(view);
                // With no snapshot the view stays hidden by the super call; a mandatory step is
                // loaded into the view and shown, and any other step is hidden.
                if (snapshot != null) {
                    if (snapshot.isMandatory()) {
                        view.setPromotion(snapshot);
                        view.show();
                    } else {
                        view.hide();
                    }
                }
            }

            @Override
            public void onBadgeLayout(BubbleContainerView container) {
                super.onBadgeLayout(container);
                LoaderBubbleView view = container.getMainBubbleView();
                view.setVisibility(View.VISIBLE);
                view.setMainBubbleState(7);
                ViewUtils.setBackgroundDrawable(view, createCircleDrawable(Theme.COLOR_MUTED_PINK));
                // Inside WMPromotionsActivity the edit badge stays hidden and no secondary bubble
                // is shown; elsewhere both depend on the current promotion.
                Activity a = AppInspector.getInstance().getCurrentActivity();
                TextView badge = container.getEditWtBadge();
                if (a instanceof WMPromotionsActivity) {
                    badge.setVisibility(View.GONE);
                } else {
                    Promotion currentController = CampaignManager.getInstance().getCurrentPromotion();
                    // Only a walkthrough-or-SWT promotion whose type is not SWT gets the secondary
                    // bubble at state 4 and an edit count; with no current promotion nothing more
                    // is shown.
                    if (currentController != null && currentController.isWalkthroughOrSwt()
                            && currentController.getType() != PromotionType.SWT) {
                        BubbleView secondaryBubble = container.getSecondaryBubbleView();
                        secondaryBubble.setVisibility(View.VISIBLE);
                        secondaryBubble.setState(4);
                        // The current promotion is cast to Flow to count its edited steps; with a
                        // count of 0 the badge stays hidden from the super call.
                        int editCount = ((Flow) currentController).countEditedSteps();

                            // Show the number of edited steps in a white pill badge
                            if (editCount > 0) {
                                GradientDrawable pillBackground = new GradientDrawable();
                                pillBackground.setCornerRadius(100.0f);
                                pillBackground.setColor(Color.WHITE);
                                badge.setTextColor(Color.parseColor(Theme.COLOR_MUTED_PINK));
                                badge.setBackground(pillBackground);
                                badge.setVisibility(View.VISIBLE);

                                // The count is set through a post to the main looper, so the text
                                // changes on a later pass of the main thread's message queue
                                // rather than inside this layout call; badge and editCount are
                                // captured as effectively final locals.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        badge.setText(String.valueOf(editCount));
                                    }
                                });

                            }

                    }
                }
            }

            @Override
            public void onProgressTracker(ProgressTracker statusView) {
                super.onProgressTracker(statusView);
                Promotion currentController = CampaignManager.getInstance().getCurrentPromotion();
                // Same promotion test as for the badge, plus a non-null snapshot; in every other
                // case the tracker stays hidden from the super call.
                if (currentController != null && currentController.isWalkthroughOrSwt()
                        && currentController.getType() != PromotionType.SWT && snapshot != null) {
                    statusView.setVisibility(View.VISIBLE);
                    statusView.setData(snapshot);
                }
            }
        };
    }

    /**
     * State for a step that waits for its action. Unlike stepState, it uses a green bubble at
     * state 4, and a snapshot with the SWT layout gets no action view and an invisible tracker.
     */
    public static ScreenListener stepActionState(PromotionSnapshot snapshot) {
        return new DefaultBubbleState() {
            @Override
            public void onActionView(ActionView view) {
                super.onActionView(view);
                if (snapshot != null) {
                    // Shown only for a mandatory step whose layout is not SWT; with no snapshot
                    // the view stays hidden from super.
                    if (snapshot.isMandatory() && snapshot.getLayout() != PromotionType.SWT) {
                        view.setPromotion(snapshot);
                        view.show();
                    } else {
                        view.hide();
                    }
                }

            }

            @Override
            public void onBadgeLayout(BubbleContainerView container) {
                super.onBadgeLayout(container);
                LoaderBubbleView view = container.getMainBubbleView();
                view.setVisibility(View.VISIBLE);
                view.setMainBubbleState(4);
                ViewUtils.setBackgroundDrawable(view, createCircleDrawable(Theme.COLOR_GREEN));
                Promotion currentController = CampaignManager.getInstance().getCurrentPromotion();
                // The secondary bubble at state 3 appears only for a repeatable, non-SWT-layout
                // step of a walkthrough-or-SWT promotion.
                if (currentController != null && currentController.isWalkthroughOrSwt() && snapshot != null
                        && snapshot.isRepeatable() && snapshot.getLayout() != PromotionType.SWT) {
                    BubbleView secondaryBubble = container.getSecondaryBubbleView();
                    secondaryBubble.setVisibility(View.VISIBLE);
                    secondaryBubble.setState(3);
                }
            }

            @Override
            public void onProgressTracker(ProgressTracker statusView) {
                super.onProgressTracker(statusView);
                if (snapshot != null) {
                    if (snapshot.getLayout() != PromotionType.SWT) {
                        statusView.setVisibility(View.VISIBLE);
                        // A dismissible step resets the tracker before setData is applied.
                        if (snapshot.isDismissible()) {
                            statusView.reset();
                        }
                        statusView.setData(snapshot);
                    } else {
                        // An SWT layout hides the tracker but keeps its space, whereas a null
                        // snapshot leaves it GONE from super.
                        statusView.setVisibility(View.INVISIBLE);
                    }
                }
            }
        };
    }

    /**
     * Blue main bubble at state 0; the tracker is hidden by super and then reset.
     */
    public static ScreenListener readyState() {
        return new DefaultBubbleState() {
            @Override
            public void onBadgeLayout(BubbleContainerView container) {
                super.onBadgeLayout(container);
                LoaderBubbleView view = container.getMainBubbleView();
                view.setVisibility(View.VISIBLE);
                view.setMainBubbleState(0);
                ViewUtils.setBackgroundDrawable(view, createCircleDrawable(Theme.COLOR_PRIMARY_BLUE));
            }

            @Override
            public void onProgressTracker(ProgressTracker statusView) {
                super.onProgressTracker(statusView);
                statusView.reset();
            }
        };
    }

    /**
     * Recording state that only makes sure the main bubble is visible; other bubbles, the badge
     * and the buttons keep their previous visibility, while the banner and the overlay window are
     * hidden by the inherited callbacks.
     */
    public static ScreenListener recordState(boolean showHideMode) {
        return new DefaultBubbleState() {
            @Override
            public void onBadgeLayout(BubbleContainerView container) {
                LoaderBubbleView bubble = container.getMainBubbleView();
                bubble.setVisibility(View.VISIBLE);
            }

            // Empty override, so the action view keeps its current visibility instead of being
            // hidden.
            @Override
            public void onActionView(ActionView view) {
            }

            @Override
            public void onProgressTracker(ProgressTracker statusView) {
                // The tracker is not hidden here: with showHideMode each call toggles its
                // collapsed state, and otherwise it is expanded.
                if (showHideMode) {
                    statusView.toggleCollapsed();
                } else {
                    statusView.expand();
                }
            }
        };
    }

    /**
     * Blue main bubble at state 6; pendingState uses the same state in muted pink.
     */
    public static ScreenListener idleState() {
        return new DefaultBubbleState() {
            @Override
            public void onBadgeLayout(BubbleContainerView container) {
                super.onBadgeLayout(container);
                LoaderBubbleView view = container.getMainBubbleView();
                view.setVisibility(View.VISIBLE);
                view.setMainBubbleState(6);
                ViewUtils.setBackgroundDrawable(view, createCircleDrawable(Theme.COLOR_PRIMARY_BLUE));

            }

            // Overriding the default keeps the tracker's current visibility and data instead of
            // hiding it.
            @Override
            public void onProgressTracker(ProgressTracker statusView) {
                // nothing to do
            }
        };
    }

    public static ScreenListener pendingState() {
        return new DefaultBubbleState() {
            @Override
            public void onBadgeLayout(BubbleContainerView container) {
                super.onBadgeLayout(container);
                LoaderBubbleView view = container.getMainBubbleView();
                view.setVisibility(View.VISIBLE);
                view.setMainBubbleState(6);
                ViewUtils.setBackgroundDrawable(view, createCircleDrawable(Theme.COLOR_MUTED_PINK));
            }
        };
    }

    /**
     * Green main bubble at state 5 with everything else hidden, the tracker included.
     */
    public static ScreenListener alertState() {
        return new DefaultBubbleState() {
            @Override
            public void onBadgeLayout(BubbleContainerView container) {
                super.onBadgeLayout(container);
                LoaderBubbleView view = container.getMainBubbleView();
                view.setVisibility(View.VISIBLE);
                view.setMainBubbleState(5);
                ViewUtils.setBackgroundDrawable(view, createCircleDrawable(Theme.COLOR_GREEN));

            }
        };
    }

    /**
     * Main bubble at state 1 with no background set, so it keeps the previous state's drawable;
     * the tracker is left as it was.
     */
    public static ScreenListener quietState() {
        return new DefaultBubbleState() {
            @Override
            public void onBadgeLayout(BubbleContainerView container) {
                super.onBadgeLayout(container);
                LoaderBubbleView view = container.getMainBubbleView();
                view.setVisibility(View.VISIBLE);
                view.setMainBubbleState(1);
            }

            @Override
            public void onProgressTracker(ProgressTracker statusView) {
                // nothing
            }
        };
    }

    /**
     * Banner state with text. The banner is highlighted unless isQuiet, and showCloseButton gives
     * an enabled error-colored bubble at state 6 instead of a disabled white one at state 9.
     */
    public static ScreenListener textState(boolean showCloseButton, String text, boolean isQuiet) {
        return new DefaultBubbleState() {
            @Override
            public void onBadgeLayout(BubbleContainerView container) {
                LoaderBubbleView bubble = container.getMainBubbleView();
                BubbleView secondaryBubble = container.getSecondaryBubbleView();
                StatusBubbleView mainEdge = container.getNavigateBubbleView();
                mainEdge.setVisibility(View.VISIBLE);
                mainEdge.setState(2);
                bubble.setVisibility(View.VISIBLE);
                container.getEditWtBadge().setVisibility(View.GONE);
                container.getPreciseCaptureButtonsLayout().setPreciseCaptureButtonsState(0);
                // A popup or small root gets the compact error-colored bubble with no secondary
                // bubble, and onOverlayView hides the window.
                if (ViewUtils.isPopupOrSmallRoot()) {
                    bubble.setMainBubbleState(2);
                    ViewUtils.setBackgroundDrawable(bubble, createCircleDrawable(Theme.COLOR_ERROR));
                    secondaryBubble.setVisibility(View.GONE);
                } else {
                    bubble.setMainBubbleState(
                            showCloseButton ? 6 : 9);
                    ViewUtils.setBackgroundDrawable(bubble,
                            createCircleDrawable(showCloseButton ? Theme.COLOR_ERROR : Theme.COLOR_WHITE));
                    // Enable or disable based on showCloseButton
                    if (showCloseButton) {
                        bubble.setEnabled(true);
                    } else {
                        bubble.setEnabled(false);
                    }
                    secondaryBubble.setVisibility(View.VISIBLE);
                    secondaryBubble.setState(2);
                    // A fresh LayoutTransition animates later visibility changes in the container
                    // until a state that calls the default onBadgeLayout clears it.
                    LayoutTransition transition = new LayoutTransition();
                    container.setLayoutTransition(transition);

                }
            }

            @Override
            public void onStatusBannerView(StatusBannerView label) {
                label.setVisibility(View.VISIBLE);
                label.setHighlighted(!isQuiet);
                // Cuts long text to the shared limit; with a limit of 50, an 80-character text
                // shows characters 0 to 49.
                String finalText = text.length() > getMaxTextLength() ? text.substring(0, getMaxTextLength()) : text;
                label.setText(finalText);
            }

            @Override
            public void onOverlayView(PreciseCaptureView window) {
                if (ViewUtils.isPopupOrSmallRoot()) {
                    window.setVisibility(View.GONE);
                } else {
                    window.setVisibility(View.VISIBLE);
                    if(!showCloseButton){
                        window.layoutCentered();
                    }

                }
            }

        };
    }

    /**
     * Navigation state; StepCapturePresenter.onForegroundChanged passes its isForeground flag as
     * moreDetail.
     */
    public static ScreenListener navigateState(boolean moreDetail) {
        return new DefaultBubbleState() {
            @Override
            public void onBadgeLayout(BubbleContainerView container) {
                LoaderBubbleView bubble = container.getMainBubbleView();
                BubbleView secondaryBubble = container.getSecondaryBubbleView();
                StatusBubbleView mainEdge = container.getNavigateBubbleView();
                bubble.setVisibility(View.VISIBLE);
                container.getEditWtBadge().setVisibility(View.GONE);
                container.getPreciseCaptureButtonsLayout()
                        .setPreciseCaptureButtonsState(0);
                container.getPreciseCaptureButtonsLayout().setVisibility(View.GONE);
                // moreDetail uses the same edge and main states as hiddenState, and onStatusBannerView and
                // onOverlayView then hide the label and window.
                if (moreDetail) {
                    mainEdge.setState(3);
                    bubble.setMainBubbleState(10);
                } else {
                    mainEdge.setState(2);
                    bubble.setMainBubbleState(9);
                }
                ViewUtils.setBackgroundDrawable(bubble, createCircleDrawable(Theme.COLOR_WHITE));
                secondaryBubble.setVisibility(View.VISIBLE);
                secondaryBubble.setState(2);
            }

            @Override
            public void onStatusBannerView(StatusBannerView label) {
                // With moreDetail the banner is invisible but keeps its space; otherwise it is
                // visible with its previous text, since nothing sets text here.
                label.setVisibility(moreDetail ? View.INVISIBLE : View.VISIBLE);
            }

            @Override
            public void onOverlayView(PreciseCaptureView window) {
                // Gone for a popup or small root, and also whenever moreDetail is set; only the
                // remaining case shows the window, which is re-centred in every case.
                window.setVisibility(ViewUtils.isPopupOrSmallRoot() ? View.GONE : moreDetail ? View.GONE : View.VISIBLE);
                window.layoutCentered();
            }

        };
    }

    /**
     * Capture state; broughtToFrontState is passed as given to the precise-capture buttons, and
     * isMinimal turns off the banner highlight.
     */
    public static ScreenListener captureState(boolean showPreciseCaptureButtons, boolean showNavCollapse, String text,
                                              int broughtToFrontState, boolean isMinimal) {
        return new DefaultBubbleState() {
            @Override
            public void onBadgeLayout(BubbleContainerView container) {
                LoaderBubbleView mainBubble = container.getMainBubbleView();
                BubbleView secondaryBubble = container.getSecondaryBubbleView();
                mainBubble.setVisibility(View.VISIBLE);
                StatusBubbleView mainEdge = container.getNavigateBubbleView();
                mainEdge.setVisibility(View.VISIBLE);
                mainEdge.setState(2);
                // Unlike textState, the compact red bubble at state 3 is used only when the root
                // is a popup or small root and no popup is showing; the buttons layout is then
                // hidden too.
                if (ViewUtils.isPopupOrSmallRoot() && !ViewUtils.isPopupShowing()) {
                    mainBubble.setMainBubbleState(3);
                    ViewUtils.setBackgroundDrawable(mainBubble, createCircleDrawable(Theme.COLOR_ERROR));
                    secondaryBubble.setVisibility(View.GONE);
                    container.getPreciseCaptureButtonsLayout().setVisibility(View.GONE);
                } else {

                    // showPreciseCaptureButtons picks an enabled red bubble at state 3 or a
                    // disabled white one at state 9.
                    mainBubble.setMainBubbleState(
                            showPreciseCaptureButtons ? 3 : 9);
                    mainBubble.setEnabled(showPreciseCaptureButtons);
                    ViewUtils.setBackgroundDrawable(mainBubble,
                            createCircleDrawable(showPreciseCaptureButtons ? Theme.COLOR_ERROR : Theme.COLOR_WHITE));

                    if (showNavCollapse) {
                        secondaryBubble.setVisibility(View.VISIBLE);
                        secondaryBubble.setState(2);
                    } else {
                        secondaryBubble.setVisibility(View.GONE);
                    }

                    LayoutTransition transition = new LayoutTransition();
                    container.setLayoutTransition(transition);
                    container.getPreciseCaptureButtonsLayout().setPreciseCaptureButtonsState(broughtToFrontState);
                    // States 8 and 10 also hide the precise capture levels
                    if (broughtToFrontState == 8
                            || broughtToFrontState == 10) {
                        container.getPreciseCaptureButtonsLayout().setPreciseCaptureLevelsState(4);
                    }
                }
            }

            @Override
            public void onStatusBannerView(StatusBannerView label) {
                label.setHighlighted(!isMinimal);
                label.setVisibility(View.VISIBLE);
                String finalText = text.length() > getMaxTextLength() ? text.substring(0, getMaxTextLength()) : text;
                label.setText(finalText);
            }

            @Override
            public void onOverlayView(PreciseCaptureView window) {
                if (ViewUtils.isPopupOrSmallRoot()) {

                    window.setVisibility(View.GONE);
                } else {
                    // For broughtToFrontState 8 or 10 the window is hidden and centred, matching
                    // the levels hidden in onBadgeLayout; any other value shows it in place.
                    if (broughtToFrontState != 8 && broughtToFrontState != 10) {
                        window.setVisibility(View.VISIBLE);

                    } else {
                        window.setVisibility(View.GONE);
                        window.layoutCentered();
                    }

                }
            }

        };
    }

    /**
     * Every part hidden, using the default callbacks unchanged.
     */
    public static ScreenListener emptyState() {
        return new DefaultBubbleState();
    }

    /**
     * Green main bubble at state 1 when isReady and state 8 otherwise; promotionsExist shows an
     * amber bold "!" on a near-black pill in the edit badge.
     */
    public static ScreenListener badgeState(boolean promotionsExist, boolean isReady) {
        return new DefaultBubbleState() {
            @Override
            public void onBadgeLayout(BubbleContainerView container) {
                super.onBadgeLayout(container);
                LoaderBubbleView bubble = container.getMainBubbleView();
                bubble.setVisibility(View.VISIBLE);
                ViewUtils.setBackgroundDrawable(bubble, createCircleDrawable(Theme.COLOR_GREEN));
                TextView badge = container.getEditWtBadge();
                if (isReady) {
                    bubble.setMainBubbleState(1);
                } else {
                    bubble.setMainBubbleState(8);
                }
                if (promotionsExist) {
                    badge.setVisibility(View.VISIBLE);
                    badge.setTextColor(Color.parseColor(Theme.COLOR_AMBER));
                    badge.setTypeface(null, Typeface.BOLD);
                    badge.setText("!");
                    GradientDrawable pillBackground = new GradientDrawable();
                    // A large corner radius gives the badge a pill shape
                    pillBackground.setCornerRadius(100.0f);
                    pillBackground.setColor(Color.parseColor(Theme.COLOR_NEAR_BLACK));
                    badge.setBackground(pillBackground);
                } else {
                    badge.setVisibility(View.GONE);
                }
            }
        };
    }

}

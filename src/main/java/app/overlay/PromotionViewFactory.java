/*
 * Builds the overlay views for a promotion and attaches them to the current activity's window.
 * create first picks a target root view: the activity's top root, or the flow host's root for a
 * launchable walkthrough or SWT flow. It sizes RelativeLayout params from that root's content
 * view, the popup state and any action bar offset, then builds the overlay class that matches the
 * promotion type. The main overlay is raised above the content's highest child elevation and added
 * to that content view. Any further views, such as a walkthrough mask, go into the content root
 * second from the end of ViewUtils.getRootViews(). sendAccessibilityFocus runs only for promotion
 * and native survey types.
 */
package app.overlay;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.core.view.ViewCompat;

import java.util.ArrayList;
import java.util.List;

import app.model.Promotion;
import app.model.PromotionType;
import app.model.Step;

public abstract class PromotionViewFactory {

    /**
     * Returns null when the promotion has no type, when there is no current activity, or when the
     * type has no case in the switch. Otherwise it returns every view it built, in order; views
     * after the first are attached only when at least two roots exist.
     */
    public static List create(final Promotion promotion, CtaHolder.CtaListener ctaListener, StepCallback listener) {

        final PromotionType type = promotion.getType();

        if (type == null) {
            Logger.i("Promotion has no type, can't create new instance of promotion view");
            return null;
        }

        Activity activity = AppInspector.getInstance().getCurrentActivity();
        if (activity == null) {
            return null;
        }

        final OverlayView promotionView;

        List views = new ArrayList<>();
        List roots = ViewUtils.getRootViews();

        int margin = 0;
        boolean popup = false;

        // The default target is the activity's top root. A launchable flow with a host view
        // overrides it below, so the overlay lands in the host view's window instead.
        View targetView = ViewUtils.getTopRootView(activity, true);

        Flow flow = null;
        View hostView = null;

        if (type == PromotionType.WALKTHROUGH || type == PromotionType.SWT) {
            flow = (Flow) promotion;
            if (flow.isLaunchable() && flow.getHost() != null && flow.getHost().getHostView() != null) {
                hostView = flow.getHost().getHostView();
                targetView = hostView.getRootView();
            }
        }

        // The context follows the target window, so a flow hosted in another window gets that
        // window's context.
        Context context = targetView != null ? targetView.getContext() : activity;
        boolean isActionBarActivity = ViewUtils.isActionBarActivity(activity);

        popup = ViewUtils.isPopupOrSmallRoot();

        Point point;
        ViewGroup contentView = null;

        if (targetView != null) {
            contentView = ViewUtils.getContentRootView(targetView);
        }

        // The content size is the default overlay size. The non-Activity window case and the popup
        // case below can replace it.
        point = ViewUtils.getContentSize(contentView);

        if (isActionBarActivity) {
            margin = ViewUtils.getDecorTop(activity);
        }

        // When several roots exist and the content does not belong to an Activity context, the
        // size comes from the window's visible frame, and the frame's top replaces the action bar
        // margin.
        if (!popup && roots.size() > 1 && contentView != null && !(contentView.getContext() instanceof Activity)) {
            Rect visibleRect = ViewUtils.getWindowVisibleFrame(contentView);
            point.x = visibleRect.width();
            point.y = visibleRect.height();
            margin = visibleRect.top;
        }

        if (popup) {
            // In a popup that hosts the flow, the overlay goes into the parent of the host's
            // topmost child view, not the popup's root.
            if (hostView != null && contentView == hostView.getRootView()) {
                View topView = ViewUtils.getTopmostChildView(hostView);
                if (topView != null && topView.getParent() instanceof ViewGroup) {
                    contentView = (ViewGroup) topView.getParent();
                }
            }

            // The popup container's measured size is used only when both sides are positive, so a
            // container that has not been laid out keeps the earlier size.
            if (contentView != null && contentView.getWidth() > 0 && contentView.getHeight() > 0) {
                 point.x = contentView.getWidth();
                 point.y = contentView.getHeight();
            }

            // Inside a popup, the action bar offset does not apply.
            margin = 0;
        }

        RelativeLayout.LayoutParams layoutParams;

        // Outside the FrameLayout-on-API-23-or-lower case, the overlay keeps the content size,
        // moves down by the margin and, in a DecorView, moves right by the navigation bar height.
        if (!(contentView instanceof FrameLayout) || Build.VERSION.SDK_INT > 23) {

            int navBarHeight = contentView != null && contentView.getClass().getName().contains("DecorView")
                    ? ViewUtils.getNavigationBarHeightForRotation(activity) : 0;

            layoutParams = new RelativeLayout.LayoutParams(point.x, point.y);
            layoutParams.topMargin = margin;
            layoutParams.leftMargin = navBarHeight;

        } else {
            // Here the margin goes into the height instead. With a size of 1080x1920 and a margin
            // of 63, the params become 1080x1983 with no top margin.
            layoutParams = new RelativeLayout.LayoutParams(point.x, point.y + margin);
        }

        OverlayView targetViewLayout = null;
        OverlayView superView;

        switch (type) {
            case PROMOTION:
                promotionView = new StepOverlayView(context, layoutParams, promotion, ctaListener);
                views.add(promotionView);
                superView = promotionView;

                if (contentView != null) {
                    sendAccessibilityFocus(contentView, promotionView, promotion);
                }

                break;
            case NATIVE_SURVEY:
                promotionView = new KeyboardAwareSurveyView(context, layoutParams, promotion, ctaListener);
                views.add(promotionView);
                superView = promotionView;

                if (contentView != null) {
                    sendAccessibilityFocus(contentView, promotionView, promotion);
                }

                break;
            case SURVEY:
                promotionView = new PromotionSlide(context, layoutParams, promotion, ctaListener);
                views.add(promotionView);
                superView = promotionView;
                break;
            case LAUNCHER:
                promotionView = new PositionedView(context, layoutParams, promotion, ctaListener);
                views.add(promotionView);
                superView = promotionView;
                break;
            case SWT:
            case WALKTHROUGH:
                // The flow cast above is set for both SWT and WALKTHROUGH, so flow is not null
                // here.
                Step config = flow.getCurrentStep();

                if (config != null) {
                    if (promotion.isLaunchable()) {
                        // A launchable flow gets a walkthrough view, or a tooltip overlay when the
                        // current step is a tooltip step. A flow that is not launchable renders
                        // the step itself as a StepOverlayView.
                        targetViewLayout = !config.isTooltipStep()
                                ? new WalkthroughView(context, layoutParams, promotion, ctaListener)
                                : new TooltipOverlayView(context, layoutParams, promotion, ctaListener);
                    } else {
                        targetViewLayout = new StepOverlayView(context, layoutParams, config, ctaListener);
                    }

                    targetViewLayout.setListener(listener);

                    if (popup) {
                        // An elevation of 100 lifts the step view over the popup's own content.
                        ViewCompat.setElevation(targetViewLayout, 100);
                    }

                    views.add(targetViewLayout);
                    superView = targetViewLayout;
                } else {
                    // With no current step, superView stays null, so nothing is added to the
                    // content view below.
                    superView = targetViewLayout;
                }

                // The mask is built only for a launchable flow in a popup with several roots, and
                // it is kept only if PromotionView reports itself as masked.
                if (popup && promotion.isLaunchable() && roots.size() > 1) {
                    Point sizePoint = ViewUtils.getDisplaySize();
                    RelativeLayout.LayoutParams maskParameters = new RelativeLayout.LayoutParams(sizePoint.x, sizePoint.y);
                    if (isActionBarActivity) maskParameters.topMargin = ViewUtils.getDecorTop(activity);
                    PromotionView promotionView2 = new PromotionView(context, promotion, maskParameters);
                    if (promotionView2.getMasked()) views.add(promotionView2);
                }
                break;
            default:
                return null;
        }

        if (contentView != null && superView != null) {
            float checkMaxChildElevation = ViewUtils.getMaxChildElevation(contentView);
            // The overlay is set one above the tallest sibling so it draws on top. For example, a
            // sibling at elevation 8 and an overlay at 0 give the overlay 9.
            if (checkMaxChildElevation > ViewCompat.getElevation(superView)) {
                ViewCompat.setElevation(superView, Math.min(checkMaxChildElevation + 1, Float.MAX_VALUE));
            }
            contentView.addView(superView);
        }

        if (views.size() > 1) {
            // Entries after the first go to the content root of the second-from-last root view.
            // They fall back to the activity's android.R.id.content. With fewer than two roots the
            // index is negative, and these views are returned without being attached.
            int index = roots.size() - 2;
            for (int i = 1; i < views.size(); i++) {
                OverlayView overlayView = (OverlayView) views.get(i);
                if (index >= 0) {
                    ViewGroup contentView2 = ViewUtils.getContentRootView((View) roots.get(index));
                    if (contentView2 == null) {
                        View querySelector = activity.getWindow().peekDecorView();
                        if (querySelector != null) {
                            contentView2 = (ViewGroup) querySelector.findViewById(android.R.id.content);
                        }
                    }
                    if (contentView2 != null) {
                        contentView2.addView(overlayView);
                    }
                }
            }
        }
        return views;
    }

    /**
     * Acts only when the app config enables accessibility and the user's accessibility state reads
     * "enabled". It hides the content view's first child and its descendants from accessibility
     * services, then focuses the overlay. Any exception, for example from an empty content view,
     * is logged and otherwise ignored.
     */
    public static void sendAccessibilityFocus(ViewGroup contentView, OverlayView superView,  final Promotion promotion) {
        try {
            AppConfig appConfig = AppInspector.getInstance().getConfigValue();
            if (appConfig != null && appConfig.isAccessibilityEnabled() && UserData.getInstance().refreshAccessibility().equals("enabled")) {
                contentView.getChildAt(0).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);

                // create calls this before it adds the overlay to the content view. Posting with a
                // 300 ms delay lets the lookup by promotion id run after the overlay can be found.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            View accessibilityView = ViewUtils.findAccessibilityFocusView(superView, promotion.getPromotionId());
                            if (accessibilityView != null) {
                                accessibilityView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                            }
                        } catch (Exception e) {
                            Logger.i("failed to setImportantForAccessibility "+e.getMessage());
                        }
                    }
                }, 300);
            }

        } catch (Exception e) {
            Logger.i("failed to setImportantForAccessibility "+e.getMessage());
        }
    }
}

/*
 * Turns a GoalGroup into an Android view tree, choosing a builder by the group's type string.
 * createView is the entry point: it parses the group's style, then dispatches to a list, list
 * item, carousel, survey item or onboarding list builder, or falls back to a plain RelativeLayout
 * container. Each builder calls WidgetBuilder.applyBackground first, then builds children through
 * WidgetBuilder.createView or hands them to an adapter, passing the container's layout params
 * down. Scrollbar side and pager direction follow the promotion's direction string.
 */
package app.overlay;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import org.json.JSONObject;

import app.model.Promotion;

public abstract class ViewFactory {


    /**
     * Builds the view for a GoalGroup by its group type. Any exception, including a source that
     * is not a GoalGroup, is logged and null is returned, so callers must handle null.
     */
    public static View createView(Context context, Promotion promotion, InAppElement source, RelativeLayout.LayoutParams params, CtaHolder.CtaListener ctaListener) {
        View view = null;
        try {
            GoalGroup widgetGroup = (GoalGroup)source;
            ViewStyle viewStyle = ViewStyleParser.parseViewStyle(widgetGroup.getStyle());

            // A null group type becomes the empty string so the switch, which throws on a null
            // String, falls through to the default container instead.
            String groupType = "";
            if (widgetGroup.getGroupType() != null) {
                groupType = widgetGroup.getGroupType();
            }
            switch (groupType){
                case "list":
                    view =  createList(context, promotion, widgetGroup, params, ctaListener, viewStyle);
                    break;
                case "list-item":
                    view =  createListItem(context, promotion, widgetGroup, params, ctaListener, viewStyle);
                    break;
                // Headers and onboarding items reuse the list item builder; only the type name
                // differs, and onboarding progress is handled by the enclosing list's adapter.
                case "list-header":
                    view =  createListItem(context, promotion, widgetGroup, params, ctaListener, viewStyle);
                    break;
                case "carousel":
                    view =  createCarousel(context, promotion, widgetGroup, params, ctaListener, viewStyle);
                    break;
                case "survey-item" :
                    view = createSurveyItem(context, promotion, widgetGroup, params, ctaListener, viewStyle);
                    break;
                case "onboarding-list" :
                    view = createOnboardingList(context, promotion, widgetGroup, params, ctaListener, viewStyle);
                    break;
                case "onboarding-list-item" :
                    view = createListItem(context, promotion, widgetGroup, params, ctaListener, viewStyle);
                    break;

                default:
                    // Unknown or empty types get a RelativeLayout holding every child view in
                    // order.
                    RelativeLayout group = new RelativeLayout(context);
                    WidgetBuilder.applyBackground(group, params, viewStyle);
                    List<InAppElement> widgets = widgetGroup.getWidgets();
                    if (widgets != null) {
                        for (InAppElement widget : widgets) {
                            // The group's params are read after applyBackground has run on it, so
                            // each child is built against the container as styled.
                            group.addView(WidgetBuilder.createView(context, promotion, widget, (RelativeLayout.LayoutParams)group.getLayoutParams(), ctaListener));
                        }
                    }
                    view =  group;
            }

        }catch (Exception exception){
            Logger.i(exception.getMessage());
        }
        return view;
    }

    /**
     * Builds a scrolling ItemListView whose rows come from ItemAdapter2; the style's action value,
     * when present, is passed to setDivider.
     */
    public static View createList(Context context, Promotion promotion, GoalGroup widgetGroup, RelativeLayout.LayoutParams params, CtaHolder.CtaListener ctaListener, ViewStyle viewStyle) {
        ItemListView listWidget = new ItemListView(context);
        try {
            if (viewStyle.getAction() != null){
                listWidget.setDivider(viewStyle.getAction());
            }
            listWidget.setVerticalScrollBarEnabled(true);
            // Only the direction "rtl" puts the scrollbar on the left; any other value, such as
            // "ltr", puts it on the right.
            if (!promotion.getDirection().equals("rtl")){
                listWidget.setVerticalScrollbarPosition(View.SCROLLBAR_POSITION_RIGHT);
            } else {
                listWidget.setVerticalScrollbarPosition(View.SCROLLBAR_POSITION_LEFT);
            }
        }catch (Throwable throwable){
            Logger.i(throwable.getMessage());
        }
        WidgetBuilder.applyBackground(listWidget, params, viewStyle);
        // With no widgets no adapter is set, so an empty list view is returned rather than null.
        if (widgetGroup.getWidgets() != null){
            listWidget.setAdapter(new ItemAdapter2(context, widgetGroup.getWidgets(), promotion, (RelativeLayout.LayoutParams)listWidget.getLayoutParams(), ctaListener));
        }
        return listWidget;
    }

    public static View createListItem(Context context, Promotion promotion, GoalGroup widgetGroup, RelativeLayout.LayoutParams params, CtaHolder.CtaListener ctaListener, ViewStyle viewStyle) {
        RelativeLayout group = new RelativeLayout(context);
        WidgetBuilder.applyBackground(group, params, viewStyle);
        RelativeLayout.LayoutParams marginParams = (RelativeLayout.LayoutParams)group.getLayoutParams();
        // Clears all four margins on the params so list rows sit flush against each other.
        marginParams.setMargins(0,0,0,0);
        group.setLayoutParams(marginParams);

        List<InAppElement> widgets = widgetGroup.getWidgets();
        if (widgets != null) {
            for (InAppElement widget : widgets) {
                ViewStyle childSyle = ViewStyleParser.parseViewStyle(widget.getStyle());
                View widgetView = WidgetBuilder.createView(context, promotion, widget, (RelativeLayout.LayoutParams)group.getLayoutParams(), ctaListener);
                // A child whose builder returns null is skipped rather than added.
                if (widgetView != null){
                    // Each child's background comes from its own parsed style, applied after its
                    // view is built.
                    WidgetBuilder.applyBackground(widgetView, (RelativeLayout.LayoutParams)group.getLayoutParams(), childSyle);
                    group.addView(widgetView);
                }
            }
        }
        return group;
    }

    /**
     * Builds a container with an optional progress text and horizontal progress bar above a list;
     * both views, either possibly null, and the group style go to ProgressListAdapter.
     */
    public static View createOnboardingList(Context context, Promotion promotion, GoalGroup widgetGroup, RelativeLayout.LayoutParams params, CtaHolder.CtaListener ctaListener, ViewStyle viewStyle) {
        RelativeLayout group = new RelativeLayout(context);
        WidgetBuilder.applyBackground(group, params, viewStyle);

        RelativeLayout.LayoutParams marginParams = (RelativeLayout.LayoutParams)group.getLayoutParams();
        group.setLayoutParams(marginParams);

        boolean showProgressBar = false;
        boolean showProgressText = false;
        int bar_offset = 0;
        try {
            // Missing keys default to false and 0 through optBoolean and optInt. Example:
            // {"show":true,"showText":false,"bar_offset":12} gives a bar only and a 12-pixel top
            // margin on the list; a missing block hides both with no offset.
            JSONObject progressBarParams = widgetGroup.getStyle().optJSONObject("progressBar");
            if (progressBarParams != null) {
                showProgressBar = progressBarParams.optBoolean("show");
                showProgressText = progressBarParams.optBoolean("showText");
                bar_offset = progressBarParams.optInt("bar_offset");
            }
        } catch (Exception e) {
            Logger.i("failed to get progress Bar params " + e.getMessage());
        }
        TextView progressText = null;
        if (showProgressText) {
            progressText = new TextView(context);
            // Fixed ids let the list's BELOW rule point at these views.
            progressText.setId(ViewIds.progressText);
            group.addView(progressText);
        }
        ProgressBar progressBar = null;
        if (showProgressBar) {
            progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
            progressBar.setId(ViewIds.progressBar);
            group.addView(progressBar);
        }
        RelativeLayout.LayoutParams listParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        listParams.topMargin = bar_offset;
        // The list sits below the bar when shown, otherwise below the text, otherwise at the top;
        // bar_offset is its top margin in every case.
        if (progressBar != null) {
            listParams.addRule(RelativeLayout.BELOW, progressBar.getId());
        } else if (progressText != null) {
            listParams.addRule(RelativeLayout.BELOW, progressText.getId());
        }
        ItemListView listWidget = new ItemListView(context);
        try {
            if (viewStyle.getAction() != null){
                listWidget.setDivider(viewStyle.getAction());
            }
            listWidget.setVerticalScrollBarEnabled(true);
            if (!promotion.getDirection().equals("rtl")){
                listWidget.setVerticalScrollbarPosition(View.SCROLLBAR_POSITION_RIGHT);
            } else {
                listWidget.setVerticalScrollbarPosition(View.SCROLLBAR_POSITION_LEFT);
            }
        }catch (Throwable throwable){
            Logger.i(throwable.getMessage());
        }
        WidgetBuilder.applyBackground(listWidget, params, viewStyle);
        if (widgetGroup.getWidgets() != null){
            listWidget.setAdapter(new ProgressListAdapter(context, widgetGroup.getWidgets(), promotion, (RelativeLayout.LayoutParams)listWidget.getLayoutParams(), ctaListener, progressText, progressBar, widgetGroup.getStyle()));
        }
        // listParams replaces the list's params only after the adapter has read them, so the
        // adapter sees the styled params while layout uses the BELOW rule and offset.
        listWidget.setLayoutParams(listParams);
        group.addView(listWidget);
        return group;
    }

    /**
     * Wraps a PromotionSlider in the group and fills it from SlidePagerAdapter, giving both the
     * promotion's direction.
     */
    public static View createCarousel(Context context, Promotion promotion, GoalGroup widgetGroup, RelativeLayout.LayoutParams params, CtaHolder.CtaListener ctaListener, ViewStyle viewStyle) {
        RelativeLayout group = new RelativeLayout(context);
        WidgetBuilder.applyBackground(group, params, viewStyle);
        // The group is cast to PagerStyle, so a carousel group of another class throws and
        // createView returns null; the pager gets a themed wrapper of the context while the
        // adapter gets the plain one.
        androidx.viewpager.widget.ViewPager viewPager = new PromotionSlider(ViewUtils.wrapThemedContext(context), promotion.getDirection(), (PagerStyle)widgetGroup, ctaListener);
        group.addView(viewPager);
        if (widgetGroup.getWidgets() != null){
            viewPager.setAdapter(new SlidePagerAdapter(context, widgetGroup.getWidgets(), promotion, (RelativeLayout.LayoutParams)group.getLayoutParams(), ctaListener, promotion.getDirection()));
        }
        return group;
    }

    /**
     * Builds children like the default container, except that each SurveyQuestion takes the
     * group's CTA id.
     */
    public static View createSurveyItem(Context context, Promotion promotion, GoalGroup widgetGroup, RelativeLayout.LayoutParams params, CtaHolder.CtaListener ctaListener, ViewStyle viewStyle) {
        RelativeLayout group = new RelativeLayout(context);
        WidgetBuilder.applyBackground(group, params, viewStyle);
        List<InAppElement> widgets = widgetGroup.getWidgets();
        if (widgets != null) {
            for (InAppElement widget : widgets) {
                if (widget instanceof SurveyQuestion) {
                    // The id is set before the question's view is created, so the view builder
                    // already sees it.
                    widget.setCtaId(widgetGroup.getCtaId());
                }
                group.addView(WidgetBuilder.createView(context, promotion, widget, (RelativeLayout.LayoutParams)group.getLayoutParams(), ctaListener));
            }
        }
        return group;

    }
}

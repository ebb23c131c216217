/*
 * Builds the power-mode panel: a header row with app-info and exit actions, and a two-by-two menu
 * for new capture, captured items, preview and simulate. Each action calls dismiss and then
 * reports the choice to the PowerModeListener held in the listener field, skipping the report when
 * that field is null. The constructor must assign editable before calling buildMenu, which reads
 * it to disable new capture and to retitle preview. buildMenu sets the menu's
 * orientation-dependent layout params when it first attaches the menu to bodyLayout, and
 * updateLayout reapplies the same rules later.
 */
package app.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class PowerModeView extends ActivePanel {

    // Inner Class

    public interface PowerModeListener extends DismissListener {
        /**
         * Notify invocation of Capture event.
         */
        void onNewCapture();

        /**
         * Notify invocation of Captured Items event.
         */
        void onCapturedItems();

        /**
         * Notify invocation of Preview/ Preview & Edit event.
         */
        void onPreview();

        /**
         * Notify invocation of Simulate Capture event.
         */
        void onSimulate();

        /**
         * Notify invocation of App Info event.
         */
        void onAppInfo();

        /**
         * Notify invocation of Exit Power Mode event.
         */
        void onExitPowerMode();

    }

    // Fields.

    public PowerModeListener listener;
    /**
     * Created by buildMenu and null until then, which updateLayout checks for.
     */
    public LinearLayout menuContainer;
    /**
     * When false, NEW CAPTURE gets no click listener and is drawn dimmed, and the preview item is
     * titled PREVIEW instead of PREVIEW & EDIT.
     */
    public boolean editable;

    // Constructor.

    public PowerModeView(Context context, PowerModeListener listener, boolean editable) {
        super(context, listener);
        // Starts loading all six menu icons before any item view requests them.
        preloadImages();
        this.listener = listener;
        this.editable = editable;

        List<ActionItem> actionItems = new ArrayList<>();
        // The handler reads the field through PowerModeView.this rather than the constructor
        // parameter, so it notifies whatever listener the field holds at click time.
        actionItems.add(new ActionItem("APP INFO", CampaignKeys.appInfoPath, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (PowerModeView.this.listener != null) {
                    PowerModeView.this.listener.onAppInfo();
                }
            }
        }));
        actionItems.add(new ActionItem("EXIT POWER MODE", CampaignKeys.exitPowermodePath, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (PowerModeView.this.listener != null) {
                    PowerModeView.this.listener.onExitPowerMode();
                }
            }
        }));
        // contentLayout, headerLayout and subtitleView are inherited; the action row is built but
        // left unattached when headerLayout is null.
        contentLayout = createActionRow(context, actionItems);
        if (headerLayout != null) {
            headerLayout.addView(contentLayout);
        }

        if (subtitleView != null) {
            subtitleView.setText(UserData.getInstance().getAppName());
        }

        // Must run after editable is assigned above, since buildMenu reads it while building the
        // first row.
        buildMenu(context);
    }

    // Overrides.

    @Override
    public String getMainTitle() {
        return "POWER MODE";
    }

    @Override
    public ImageView createIconView(Context context) {
        // Shows the logo on a blue oval background; CENTER_INSIDE scales the image down to fit the
        // view without cropping and never scales it up.
        final ImageView iconView = new ImageView(context);
        ViewUtils.loadImageIntoView(ViewUtils.dpToPxInt(1), CampaignKeys.logoPath, iconView);
        final GradientDrawable shapeDrawable = new GradientDrawable();
        shapeDrawable.setShape(GradientDrawable.OVAL);
        shapeDrawable.setColor(Color.parseColor(Theme.COLOR_PRIMARY_BLUE));
        ViewUtils.setBackgroundDrawable(iconView, shapeDrawable);
        iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        return iconView;
    }

    @Override
    public void updateLayout() {
        super.updateLayout();

        // Only buildMenu sets menuContainer, so a call made before the menu exists stops after the
        // base layout.
        if (menuContainer == null) {
            return;
        }

        RelativeLayout.LayoutParams menuLayoutParams;
        // Landscape fills the body with 20 dp top and bottom margins. Portrait uses a fixed height
        // of 86% of the display width, truncated by the int cast: a 1080 px wide display gives
        // 928.8, so 928 px, pinned to the top with a 36 dp margin.
        if (landscape) {
            menuLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            menuLayoutParams.topMargin = ViewUtils.dpToPxInt(20);
            menuLayoutParams.bottomMargin = ViewUtils.dpToPxInt(20);
        } else {
            float height = ViewUtils.getDisplaySize().x * 0.86f;
            menuLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) height);
            menuLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            menuLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            menuLayoutParams.topMargin = ViewUtils.dpToPxInt(36);
        }
        // Both orientations keep 15 dp side margins. These params mirror the ones buildMenu sets,
        // so any change must be made in both places.
        menuLayoutParams.leftMargin = ViewUtils.dpToPxInt(15);
        menuLayoutParams.rightMargin = ViewUtils.dpToPxInt(15);
        menuContainer.setLayoutParams(menuLayoutParams);
    }

    // Internal Methods.

    /**
     * Creates the menu.
     *
     * @param context Any valid {@link Context} reference.
     */
    public final void buildMenu(final Context context) {
        // One list serves both rows: createMenuRow turns the items into views at once, so clearing
        // the list after the first row leaves that row intact.
        final List<ActionItem> actionItems = new ArrayList<>();
        // When not editable the listener is null, which makes createMenuItem dim the item and
        // attach no click handler.
        actionItems.add(new ActionItem("NEW CAPTURE", CampaignKeys.capturePath,
                editable ? new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // As in every handler here, dismiss runs before the listener is notified.
                        dismiss();
                        if (listener != null) {
                            listener.onNewCapture();
                        }
                    }
                } : null));
        actionItems.add(new ActionItem("CAPTURED ITEMS", CampaignKeys.capturedItemsPath, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onCapturedItems();
                }
            }
        }));
        LinearLayout row1 = createMenuRow(context, actionItems);
        actionItems.clear();

        String previewTitle = "PREVIEW & EDIT";
        if (!editable) {
            previewTitle = "PREVIEW";
        }

        actionItems.add(new ActionItem(previewTitle, CampaignKeys.previewPath, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onPreview();
                }
            }
        }));
        actionItems.add(new ActionItem("SIMULATE", CampaignKeys.simulatePath, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onSimulate();
                }
            }
        }));

        LinearLayout row2 = createMenuRow(context, actionItems);

        // Each row has zero height and weight 1, so the two rows split the container height
        // evenly; with the 928 px portrait height above, each gets about half, less the divider.
        menuContainer = new LinearLayout(context);
        menuContainer.setOrientation(LinearLayout.VERTICAL);
        // SHOW_DIVIDER_MIDDLE draws the grey drawable only between the two rows, not above or
        // below them.
        ColorDrawable shapeDrawable = new ColorDrawable(Color.parseColor("#7f7f7f"));
        menuContainer.setDividerDrawable(shapeDrawable);
        menuContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        menuContainer.addView(row1);
        menuContainer.addView(row2);

        RelativeLayout.LayoutParams layoutParams;
        // Applies the same orientation rules as updateLayout, here at first attach.
        if (landscape) {
            layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            layoutParams.topMargin = ViewUtils.dpToPxInt(20);
            layoutParams.bottomMargin = ViewUtils.dpToPxInt(20);
        } else {
            float height = ViewUtils.getDisplaySize().x * 0.86f;
            layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) height);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams.topMargin = ViewUtils.dpToPxInt(36);
        }
        layoutParams.leftMargin = ViewUtils.dpToPxInt(15);
        layoutParams.rightMargin = ViewUtils.dpToPxInt(15);
        // Without bodyLayout the menu is still built and kept in menuContainer, but it is never
        // shown.
        if (bodyLayout != null) {
            bodyLayout.addView(menuContainer, layoutParams);
        }
    }

    /**
     * Starts loading the menu images ahead of time.
     */
    public final void preloadImages() {
        // Each request passes no callback, so it only starts the load; createMenuItem later asks
        // for the same paths with a target view.
        ImageCache.getInstance().loadImage(CampaignKeys.capturePath, null);
        ImageCache.getInstance().loadImage(CampaignKeys.capturedItemsPath, null);
        ImageCache.getInstance().loadImage(CampaignKeys.previewPath, null);
        ImageCache.getInstance().loadImage(CampaignKeys.simulatePath, null);
        ImageCache.getInstance().loadImage(CampaignKeys.appInfoPath, null);
        ImageCache.getInstance().loadImage(CampaignKeys.exitPowermodePath, null);
    }

    /**
     * Lays the items side by side in list order. Each item has zero width and weight 1, so two
     * items each take half the row width.
     */
    public final LinearLayout createMenuRow(Context context, List<ActionItem> actionItems) {
        LinearLayout menuLayout = new LinearLayout(context);
        menuLayout.setOrientation(LinearLayout.HORIZONTAL);

        for (ActionItem actionItem : actionItems) {
            RelativeLayout actionButton = createMenuItem(context, actionItem.getLabel(), actionItem.getDescription(),
                    actionItem.getListener());
            menuLayout.addView(actionButton);
        }

        ColorDrawable shapeDrawable = new ColorDrawable(Color.parseColor("#7f7f7f"));
        menuLayout.setDividerDrawable(shapeDrawable);
        menuLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        // Zero height with weight 1 lets this row share the vertical container's height equally
        // with its sibling row.
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 0);
        layoutParams.weight = 1.0f;
        menuLayout.setLayoutParams(layoutParams);
        return menuLayout;
    }

    /**
     * Builds one menu cell: a centred 140 × 114 dp box that holds the title and takes the clicks,
     * plus the icon, which is added to the outer cell rather than to the box.
     */
    public final RelativeLayout createMenuItem(Context context, String title, String description, View.OnClickListener listener) {
        RelativeLayout menuItemContainer = new RelativeLayout(context);

        RelativeLayout innerContainer = new RelativeLayout(context);
        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(ViewUtils.dpToPxInt(140), ViewUtils.dpToPxInt(114));
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        menuItemContainer.addView(innerContainer, layoutParams);

        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextColor(Color.parseColor("#202225"));
        // A null listener marks the item as disabled, shown at half opacity here and again for the
        // icon below.
        if (listener == null) {
            titleView.setAlpha(.5f);
        }
        // setTextSize(float) uses scaled pixels, so the 13 follows the user's font size setting.
        titleView.setTextSize(13.0f);
        titleView.setGravity(Gravity.CENTER_HORIZONTAL);
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = ViewUtils.dpToPxInt(80);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        innerContainer.addView(titleView, layoutParams);

        ImageView imageView = new ImageView(context);
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The icon is placed from the top of the outer cell, not from the centred box, so its
        // position relative to the title shifts as the cell height changes.
        layoutParams.topMargin = ViewUtils.dpToPxInt(26);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        menuItemContainer.addView(imageView, layoutParams);

        // description is used as the image path to load; the callback sets the bitmap only when
        // getTarget still returns a view.
        ImageCache.getInstance().loadImage(description, new BitmapTarget(imageView) {
            @Override
            public void onBitmapReady(Bitmap bitmap) {
                ImageView view = (ImageView) getTarget();
                if (view != null) {
                    view.setImageBitmap(bitmap);
                }
            }
        });

        if (listener == null) {
            imageView.setAlpha(.5f);
        }

        // Clicks attach only to the centred box, so a disabled item has no handler at all.
        if (listener != null) {
            Bindings.ClickBinder.setOnClickListener(innerContainer, listener);
        }

        LinearLayout.LayoutParams rootLayoutParams =
                new LinearLayout.LayoutParams(0, RelativeLayout.LayoutParams.MATCH_PARENT);
        rootLayoutParams.weight = 1.0f;
        menuItemContainer.setLayoutParams(rootLayoutParams);
        return menuItemContainer;
    }
}

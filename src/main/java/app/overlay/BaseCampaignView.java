/*
 * Shows a campaign's steps as a fixed-column grid in a RecyclerView placed inside bodyLayout, and
 * can add a banner for a connected campaign. The constructor and setConnectedPromotion call
 * initViews, which casts the campaign to Flow, builds a CampaignPageModel and an ItemAdapter, and
 * then calls buildContentView to rebuild bodyLayout from scratch. pageModel and pageAdapter are
 * shared state: each model change (highlightStep, setPurpose, updateSelection) is followed by an
 * adapter notify. Short taps on the grid go to onPointTapped, which tracks selectedItem and
 * reports a repeated tap on the same panel to listener. Subclasses supply getPlacement, where 0
 * selects the pull-to-refresh layout, and onItemSelected.
 */
package app.overlay;

import abbi.io.abbisdk.powermode.ui.sideViews.graph.WMFixedGridLayoutManager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.model.Promotion;
import app.model.PromotionType;

import java.lang.reflect.Field;
import java.util.Set;

public abstract class BaseCampaignView extends ActivePanel implements ItemView.ItemListener {

    public RecyclerView recyclerView;
    public ItemAdapter pageAdapter;
    public CampaignPageModel pageModel;
    public PanelSettings selectedItem;

    public CampaignSelectionListener listener;

    /**
     * Set on ACTION_DOWN and read on ACTION_UP by the grid's touch listener to decide whether a
     * gesture was a tap.
     */
    public long lastTouchTime;
    public Point touchDownPoint;
    /**
     * Non-null only when placement is 0 and the campaign is not a preset trigger; clearViews
     * resets it to null.
     */
    public SwipeRefreshLayout refreshLayout;

    /**
     * Reset by buildContentView to 40dp for placement 0 (0 otherwise), then grows by each scroll's
     * dy; its threshold decides whether the divider is shown.
     */
    public int scrollOffset;
    /**
     * Passed to each new ItemAdapter, and in onPointTapped it decides between focusing and
     * clicking a re-tapped panel.
     */
    public boolean expanded;
    public Promotion campaign;

    public BaseCampaignView(Context context,
                            Promotion campaign,
                            CampaignSelectionListener listener,
                            boolean expanded) {
        super(context, listener);
        this.listener = listener;
        this.expanded = expanded;
        if (subtitleView != null) {
            subtitleView.setText(campaign.getName());
        }
        // Runs before initViews, so the step images are requested from ImageCache before the
        // grid's adapter is built.
        clearCachedImages();
        initViews(context, campaign);
    }

    /**
     * Read when building the page model and the content: 0 gives the swipe-refresh wrapper, a 70dp
     * overlap and an 80dp divider threshold; any other value gives a 108dp overlap and a 0
     * threshold.
     */
    public abstract int getPlacement();

    /**
     * A null campaign is ignored. For any type other than SWT only the banner is shown, because
     * clearViews has already removed the grid and it is not rebuilt.
     */
    public void setConnectedPromotion(Promotion campaign) {
        if (campaign == null) {
            return;
        }

        clearViews();

        PromotionType type = campaign.getType();
        if (type != null) {
            switch (type) {
                // An SWT campaign gets a rebuilt grid and the banner, added after the grid because
                // building it clears bodyLayout. The grid's title is set to the campaign's name, and
                // the grid is brought back in front with its background cleared so the banner
                // shows through.
                case SWT: {
                    initViews(getContext(), campaign);
                    addConnectedBanner(getContext(), campaign);
                    // Decoration 0 is the ConnectorDecoration that buildContentView adds as the
                    // only decoration, which is what makes the cast hold.
                    if (recyclerView != null && recyclerView.getItemDecorationCount() > 0) {
                        ConnectorDecoration decoration = (ConnectorDecoration) recyclerView.getItemDecorationAt(0);
                        decoration.setTitleText(campaign.getName());
                        (refreshLayout != null ? refreshLayout : recyclerView).bringToFront();
                        recyclerView.setBackgroundColor(Color.TRANSPARENT);
                    }
                }
                break;
                default: {
                    addConnectedBanner(getContext(), campaign);
                    break;
                }
            }
        }
    }

    /**
     * The work is posted to the main looper, so the call can come from any thread. A null id is
     * ignored, and exceptions inside the posted task are only logged.
     */
    public void scrollToItem(final Integer itemId) {
        if (itemId == null) {
            return;
        }

        Handler mainLooper = new Handler(Looper.getMainLooper());
        mainLooper.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (pageModel != null && pageAdapter != null) {
                        pageModel.highlightStep(itemId);
                        pageAdapter.notifyDataSetChanged();
                        // The model maps the id to a grid cell, and scrollToPoint turns that cell
                        // into an adapter position.
                        Point point = pageModel.getPosition(itemId);
                        scrollToPoint(point);
                    }
                } catch (Exception e) {
                    Logger.i(e.getMessage());
                }
            }
        });
    }

    public abstract void onItemSelected(int itemId, String title);

    /**
     * Has no effect until initViews has built a model. The whole data set is refreshed because the
     * changed cell's position is not known here.
     */
    public void updateItem(Integer itemId, int status) {
        if (pageModel != null) {
            pageModel.setPurpose(itemId, status);
            if (pageAdapter != null) {
                pageAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Cells are laid out row by row, so position = columns * y + x; with 4 columns, point (1, 2)
     * gives position 9.
     */
    public final void scrollToPoint(Point point) {
        if (point != null && recyclerView != null && pageModel != null) {
            int position = pageModel.getColumnCount() * point.y + point.x;
            recyclerView.smoothScrollToPosition(position);
        }
    }

    /**
     * Each column is 152dp wide and the usable width is 86% of the screen. If the content is
     * narrower it is centred with equal side padding, otherwise the padding falls back to 15dp. At
     * one pixel per dp, 3 columns give 456px; on a 1080px screen the space is 928.8px, so each
     * side gets (928 - 456) / 2 = 236px.
     */
    public final void updatePadding() {
        if (recyclerView != null && pageModel != null) {
            Point screenSize = ViewUtils.getDisplaySize();
            int cells = pageModel.getColumnCount();
            int contentWidth = ViewUtils.dpToPxInt(cells * 152);
            float sideScreenSpace = screenSize.x * 0.86f;
            int margin;
            if (contentWidth < sideScreenSpace) {
                margin = ((int) sideScreenSpace - contentWidth) / 2;
            } else {
                margin = ViewUtils.dpToPxInt(15);
            }
            recyclerView.setPadding(margin, 0, margin, 0);
        }
    }

    /**
     * The callback looks the view up again through getTarget and skips it if that returns null.
     */
    public final void loadImage(String path, ImageView imageView) {
        BitmapTarget target = new BitmapTarget(imageView) {
            @Override
            public void onBitmapReady(Bitmap bitmap) {
                ImageView imageView = (ImageView) getTarget();
                if (imageView != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        };
        ImageCache.getInstance().loadImage(path, target);
    }

    /**
     * Adds a 160dp image centred 100dp below the top and a full-width green label 6dp below the
     * top, then picks a background image by campaign type. Nothing is added when bodyLayout is
     * null.
     */
    public final void addConnectedBanner(Context context, Promotion promotion) {
        if (bodyLayout == null) {
            return;
        }

        ImageView imageView = new ImageView(context);
        // Increments the shared nextId so the image gets its own id, which the walkthrough step
        // text needs for its BELOW rule.
        imageView.setId(nextId++);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewUtils.dpToPxInt(160), ViewUtils.dpToPxInt(160));
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.topMargin = ViewUtils.dpToPxInt(100);
        bodyLayout.addView(imageView, layoutParams);

        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setTextColor(Color.parseColor("#01b768"));
        textView.setTextSize(14);
        textView.setText(String.format("CONNECTED CAMPAIGN:\n%s", promotion.getName()));
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.topMargin = ViewUtils.dpToPxInt(6);
        bodyLayout.addView(textView, layoutParams);

        PromotionType type = promotion.getType();
        if (type != null) {
            String path = null;
            // SWT and WALKTHROUGH load their image and return early; the other listed types fall
            // through to the shared load below. Types with no case keep the label and leave the
            // image empty.
            switch (type) {
                case PROMOTION: {
                    path = CampaignKeys.connectedShoutoutBgPath;
                }
                break;
                case SWT: {
                    path = CampaignKeys.connectedSwtBgPath;
                    loadImage(path, imageView);
                    // For SWT the label is hidden and only the image remains.
                    textView.setVisibility(View.GONE);
                    return;
                }
                case NATIVE_SURVEY:
                case SURVEY: {
                    path = CampaignKeys.connectedSurveyBgPath;
                }
                break;
                case LAUNCHER: {
                    path = CampaignKeys.connectedLauncherBgPath;
                }
                break;
                case WALKTHROUGH: {
                    path = CampaignKeys.connectedWtBgPath;
                    loadImage(path, imageView);
                    // Assumes a WALKTHROUGH promotion is a Flow; any exception from this cast goes
                    // up to the caller.
                    Flow wtPromotion = (Flow) promotion;
                    TextView stepText = new TextView(context);
                    // The step index is zero-based, so index 2 of 5 steps shows "STEP 3 of 5".
                    stepText.setText(String.format("STEP %d of %d",
                            wtPromotion.getCurrentStepIndex() + 1, wtPromotion.getStepCount()));
                    stepText.setTextColor(Color.parseColor("#202225"));
                    stepText.setTextSize(15);
                    stepText.setGravity(Gravity.CENTER_HORIZONTAL);
                    layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtils.dpToPxInt(24));
                    layoutParams.addRule(RelativeLayout.BELOW, imageView.getId());
                    layoutParams.topMargin = ViewUtils.dpToPxInt(24);
                    bodyLayout.addView(stepText, layoutParams);
                    return;
                }
            }
            // path is null only when the type matched none of the cases.
            if (path != null) {
                loadImage(path, imageView);
            }
        }
    }

    /**
     * The references are cleared even when bodyLayout is null or empty, so callers must rebuild
     * before using recyclerView.
     */
    public final void clearViews() {
        if (bodyLayout != null && bodyLayout.getChildCount() > 0) {
            bodyLayout.removeAllViews();
        }
        refreshLayout = null;
        recyclerView = null;
    }

    /**
     * Because it starts with clearViews, every call removes whatever is in bodyLayout, including a
     * connected banner. All exceptions are logged, which can leave the body partly built.
     */
    public final void buildContentView(final Context context) {
        try {
            clearViews();
            // With no campaign the body is left empty and recyclerView stays null.
            if (campaign == null) {
                return;
            }

            WMFixedGridLayoutManager layoutManager = new WMFixedGridLayoutManager();
            // Without a model the layout manager keeps its own default column count.
            if (pageModel != null) {
                layoutManager.setColumnCount(pageModel.getColumnCount());
            }

            recyclerView = new RecyclerView(context);
            recyclerView.setAdapter(pageAdapter);
            recyclerView.setHasFixedSize(true);
            recyclerView.setBackgroundColor(Color.TRANSPARENT);
            recyclerView.setLayoutManager(layoutManager);
            // Added as the first and only decoration, so setConnectedPromotion can find it at
            // index 0.
            ConnectorDecoration decoration = new ConnectorDecoration(
                    campaign != null ? campaign.getCampaignRevisionId() : "");
            recyclerView.addItemDecoration(decoration);
            recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            scrollOffset = ViewUtils.dpToPxInt(getPlacement() == 0 ? 40 : 0);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            int topMargin;
            ViewGroup rootLayout = recyclerView;
            if (getPlacement() == 0) {
                // The refresh wrapper is used only when the campaign is not a preset trigger;
                // otherwise recyclerView itself becomes the root.
                if (!campaign.getSettings().isPresetTrigger()) {
                    try {
                        refreshLayout = new SwipeRefreshLayout(context);
                        refreshLayout.addView(recyclerView, params);
                        // If the private field is absent or is not an ImageView, the exception is
                        // logged and the wrapper is still used, with its spinner visible.
                        try {
                            // hide the refresh spinner
                            Field f = refreshLayout.getClass().getDeclaredField("mCircleView");
                            f.setAccessible(true);
                            ImageView img = (ImageView) f.get(refreshLayout);
                            img.setAlpha(0.0f);
                        } catch (Exception e) {
                            Logger.i(e.getMessage());
                        }
                        // A pull calls animateRefreshHide, which disables the layout, so each
                        // built wrapper accepts one pull.
                        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                            @Override
                            public void onRefresh() {
                                animateRefreshHide();
                            }
                        });
                        rootLayout = refreshLayout;
                    } catch (Throwable t) {
                        Logger.i("failed to show revision id " + t.getMessage());
                    }
                }
                // A fresh params object is needed here because the first one was already given to
                // recyclerView.
                params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                topMargin = ViewUtils.dpToPxInt(70);
            } else {
                topMargin = ViewUtils.dpToPxInt(108);
            }
            // The negative margin moves the root up by 70dp or 108dp, so it overlaps the space
            // above it in bodyLayout.
            params.topMargin = -topMargin;
            if (bodyLayout != null) {
                bodyLayout.addView(rootLayout, params);
            }
            // Has to run after recyclerView is created, because updatePadding does nothing while
            // it is null.
            updatePadding();
            // A tap is an UP within 500 ms of DOWN that moved less than 100px on each axis. For
            // example, DOWN at (200, 300) and UP at (260, 350) after 300 ms counts as a tap.
            // Returning false lets RecyclerView still handle scrolling and item touches.
            recyclerView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        lastTouchTime = System.currentTimeMillis();
                        touchDownPoint = new Point((int) event.getX(), (int) event.getY());
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        long time = System.currentTimeMillis() - lastTouchTime;
                        if (time < 500 && touchDownPoint != null) {
                            int offsetX = Math.abs((int) event.getX() - touchDownPoint.x);
                            int offsetY = Math.abs((int) event.getY() - touchDownPoint.y);
                            if (offsetX < 100 && offsetY < 100) {
                                onPointTapped(null);
                            }
                        }
                    }
                    return false;
                }
            });
            // For placement 0 the offset starts at 40dp, so the divider turns on after a further
            // 40dp of downward scrolling; for example, 40 + 45 = 85dp is above the 80dp threshold.
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    scrollOffset += dy;
                    animateDivider(scrollOffset > ViewUtils.dpToPxInt(getPlacement() == 0 ? 80 : 0));
                }
            });
        } catch (Exception e) {
            Logger.i(e.getMessage());
        }
    }

    @Override
    public void updateLayout() {
        super.updateLayout();
        if (bodyLayout != null) {
            bodyLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int ol, int ot, int or, int ob) {
                    if (bodyLayout != null) {
                        bodyLayout.removeOnLayoutChangeListener(this);
                    }
                    buildContentView(getContext());
                }
            });
        }
    }

    /**
     * Passes each of the ten step image paths to ImageCache.loadImage with a null target.
     */
    public final void clearCachedImages() {
        ImageCache.getInstance().loadImage(CampaignKeys.splitOutlinedPath, null);
        ImageCache.getInstance().loadImage(CampaignKeys.wtAutoStepPath, null);
        ImageCache.getInstance().loadImage(CampaignKeys.wtCapturePendingStepPath, null);
        ImageCache.getInstance().loadImage(CampaignKeys.wtPendingStepPath, null);
        ImageCache.getInstance().loadImage(CampaignKeys.wtPopupStepPath, null);
        ImageCache.getInstance().loadImage(CampaignKeys.wtRecaptureStepPath, null);
        ImageCache.getInstance().loadImage(CampaignKeys.wtWaitforStepPath, null);
        ImageCache.getInstance().loadImage(CampaignKeys.wtStepPath, null);
        ImageCache.getInstance().loadImage(CampaignKeys.wtWdataStepPath, null);
        ImageCache.getInstance().loadImage(CampaignKeys.gotoStepPath, null);
    }

    /**
     * campaign is assigned before the cast to Flow. If the cast or the model build throws, the
     * exception is logged and the earlier pageModel and pageAdapter stay in place.
     */
    public final void initViews(Context context, Promotion campaign) {
        try {
            this.campaign = campaign;

            Flow wtPromotion = (Flow) campaign;
            pageModel = new CampaignPageModel(wtPromotion.getStepsById(),
                    wtPromotion.getInitialStepId(),
                    getPlacement(),
                    wtPromotion.getSettings().isPresetTrigger());
            // Highlights the campaign's current step index before the adapter is created, so the
            // first bind already shows it.
            pageModel.highlightStep(wtPromotion.getCurrentStepIndex());
            pageAdapter = new ItemAdapter(context, pageModel, this, expanded);
            buildContentView(context);
        } catch (Exception e) {
            Logger.i(e.getMessage());
        }
    }

    /**
     * Each animation frame fixes the wrapper's top margin at -30dp. After that, refreshing stops
     * and the wrapper is disabled so it cannot be pulled again.
     */
    public final void animateRefreshHide() {
        if (refreshLayout != null) {
            try {
                Animation animation = new Animation() {
                    @Override
                    public void applyTransformation(float interpolatedTime, Transformation t) {
                        if (refreshLayout != null) {
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) refreshLayout.getLayoutParams();
                            params.topMargin = -ViewUtils.dpToPxInt(30);
                            refreshLayout.setLayoutParams(params);
                        }
                    }
                };
                animation.setDuration(200);
                refreshLayout.setAnimation(animation);
                refreshLayout.setRefreshing(false);
                refreshLayout.setEnabled(false);
            } catch (Exception e) {
                Logger.i(e.getMessage());
            }
        }
    }

    /**
     * Only a locked panel can become the selection; an unlocked panel is treated like an empty
     * tap. A first tap on a panel reports its step index and label through onItemSelected. A
     * second tap on the same panel hides the view and calls the listener: onItemFocused if the
     * panel is animated, of the default type and the view is expanded, otherwise onItemClicked. An
     * empty tap reports -1 with no label.
     */
    @Override
    public void onPointTapped(Point point) {
        if (pageModel != null) {
            PanelSettings selection = pageModel.getPanel(point);
            if (selection != null && !selection.isLocked()) {
                point = null;
                selection = null;
            }
            if (selection != null) {
                if (selection == selectedItem) {
                    if (listener != null) {
                        if (selectedItem.isAnimated() && selectedItem.isDefaultType() && expanded) {
                            hide(false);
                            listener.onItemFocused(selectedItem.getPriority());
                        } else {
                            hide(true);
                            listener.onItemClicked(selectedItem.getPriority());
                        }
                    }
                } else {
                    onItemSelected(selection.getStepIndex(), selection.getLabel());
                }
            } else {
                onItemSelected(-1, null);
            }
            // selectedItem is kept after a repeated tap, so a further tap on the same panel calls
            // the listener again.
            selectedItem = selection;
            // The model returns only the adapter positions whose state changed, so just those rows
            // are rebound.
            Set<Integer> indices = pageModel.updateSelection(point);
            if (pageAdapter != null) {
                for (Integer i : indices) {
                    pageAdapter.notifyItemChanged(i);
                }
            }
        }
    }

    /**
     * Each show clears both the model's selection and selectedItem, so the first tap after it
     * never counts as a repeat.
     */
    @Override
    public void show() {
        super.show();
        if (pageModel != null && pageAdapter != null) {
            pageModel.updateSelection(null);
            pageAdapter.notifyDataSetChanged();
        }
        selectedItem = null;
    }

    /**
     * Each callback receives the priority of the re-tapped panel.
     */
    public interface CampaignSelectionListener extends DismissListener {
        void onItemClicked(Integer priority);

        void onItemFocused(Integer priority);
    }
}

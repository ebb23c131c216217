/*
 * Builds the overlay shown while a campaign is previewed: a panel that switches between a row of
 * two actions (refresh, stop) and a container showing the current step number and text. The
 * constructor creates both views and calls setControlsVisible(false) so the action row sits in
 * bodyLayout. It also wires closeButton to open a two-item popup menu and starts loading that
 * menu's icons. onItemSelected and show decide which of the two views is attached, and user
 * choices go to the PreviewListener. The container's layout depends on landscape, and updateLayout
 * must produce the same parameters as createContainer.
 */
package app.overlay;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.PopupMenu;

import app.model.Promotion;
import app.overlay.ActivePanel.ActionItem;
import app.overlay.ClickBinder;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class PreviewPanel extends BaseCampaignView {
    /**
     * Step and text panel built by createContainer; it is attached to bodyLayout only while
     * controls are shown.
     */
    public RelativeLayout container;
    /**
     * Read on every click rather than captured. When it is null, the two row actions still hide
     * the panel, but menu items do nothing beyond consuming the click.
     */
    public PreviewListener previewListener;
    /**
     * Popup opened from closeButton; each click replaces it with a new instance, and dismiss
     * closes the one currently held.
     */
    public PopupMenu menuPopup;


    /**
     * Never added to the layout: these two views only hold the bitmaps loaded in the constructor,
     * and their drawables become the popup item icons. Until a load finishes, getDrawable gives
     * null and that item shows no icon.
     */
    public ImageView previewAnotherIcon;
    public ImageView languageIcon;
    public TextView stepView;
    public TextView textView;
    public View divider;

    public PreviewPanel(Context ctx, Promotion promotion, PreviewListener listener, boolean isLandscape) {
        super(ctx, promotion, listener, isLandscape);
        this.previewListener = listener;
        
        List<ActionItem> actions = new ArrayList<>();
        // hide(true) runs before the callback, and the listener field is read at click time, so a
        // listener assigned later is still reached.
        actions.add(new ActionItem("REFRESH CAMPAIGN", CampaignKeys.refreshPreviewPath, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide(true);
                if (getPreviewListener() != null) {
                    getPreviewListener().onRefreshCampaign();
                }
            }
        }));
        actions.add(new ActionItem("STOP PREVIEW", CampaignKeys.exitPreviewPath, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide(false);
                if(getPreviewListener() != null) {
                    getPreviewListener().onStopPreview();
                }
            }
        }));
        // The action row must exist before setControlsVisible below, because that call attaches it
        // to bodyLayout.
        this.actionRow = createActionRow(ctx, actions);
        
        // The container gets no parent here; setControlsVisible(false) leaves it detached while
        // attaching the action row.
        this.container = createContainer(ctx);
        setControlsVisible(false);
        // If closeButton is null at this point, no click handler is bound and the menu never
        // opens, because this class calls setupMenuButton only here.
        setupMenuButton();

        languageIcon = new ImageView(ctx);
        previewAnotherIcon = new ImageView(ctx);


        // Both targets only set the bitmap on their ImageView; if getTarget returns null the
        // bitmap is discarded.
        BitmapTarget languageTarget = new BitmapTarget(languageIcon) {
            @Override
            public void onBitmapReady(Bitmap bitmap) {
                ImageView iconView = (ImageView) getTarget();
                if(iconView != null) {
                    iconView.setImageBitmap(bitmap);
                }
            }
        };
        ImageCache.getInstance().loadImage(CampaignKeys.languagePath, languageTarget);

        BitmapTarget previewTarget = new BitmapTarget(previewAnotherIcon) {
            @Override
            public void onBitmapReady(Bitmap bitmap) {
                ImageView iconView = (ImageView) getTarget();
                if(iconView != null) {
                    iconView.setImageBitmap(bitmap);
                }
            }
        };
        ImageCache.getInstance().loadImage(CampaignKeys.previewAnotherPath, previewTarget);
    }

    /**
     * Both updates require container to exist. stepNum is formatted with String.format and the
     * default locale, so 3 becomes "3", but locales with another digit system render their own
     * digits.
     */
    public final void setStepAndText(int stepNum, String text) {
        if (container != null && stepView != null) {
            stepView.setText(String.format("%d", stepNum));
        }
        if(container != null && textView != null) {
            textView.setText(text);
        }
    }

    /**
     * Swaps which of actionRow and container is attached to bodyLayout. true shows the step
     * container and makes closeButton INVISIBLE, which keeps its space; false shows the action row
     * and the button. The hidden view is removed from whatever parent holds it, and the shown view
     * is added only when it has no parent, so repeated calls with the same value change nothing
     * and never add a view twice.
     */
    public final void setControlsVisible(boolean showControls) {
        View gone = showControls ? this.actionRow : this.container;
        View visible = showControls ? this.container : this.actionRow;
        if (gone != null && gone.getParent() != null) {
            ((ViewGroup) gone.getParent()).removeView(gone);
        }
        // If bodyLayout is null the shown view is not attached, but the other one is still
        // removed.
        if(this.bodyLayout != null && visible != null && visible.getParent() == null){
            this.bodyLayout.addView(visible);
        }
        if(this.closeButton != null) {
            this.closeButton.setVisibility(showControls ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * Builds the step/text panel and, as a side effect, stores stepView, textView and divider in
     * fields. Landscape is 240x64 dp, vertically centered with a 48 dp right margin; portrait is
     * full width and 72 dp tall at the bottom; both align right. The two 24 dp rows plus the 8 dp
     * gap take 24 + 8 + 24 = 56 dp, which fits either height.
     */
    public final RelativeLayout createContainer(Context ctx) {
        RelativeLayout container = new RelativeLayout(ctx);
        RelativeLayout.LayoutParams params;
        if(landscape) {
            params = new RelativeLayout.LayoutParams(ViewUtils.dpToPxInt(240), ViewUtils.dpToPxInt(64));
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            params.rightMargin = ViewUtils.dpToPxInt(48);
        } else {
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ViewUtils.dpToPxInt(72));
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        container.setLayoutParams(params);

        RelativeLayout stepRow = new RelativeLayout(ctx);


        RelativeLayout textRow = new RelativeLayout(ctx);

        TextView stepTitleView = new TextView(ctx);
        stepTitleView.setText("STEP #:");
        stepTitleView.setTextColor(Color.parseColor("#aabed2"));
        stepTitleView.setTextSize(13.0f);
        // IDs come from the shared nextId counter, so the RIGHT_OF and BELOW rules below have
        // distinct targets within this container.
        stepTitleView.setId(nextId++);
        int stepTitleId = stepTitleView.getId();
        // Titles are 80 dp wide with a 16 dp left margin; this one params object is reused for the
        // TEXT title below.
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(ViewUtils.dpToPxInt(80), RelativeLayout.LayoutParams.MATCH_PARENT);
        titleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        titleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        titleParams.leftMargin = ViewUtils.dpToPxInt(16);
        stepRow.addView(stepTitleView, titleParams);

        TextView textTitleView = new TextView(ctx);
        textTitleView.setText("TEXT:");
        textTitleView.setTextColor(Color.parseColor("#aabed2"));
        textTitleView.setTextSize(13.0f);
        textTitleView.setId(nextId++);
        int textTitleId = textTitleView.getId();
        textRow.addView(textTitleView, titleParams);


        this.stepView = new TextView(ctx);
        this.stepView.setTextColor(Color.parseColor("#202225"));
        this.stepView.setTextSize(15.0f);
        // Values are 200 dp wide and placed right of their title through the ids taken above.
        RelativeLayout.LayoutParams stepParams = new RelativeLayout.LayoutParams(ViewUtils.dpToPxInt(200), RelativeLayout.LayoutParams.MATCH_PARENT);
        stepParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        stepParams.addRule(RelativeLayout.RIGHT_OF, stepTitleId);
        stepRow.addView(this.stepView, stepParams);

        this.textView = new TextView(ctx);
        this.textView.setTextColor(Color.parseColor("#202225"));
        this.textView.setTextSize(15.0f);
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(ViewUtils.dpToPxInt(200), RelativeLayout.LayoutParams.MATCH_PARENT);
        textParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        textParams.addRule(RelativeLayout.RIGHT_OF, textTitleId);
        textRow.addView(this.textView, textParams);

        RelativeLayout.LayoutParams rowParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ViewUtils.dpToPxInt(24));
        rowParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rowParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        container.addView(stepRow, rowParams);

        // stepRow needs an id so textRow can be placed BELOW it, 8 dp lower.
        stepRow.setId(nextId++);
        RelativeLayout.LayoutParams textRowParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ViewUtils.dpToPxInt(24));
        textRowParams.addRule(RelativeLayout.BELOW, stepRow.getId());
        textRowParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        textRowParams.topMargin = ViewUtils.dpToPxInt(8);
        container.addView(textRow, textRowParams);

        // A 1 dp vertical line on the container's left edge, shown only in landscape. In portrait
        // it is INVISIBLE rather than GONE, and updateLayout repeats this choice.
        this.divider = new View(ctx);
        this.divider.setBackgroundColor(Color.parseColor("#7f7f7f"));
        RelativeLayout.LayoutParams dividerParams = new RelativeLayout.LayoutParams(ViewUtils.dpToPxInt(1), RelativeLayout.LayoutParams.MATCH_PARENT);
        dividerParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        dividerParams.addRule(RelativeLayout.CENTER_VERTICAL);
        container.addView(this.divider, dividerParams);
        this.divider.setVisibility(landscape ? View.VISIBLE : View.INVISIBLE);

        return container;
    }

    /**
     * closeButton acts as the menu button. Each click dismisses any open popup, builds a fresh
     * PopupMenu with items 0 (preview another) and 1 (change language) under a light theme, and
     * shows it. Any exception while building is only logged.
     */
    public final void setupMenuButton() {
        if (this.closeButton != null) {
            ClickBinder.setOnClickListener(this.closeButton, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (getMenuPopup() != null) {
                            getMenuPopup().dismiss();
                        }
                        Context context = getContext();
                        // The popup gets its own theme, a fresh Theme plus the AppCompat light
                        // overlay, instead of the context's current theme.
                        Resources.Theme theme = context.getResources().newTheme();
                        theme.applyStyle(androidx.appcompat.R.style.ThemeOverlay_AppCompat_Light, false);

                        setMenuPopup(new PopupMenu(new ContextThemeWrapper(context, theme), v));
                        getMenuPopup().getMenu().add(0, 0, 0, "Preview Another Campaign").setIcon(getPreviewAnotherIcon().getDrawable());
                        getMenuPopup().getMenu().add(0, 1, 0, "Change Campaign Language").setIcon(getLanguageIcon().getDrawable());
                        getMenuPopup().setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                // With no listener nothing else happens. Otherwise dismiss() here
                                // is PreviewPanel.dismiss, which hides the panel and closes this
                                // popup before the callback for item 0 or 1 runs.
                                if (getPreviewListener() != null) {
                                    dismiss();
                                    switch (item.getItemId()) {
                                        case 0:
                                            getPreviewListener().onPreviewAnother();
                                            break;
                                        case 1:
                                            getPreviewListener().onChangeLanguage();
                                            break;
                                    }
                                }
                                return true;
                            }
                        });
                        Menu menu = getMenuPopup().getMenu();
                        // setOptionalIconsVisible is looked up by reflection on the menu's runtime
                        // class; if the lookup or call throws, the message is logged and the menu
                        // shows without icons.
                        if (menu instanceof MenuBuilder) {
                            // Force the popup menu to show item icons
                            try {
                                Method method = menu.getClass().getDeclaredMethod("setOptionalIconsVisible", Boolean.TYPE);
                                method.setAccessible(true);
                                method.invoke(menu, true);
                            } catch (Exception e) {
                                Logger.i(e.getMessage());
                            }
                        }
                        getMenuPopup().show();

                    } catch (Exception e) {
                        Logger.i("failed to config menu " + e.getMessage());
                    }

                }
            });
        }
    }

    

    private PreviewListener getPreviewListener() {
        return this.previewListener;
    }

    private PopupMenu getMenuPopup() {
        return this.menuPopup;
    }

    private PopupMenu setMenuPopup(PopupMenu popup) {
        this.menuPopup = popup;
        return popup;
    }

    private ImageView getPreviewAnotherIcon() {
        return this.previewAnotherIcon;
    }

    private ImageView getLanguageIcon() {
        return this.languageIcon;
    }

    @Override
    public void onPointTapped(Point point) {
        super.onPointTapped(point);
    }

    /**
     * Hides through hide(false), the same path as STOP PREVIEW but without the callback, then
     * closes any popup left open.
     */
    @Override
    public void dismiss() {
        super.hide(false);
        if (this.menuPopup != null) {
            this.menuPopup.dismiss();
        }
    }
    
    @Override
    public int getPlacement() {
        return 0;
    }

    @Override
    public String getMainTitle() {
        return "PREVIEWING";
    }

    /**
     * Each show starts with the action row, whatever step the container showed before.
     */
    @Override
    public void show() {
        super.show();
        setControlsVisible(false);
    }

    /**
     * Panel icon: the image at CampaignKeys.previewWtPath, centered inside an oval filled with
     * Theme.COLOR_GREEN.
     */
    @Override
    public ImageView createIconView(Context ctx) {
        ImageView imageView = new ImageView(ctx);
        ViewUtils.loadImageIntoView(ViewUtils.dpToPxInt(1), CampaignKeys.previewWtPath, imageView);
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.OVAL);
        shape.setColor(Color.parseColor(Theme.COLOR_GREEN));
        ViewUtils.setBackgroundDrawable(imageView, shape);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        return imageView;
    }

    /**
     * Rebuilds the container's params from the current landscape value with the same rules as
     * createContainer; keep the two in step, since these params replace the ones set at creation.
     */
    @Override
    public void updateLayout() {
        super.updateLayout();

        if(this.container != null) {
            RelativeLayout.LayoutParams params;
            if(landscape){
                params = new RelativeLayout.LayoutParams(ViewUtils.dpToPxInt(240), ViewUtils.dpToPxInt(64));
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                params.rightMargin = ViewUtils.dpToPxInt(48);
            } else {
                params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ViewUtils.dpToPxInt(72));
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            }
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            container.setLayoutParams(params);

        }

        if(this.divider != null) {
            divider.setVisibility(landscape ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * A real step shows the container; currentIndex -1 or null text falls back to the action row.
     * Example: (2, "Tap Next") sets the step to "2" and the text, and hides closeButton; (-1, "x")
     * only shows the action row and leaves the old step and text in place.
     */
    @Override
    public void onItemSelected(int currentIndex, String stepText) {
        boolean isControlsVisible = false;
        if (currentIndex != -1 && stepText != null) {
            setStepAndText(currentIndex, stepText);
            isControlsVisible = true;
        }
        setControlsVisible(isControlsVisible);
    }

    

    /**
     * Callbacks for the panel's four user actions, added to the selection callbacks of
     * BaseCampaignView.CampaignSelectionListener.
     */
    public static interface PreviewListener extends BaseCampaignView.CampaignSelectionListener {
        void onRefreshCampaign();
        void onPreviewAnother();
        void onStopPreview();
        void onChangeLanguage();
    }
}

/*
 * Builds a full-screen overlay panel that slides in from the right. It has a dimmed strip on the
 * left whose "X" button closes it, and a white area with a header (icon, titles, divider, image
 * button) above a body. Subclasses supply the icon view and the main title, which the constructor
 * asks for while it builds the header. show() moves the panel onto the root view group and slides
 * it in; hide() slides it out, removes it when the animation ends and can notify the
 * DismissListener. The showing flag is shared by show, hide, isShown and the detach listener, and
 * it decides whether a detach counts as a dismissal.
 */
package app.overlay;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import java.util.List;

/**
 * Abstract base for overlay panels: a horizontal row holding the close strip and a white wrapper,
 * where the wrapper stacks the header above bodyLayout.
 */
public abstract class ActivePanel extends LinearLayout {
    public DismissListener callback;
    public RelativeLayout headerLayout;
    public RelativeLayout bodyLayout;
    public LinearLayout contentLayout;
    /**
     * True when display width exceeds height. The constructor sets it before building the header,
     * updateLayout recomputes it, and it picks the header, icon, close-button and action-row
     * geometry.
     */
    public boolean landscape;
    /**
     * Read by isShown, isShowing and the detach listener. show sets it true and hide sets it false
     * before any view is removed.
     */
    public boolean showing;
    public ImageButton closeButton;
    /** The row of action buttons a panel shows in its body. */
    public LinearLayout actionRow;
    public ImageView leftIcon;
    public TextView mainTitleView;
    public TextView subtitleView;
    public View dividerView;
    /**
     * Counter for view ids, handed out in build order: close area 1, header 2, icon 3, main title
     * 4. The body's BELOW rule needs the header's id, so the header must get its id before
     * bodyParams is built.
     */
    public int nextId = 1;

    public interface DismissListener {
        void onPanelDismissed();
    }

    public ActivePanel(Context context, DismissListener dismissListener) {
        super(context);
        callback = dismissListener;
        setOrientation(LinearLayout.HORIZONTAL);
        setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        setTag("WALKME_VIEW");

        // Any failure stops the build part-way and is only logged, which leaves later fields null.
        // updateLayout and animateDivider check for null before they use them.
        try {
            Point displaySize = ViewUtils.getDisplaySize();
            // Must be set before createHeader runs, because the header height and icon placement
            // read it.
            landscape = displaySize.x > displaySize.y;

            RelativeLayout closeArea = createCloseArea(context);
            addView(closeArea);

            headerLayout = createHeader(context);

            dividerView = new View(context);
            dividerView.setBackgroundColor(Color.parseColor("#7f7f7f"));

            RelativeLayout.LayoutParams dividerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtils.dpToPxInt(1));
            dividerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            dividerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            dividerParams.leftMargin = ViewUtils.dpToPxInt(15);
            dividerParams.rightMargin = ViewUtils.dpToPxInt(15);
            headerLayout.addView(dividerView, dividerParams);
            // A new View starts VISIBLE, so this call returns at the early check in animateDivider
            // and leaves the header elevation unchanged.
            animateDivider(false);

            RelativeLayout wrapper = new RelativeLayout(context);
            wrapper.setBackgroundColor(Color.WHITE);

            LinearLayout.LayoutParams wrapperParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
            // With the close area's weight of 1, the wrapper gets 6.5/7.5 of the width. On a 1080
            // px wide panel that is 936 px, and the close strip gets 144 px.
            wrapperParams.weight = 6.5f;
            addView(wrapper, wrapperParams);
            wrapper.addView(headerLayout);

            bodyLayout = new RelativeLayout(context);
            bodyLayout.setBackgroundColor(Color.WHITE);

            RelativeLayout.LayoutParams bodyParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Places the body under the header by the id that createHeader gave it, and stretches
            // it to the wrapper's bottom.
            bodyParams.addRule(RelativeLayout.BELOW, headerLayout.getId());
            bodyParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            bodyParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            bodyParams.leftMargin = ViewUtils.dpToPxInt(0);
            bodyParams.bottomMargin = ViewUtils.dpToPxInt(1);
            wrapper.addView(bodyLayout, bodyParams);

            setClickable(true);
            // Base elevation; show raises it above the root's tallest child when needed.
            ViewCompat.setElevation(this, 10.0f);

            addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View view) {
                }

                @Override
                public void onViewDetachedFromWindow(View view) {
                    // show and hide clear showing before they remove the view, so their own
                    // removal does not call dismiss. Only a detach while still showing does.
                    if (isShowing(ActivePanel.this)) {
                        dismiss();
                    }
                }
            });
        } catch (Exception exception) {
            Logger.error(exception.getMessage());
        }
    }

    /**
     * Builds the left strip (weight 1, full height) with a transparent "X" button 34 dp from its
     * top that hides the panel and notifies the listener.
     */
    public final RelativeLayout createCloseArea(Context context) {
        RelativeLayout closeArea = new RelativeLayout(context);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        params.weight = 1.0f;
        closeArea.setLayoutParams(params);

        // Opaque black passed through scaleAlpha with 0.7.
        closeArea.setBackgroundColor(ViewUtils.scaleAlpha(Color.BLACK, 0.7f));
        closeArea.setId(nextId++);

        Button button = new Button(context);
        button.setText("X");
        button.setTextColor(Color.parseColor("#aabed2"));
        button.setTextSize(20.0f);
        button.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        button.setBackgroundColor(Color.TRANSPARENT);

        // Tapping "X" calls hide(true), so the DismissListener is told once the slide-out
        // finishes.
        ClickBinder.bind(button, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hide(true);
            }
        });

        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        buttonParams.topMargin = ViewUtils.dpToPxInt(34);
        closeArea.addView(button, buttonParams);

        return closeArea;
    }

    /**
     * Builds the header: a 64 dp icon at the left, a 200 dp wide title and subtitle to its right,
     * and an image button at the top right. Its height is 96 dp in landscape and 200 dp in
     * portrait.
     */
    public final RelativeLayout createHeader(Context context) {
        RelativeLayout headerRoot = new RelativeLayout(context);
        headerRoot.setId(nextId++);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtils.dpToPxInt(landscape ? 96 : 200));
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        headerRoot.setLayoutParams(params);
        headerRoot.setBackgroundColor(Color.WHITE);

        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(ViewUtils.dpToPxInt(64), ViewUtils.dpToPxInt(64));
        // In landscape the icon is centred in the 96 dp header. In portrait it sits 40 dp from the
        // top of the 200 dp header.
        if (landscape) {
            iconParams.addRule(RelativeLayout.CENTER_VERTICAL);
        } else {
            iconParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            iconParams.topMargin = ViewUtils.dpToPxInt(40);
        }
        iconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        iconParams.leftMargin = ViewUtils.dpToPxInt(16);

        // Supplied by the subclass. Tapping it also closes the panel and notifies the listener.
        leftIcon = createIconView(context);
        ClickBinder.bind(leftIcon, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hide(true);
            }
        });
        leftIcon.setId(nextId++);
        headerRoot.addView(leftIcon, iconParams);

        mainTitleView = new TextView(context);
        mainTitleView.setId(nextId++);
        mainTitleView.setTextColor(Color.parseColor("#aabed2"));
        mainTitleView.setTextSize(20.0f);
        // Called while the base constructor is still running, so the subclass's own fields are not
        // yet initialised when it answers.
        mainTitleView.setText(getMainTitle());

        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(ViewUtils.dpToPxInt(200), ViewUtils.dpToPxInt(24));
        titleParams.addRule(RelativeLayout.RIGHT_OF, leftIcon.getId());
        // The title's top lines up with the icon's top, and the subtitle is stacked directly below
        // the title.
        titleParams.addRule(RelativeLayout.ALIGN_TOP, leftIcon.getId());
        titleParams.leftMargin = ViewUtils.dpToPxInt(5);
        headerRoot.addView(mainTitleView, titleParams);

        subtitleView = new TextView(context);
        subtitleView.setTextColor(Color.BLACK);
        subtitleView.setTextSize(24.0f);
        // A long subtitle is cut to one line ending in an ellipsis within the 200 dp width.
        subtitleView.setTypeface(null, Typeface.BOLD);
        subtitleView.setEllipsize(TextUtils.TruncateAt.END);
        subtitleView.setMaxLines(1);

        RelativeLayout.LayoutParams subtitleParams = new RelativeLayout.LayoutParams(ViewUtils.dpToPxInt(200), ViewUtils.dpToPxInt(40));
        subtitleParams.addRule(RelativeLayout.BELOW, mainTitleView.getId());
        subtitleParams.addRule(RelativeLayout.ALIGN_LEFT, mainTitleView.getId());
        headerRoot.addView(subtitleView, subtitleParams);

        closeButton = new ImageButton(context);
        // Starts GONE, so it takes no space in the header until its visibility is changed.
        closeButton.setVisibility(View.GONE);
        closeButton.setBackground(null);

        BitmapTarget iconTarget = new BitmapTarget(closeButton) {
            @Override
            public void onBitmapReady(Bitmap bitmap) {
                // The target may give back null, so the bitmap is only set when the view is still
                // available.
                ImageView iconView = (ImageView) getTarget();
                if (iconView != null) {
                    iconView.setImageBitmap(bitmap);
                }
            }
        };
        ImageCache.getInstance().loadImage(CampaignKeys.pwmMorePath, iconTarget);

        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(ViewUtils.dpToPxInt(66), ViewUtils.dpToPxInt(66));
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeParams.topMargin = ViewUtils.dpToPxInt(landscape ? 6 : 24);
        // The negative margin pushes the 66 dp button 9 dp past the header's right edge, and its
        // top margin follows the orientation (6 dp in landscape, 24 dp in portrait).
        closeParams.rightMargin = ViewUtils.dpToPxInt(-9);
        headerRoot.addView(closeButton, closeParams);

        return headerRoot;
    }

    /**
     * Re-reads the orientation and reapplies the geometry that createHeader and createActionRow
     * chose for it, for example after a rotation. Each view is skipped when it is null.
     */
    public void updateLayout() {
        Point displaySize = ViewUtils.getDisplaySize();
        landscape = displaySize.x > displaySize.y;
        RelativeLayout.LayoutParams params;

        if (leftIcon != null) {
            // The icon gets a fresh params object, so every rule from createHeader is rebuilt here
            // rather than changed in place.
            params = new RelativeLayout.LayoutParams(ViewUtils.dpToPxInt(64), ViewUtils.dpToPxInt(64));
            if (landscape) {
                params.addRule(RelativeLayout.CENTER_VERTICAL);
            } else {
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                params.topMargin = ViewUtils.dpToPxInt(40);
            }
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.leftMargin = ViewUtils.dpToPxInt(16);
            leftIcon.setLayoutParams(params);
        }

        if (closeButton != null) {
            // These two blocks change the existing params objects in place without setting them
            // again, so the new values take effect the next time the views are laid out.
            RelativeLayout.LayoutParams buttonParams = (RelativeLayout.LayoutParams) closeButton.getLayoutParams();
            buttonParams.topMargin = ViewUtils.dpToPxInt(landscape ? 6 : 24);
        }

        if (headerLayout != null) {
            RelativeLayout.LayoutParams headerParams = (RelativeLayout.LayoutParams) headerLayout.getLayoutParams();
            headerParams.height = ViewUtils.dpToPxInt(landscape ? 96 : 200);
        }

        // Same sizes as createActionRow: 240x64 dp centred vertically with a 48 dp right margin in
        // landscape, and full width by 72 dp at the bottom in portrait.
        if (contentLayout != null) {
            if (landscape) {
                params = new RelativeLayout.LayoutParams(ViewUtils.dpToPxInt(240), ViewUtils.dpToPxInt(64));
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                params.rightMargin = ViewUtils.dpToPxInt(48);
            } else {
                params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtils.dpToPxInt(72));
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            }
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            contentLayout.setLayoutParams(params);
        }
    }

    /**
     * Shows or hides the header's divider line. While it is hidden the header is raised to
     * elevation 20, and when it is shown the elevation goes back to 0.
     */
    public void animateDivider(boolean isHidden) {
        if (headerLayout != null && dividerView != null) {
            try {
                // Nothing to do when the divider already has the requested state
                if (isHidden == (dividerView.getVisibility() == View.INVISIBLE)) {
                    return;
                }
                // The early check compares against INVISIBLE only, so a GONE divider counts as
                // shown.
                dividerView.setVisibility(isHidden ? View.INVISIBLE : View.VISIBLE);
                ViewCompat.setElevation(headerLayout, isHidden ? 20.0f : 0.0f);
            } catch (Exception exception) {
                Logger.error(exception.getMessage());
            }
        }
    }

    /**
     * One entry of an action row: the label shown under the icon, a string that createActionRow
     * passes on as the icon address, and the click handler.
     */
    public static class ActionItem {
        public String description;
        public View.OnClickListener listener;
        public String label;

        public ActionItem(String label, String description, View.OnClickListener listener) {
            this.label = label;
            this.description = description;
            this.listener = listener;
        }

        public String getDescription() {
            return description;
        }

        public View.OnClickListener getListener() {
            return listener;
        }

        public String getLabel() {
            return label;
        }
    }

    /**
     * Builds a horizontal row with one equal-width cell per item, in list order. Because each cell
     * has weight 1, three items in a 240 dp landscape row get 80 dp each, and an empty list still
     * gives a sized, empty row.
     */
    public LinearLayout createActionRow(Context context, List<ActionItem> actionItems) {
        LinearLayout rowLayout = new LinearLayout(context);
        rowLayout.setOrientation(LinearLayout.HORIZONTAL);

        for (ActionItem item : actionItems) {
            // The item's description goes in as the iconUrl argument, so it is what ImageCache
            // loads for the cell's icon.
            RelativeLayout itemView = createActionItem(context, item.getLabel(), item.getDescription(), item.getListener());
            rowLayout.addView(itemView);
        }

        RelativeLayout.LayoutParams params;
        if (landscape) {
            params = new RelativeLayout.LayoutParams(ViewUtils.dpToPxInt(240), ViewUtils.dpToPxInt(64));
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            params.rightMargin = ViewUtils.dpToPxInt(48);
        } else {
            params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtils.dpToPxInt(72));
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }

        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rowLayout.setLayoutParams(params);
        return rowLayout;
    }

    /**
     * Builds one cell: a 24 dp icon 10 dp from the top, centred, and an 11 sp label 14 dp tall
     * sitting 8 dp above the bottom. The whole cell carries the click listener.
     */
    public final RelativeLayout createActionItem(Context context, String labelText, String iconUrl, View.OnClickListener clickListener) {
        RelativeLayout itemLayout = new RelativeLayout(context);

        TextView labelView = new TextView(context);
        labelView.setText(labelText);
        labelView.setTextColor(Color.parseColor("#202225"));
        labelView.setTextSize(11.0f);
        labelView.setGravity(Gravity.CENTER_HORIZONTAL);

        RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtils.dpToPxInt(14));
        labelParams.bottomMargin = ViewUtils.dpToPxInt(8);
        labelParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        itemLayout.addView(labelView, labelParams);

        ImageView iconView = new ImageView(context);

        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(ViewUtils.dpToPxInt(24), ViewUtils.dpToPxInt(24));
        iconParams.topMargin = ViewUtils.dpToPxInt(10);
        iconParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        itemLayout.addView(iconView, iconParams);

        BitmapTarget iconTarget = new BitmapTarget(iconView) {
            @Override
            public void onBitmapReady(Bitmap bitmap) {
                ImageView imageView = (ImageView) getTarget();
                if (imageView != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        };
        // The icon is loaded asynchronously into the target, so the cell is returned before its
        // image arrives.
        ImageCache.getInstance().loadImage(iconUrl, iconTarget);

        ClickBinder.bind(itemLayout, clickListener);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.weight = 1.0f;
        itemLayout.setLayoutParams(layoutParams);

        return itemLayout;
    }

    /**
     * Animates translationX over 300 ms with acceleration. On a 1080 px wide display, sliding in
     * goes from 1080 to 0 and sliding out from 0 to 1080. Returns null when building it fails.
     */
    public final ObjectAnimator createSlideAnimator(boolean slideIn) {
        try {
            Point screenSize = ViewUtils.getDisplaySize();
            float startX = slideIn ? screenSize.x : 0.0f;
            float endX = slideIn ? 0.0f : screenSize.x;

            ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(this, PropertyValuesHolder.ofFloat(LinearLayout.TRANSLATION_X, startX, endX));
            animator.setDuration(300L);
            animator.setInterpolator(new android.view.animation.AccelerateInterpolator());
            return animator;
        } catch (Exception exception) {
            Logger.error(exception.getMessage());
            return null;
        }
    }

    /**
     * Called by the detach listener when the panel is detached while still showing. It runs the
     * same path as the close buttons, so the listener can be notified.
     */
    public void dismiss() {
        hide(true);
    }

    /**
     * Called from the base constructor, before the subclass's field initialisers have run.
     */
    public abstract ImageView createIconView(Context context);

    public abstract String getMainTitle();

    /**
     * Reports the showing flag instead of the view's real visibility, so callers of isShown see
     * whether the panel is logically open.
     */
    @Override
    public boolean isShown() {
        return showing;
    }

    /**
     * Moves the panel onto the current root view group and slides it in. Any failure is logged and
     * leaves the panel unattached.
     */
    public void show() {
        ViewGroup.MarginLayoutParams layoutParams;
        try {
            // Cleared while any old parent lets go, so that detach does not dismiss. Set true right
            // after, and stays true even when no root view is found and nothing is added.
            showing = false;

            if (getParent() != null) {
                ((ViewGroup) getParent()).removeView(this);
            }
            showing = true;

            // When no root is found, nothing is added, but showing stays true.
            ViewGroup rootViewGroup = ViewUtils.getRootViewGroup();
            if (rootViewGroup != null) {
                Activity activity = AppInspector.getInstance().getCurrentActivity();
                Point contentSize = ViewUtils.getContentSize(rootViewGroup);
                int decorTop = 0;

                if (ViewUtils.isActionBarActivity(activity)) {
                    decorTop = ViewUtils.getDecorTop(activity);
                }

                // Started before addView, so the first animation frame already places the panel at
                // screen width, off to the right.
                ObjectAnimator slideAnimator = createSlideAnimator(true);
                if (slideAnimator != null) {
                    slideAnimator.start();
                }

                // Stay above every other child of the root view
                float maxChildElevation = ViewUtils.getMaxChildElevation(rootViewGroup);
                if (maxChildElevation > ViewCompat.getElevation(this)) {
                    // Example: if the root's tallest child has elevation 12 and the panel is at
                    // 10, the panel becomes 13. Otherwise it keeps its own elevation.
                    ViewCompat.setElevation(this, Math.min(1.0f + maxChildElevation, Float.MAX_VALUE));
                }

                // The panel takes the content area's size and is shifted down by decorTop.
                // decorTop is only nonzero for action-bar activities. Any root that is not a
                // FrameLayout gets RelativeLayout params aligned to its top.
                if (rootViewGroup instanceof FrameLayout) {
                    layoutParams = new FrameLayout.LayoutParams(contentSize.x, contentSize.y);
                    layoutParams.topMargin = decorTop;
                } else {
                    RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(contentSize.x, contentSize.y);
                    layoutParams = relativeParams;
                    relativeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    relativeParams.topMargin = decorTop;
                }

                rootViewGroup.addView(this, layoutParams);
            }
        } catch (Exception exception) {
            Logger.error(exception.getMessage());
        }
    }

    /**
     * Clears showing first, so the removal at the end of the animation does not trigger dismiss
     * through the detach listener.
     */
    public void hide(boolean notifyDismiss) {
        showing = false;

        try {
            // If the animator is null, the panel is neither removed nor reported as dismissed.
            ObjectAnimator slideAnimator = createSlideAnimator(false);
            if (slideAnimator != null) {
                slideAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // The listener is called only when the panel still had a parent at the end
                        // of the animation, so hiding a panel that is not attached never notifies.
                        if (getParent() != null) {
                            ((ViewGroup) getParent()).removeView(ActivePanel.this);
                            if (notifyDismiss && getCallback(ActivePanel.this) != null) {
                                getCallback(ActivePanel.this).onPanelDismissed();
                            }
                        }
                    }
                });
                slideAnimator.start();
            }
        } catch (Exception exception) {
            Logger.error(exception.getMessage());
        }
    }

    /**
     * Static accessors that the anonymous listeners use to read the showing flag and the callback
     * of the enclosing panel.
     */
    public static boolean isShowing(ActivePanel panel) {
        return panel.showing;
    }

    public static DismissListener getCallback(ActivePanel panel) {
        return panel.callback;
    }
}

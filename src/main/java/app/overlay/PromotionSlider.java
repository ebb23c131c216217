/*
 * A ViewPager of promotion slides that tracks the current page and how many times each page was
 * viewed, and reports both to a CtaListener. Pages change through user swipes, seen in
 * onPageScrolled, or through navigate-button events on the bus, handled in onEvent. Both paths
 * report the slide being left, move previousIndex and currentIndex, bump the new page's view count
 * and call notifyState. notifyState writes the page back to the PagerStyle and reports progress.
 * On attach, the slider jumps to the pager's saved page, mirrors itself for right-to-left layouts
 * and adds dot indicators below itself in its parent.
 */
package app.overlay;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.material.tabs.TabLayout;

import androidx.viewpager.widget.ViewPager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class PromotionSlider extends ViewPager implements CtaHolder, EventBus.BroadcastListener, ViewPager.OnPageChangeListener {

    /**
     * Held weakly, so the slider does not keep the style object alive; notifyState skips the
     * write-back once the style has been collected.
     */
    public WeakReference<PagerStyle> pagerRef;

    public CtaHolder.CtaListener ctaListener;

    public Integer currentIndex;

    public String direction;

    public Boolean interactive;

    public Integer indicatorColor;

    public Boolean showIndicator;

    /**
     * Stays -1 until the first page change, so the first reports after creation carry -1 as the
     * last seen position.
     */
    public Integer previousIndex = -1;

    /**
     * Holds one entry per widget of the pager, in page order; the list is empty when the pager has
     * no widgets.
     */
    public ArrayList<Integer> slideViewCounts;

    public TabLayout tabLayout;

    public int initialIndex;

    public PromotionSlider(Context context, String direction, PagerStyle pager, CtaListener listener) {

        super(context);

        pagerRef = new WeakReference<>(pager);

        this.direction = direction;

        // When false, the two touch overrides disable swiping, but navigate events can still move
        // pages.
        interactive = pager.isEnableSwipe();

        int size = pager.getWidgets() != null ? pager.getWidgets().size() : 0;
        slideViewCounts = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            slideViewCounts.add(i, 0);
        }

        // Set current index:
        currentIndex = Integer.valueOf(0);

        // Registering here as well as on attach lets navigate events reach the slider before it is
        // attached.
        EventBus.getInstance().register(this, "walkme.sdk.NAVIGATE_BUTTON_PRESSED");
        // The first slide counts as viewed once because it shows on creation. This is skipped
        // when there are no pages.
        if (!slideViewCounts.isEmpty()) {
            slideViewCounts.set(currentIndex, 1);
        }
        showIndicator = pager.isShowIndicators();
        indicatorColor = pager.getIndicatorColorValue();
        // Kept for onAttachedToWindow, which moves to this page; currentIndex still starts at 0.
        initialIndex = pager.getCurrentPage();
        if (listener != null) {

            setCtaListener(listener);
        }

        // Reports the starting state to the listener only if one was set just above; otherwise
        // only the pager's page is written.
        notifyState();
    }

    private void setTabLayoutIndicator(final int selectedPosition) {

        try {

            if (showIndicator && tabLayout != null) {

                // Two drawables, each shared by all tabs of its kind; both get the same color, so
                // the selected dot differs from the others only by alpha.
                Drawable selectedIndicator = new ShapeDrawable(new OvalShape());
                Drawable unselectedIndicator = new ShapeDrawable(new OvalShape());

                if (indicatorColor != null) {

                    selectedIndicator.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_ATOP);
                    unselectedIndicator.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_ATOP);
                }

                // The TabLayout's first child is the strip that holds one view per tab.
                final ViewGroup tabStrip = (ViewGroup) tabLayout.getChildAt(0);
                Drawable indicatorDrawable;
                for (int i = 0; i < tabStrip.getChildCount(); i++) {
                    View tabView = tabStrip.getChildAt(i);

                    // Each dot is 8 dp square, with a 4 dp margin on every side.
                    ViewGroup.MarginLayoutParams layoutParams = new LinearLayout.LayoutParams(ViewUtils.dpToPxInt(8), ViewUtils.dpToPxInt(8));

                    layoutParams.setMargins(ViewUtils.dpToPxInt(4), ViewUtils.dpToPxInt(4), ViewUtils.dpToPxInt(4), ViewUtils.dpToPxInt(4));

                    tabView.setLayoutParams(layoutParams);

                    if (selectedPosition == i) {

                        tabView.setAlpha(1.0f);
                        indicatorDrawable = selectedIndicator;

                    } else {

                        tabView.setAlpha(0.4f);
                        indicatorDrawable = unselectedIndicator;
                    }
                    tabView.setBackground(indicatorDrawable);
                }
            }

        } catch (Exception e) {

            Logger.error("Cant draw tab layout indicators");
        }
    }

    /**
     * Reports the slide still shown, before the indices move, together with its view count so far.
     */
    public final void reportPreviousSlide() {

        if (ctaListener != null) {

            ctaListener.onSlideClicked(currentIndex, previousIndex, slideViewCounts.get(currentIndex));
        }
    }

    public final void updateIndicatorSelection(int selectedPosition) {

        try {

            if (showIndicator && tabLayout != null) {

                final ViewGroup tabStrip = (ViewGroup) tabLayout.getChildAt(0);

                for (int i = 0; i < tabStrip.getChildCount(); i++) {

                    View tabView = tabStrip.getChildAt(i);

                    if (selectedPosition == i) {

                        tabView.setAlpha(1.0f);

                    } else {

                        tabView.setAlpha(0.4f);
                    }
                }
            }

        } catch (Exception e) {

            Logger.error("Cant update tab layout indicators");
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        super.onPageScrolled(position, positionOffset, positionOffsetPixels);

        try {

            // Acts only when the scroll has settled on a different page (offset 0), so in-between
            // frames and scrolls back to the current page are ignored. Example: from page 0,
            // settling on page 1 reports clicked (0, -1, 1), then sets previous to 0, current to 1
            // and page 1's count to 1, and reports transferred (1, 0, 1).
            if (position != currentIndex) {

                if (positionOffset == 0) {

                    updateIndicatorSelection(position);

                    reportPreviousSlide();

                    previousIndex = currentIndex;
                    currentIndex = position;
                    slideViewCounts.set(currentIndex, slideViewCounts.get(currentIndex) + 1);
                    notifyState();
                }
            }

        } catch (Exception e) {

            Logger.logException(e);
        }

    }

    @Override
    public void onPageSelected(int i) {

    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    public final void notifyState() {

        if (pagerRef.get() != null) {

            pagerRef.get().setCurrentPage(currentIndex);
        }

        if (ctaListener != null) {

            // The empty check keeps a slider with no widgets from failing in the constructor's
            // notifyState call.
            ctaListener.onSlideTransferred(currentIndex, previousIndex, slideViewCounts.isEmpty() ? 0 : slideViewCounts.get(currentIndex));
        }
    }

    /**
     * Returns empty values to satisfy CtaHolder; the slider itself carries no CTA.
     */
    @Override
    public String getCta() {
        return "";
    }

    @Override
    public long getCtaId() {
        return 0;
    }

    @Override
    public void onEvent(String s, Bundle bundle) {

        try {

            // The report and previousIndex update run at once on the calling thread, while the
            // page move is posted to the main thread.
            if (s.equals("walkme.sdk.NAVIGATE_BUTTON_PRESSED")) {

                reportPreviousSlide();

                previousIndex = currentIndex;

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {

                        try {

                            // A "Slide" value of "Previous" goes back one page, and any other
                            // value goes forward one. A missing bundle or key throws, and the
                            // error is logged.
                            final int nextItem = (bundle.getString("Slide").equals("Previous") ? PromotionSlider.this.getCurrentItem() - 1 : PromotionSlider.this.getCurrentItem() + 1);

                            // With an adapter set, ViewPager clamps the item to its page range,
                            // and currentIndex is then read back from the pager. So at either end
                            // the page stays put, yet its view count still grows.
                            PromotionSlider.this.setCurrentItem(nextItem);

                            // Set current index:
                            currentIndex = PromotionSlider.this.getCurrentItem();

                            updateIndicatorSelection(currentIndex);

                            slideViewCounts.set(currentIndex, slideViewCounts.get(currentIndex) + 1);

                            notifyState();

                        } catch (Exception e) {

                            Logger.error(e.getMessage());
                        }
                    }
                });
            }

        } catch (Exception e) {

            Logger.error(e.getMessage());
        }
    }

    @Override
    public void onAttachedToWindow() {

        super.onAttachedToWindow();

        // Registered again here because onDetachedFromWindow unregisters it.
        EventBus.getInstance().register(this, "walkme.sdk.NAVIGATE_BUTTON_PRESSED");

        // Go to initial index:
        this.setCurrentItem(initialIndex);

        // Right-to-left is done by mirroring the whole pager about its vertical axis; the tab
        // layout below gets the same rotation.
        if (direction != null && direction.equals("rtl")) {

            this.setRotationY(180);
        }

        try {

            if (showIndicator) {

                // The cast requires a RelativeLayout parent; any other parent throws, the error is
                // logged and no indicators are added.
                final ViewGroup parent = (RelativeLayout) this.getParent();
                TabLayout tabLayout = new TabLayout(this.getContext());
                tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
                tabLayout.setSelectedTabIndicatorHeight(0);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewUtils.dpToPxInt(18));
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                parent.addView(tabLayout, layoutParams);
                // Creates one tab per adapter page and rebuilds the tabs when the adapter's data
                // changes.
                tabLayout.setupWithViewPager(PromotionSlider.this, true);

                if (direction != null && direction.equals("rtl")) {

                    tabLayout.setRotationY(180);
                }

                // setTabLayout styles the dots with page 0 selected, whatever initialIndex is.
                setTabLayout(tabLayout);
            }

        } catch (Throwable e) {

            Logger.error(e.getMessage());
        }
    }

    /**
     * The bus keys its listeners by toString, so the key stays the same while a view's own string
     * follows its layout and state.
     */
    @Override
    public String toString() {

        return getClass().getName() + "@" + Integer.toHexString(hashCode());
    }

    /**
     * A slider taken off the screen no longer reacts to navigate events.
     */
    @Override
    public void onDetachedFromWindow() {

        EventBus.getInstance().unregister(this);

        super.onDetachedFromWindow();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        // Returning false from both touch methods leaves touches unconsumed, so a non-interactive
        // pager never swipes.
        if (this.interactive) {

            return super.onInterceptTouchEvent(ev);

        } else {

            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        if (this.interactive) {

            return super.onTouchEvent(ev);

        } else {

            return false;
        }
    }

    public String getPromotionId() {

        return "";
    }

    public void setCtaListener(CtaHolder.CtaListener ctaListener) {
        this.ctaListener = ctaListener;
    }

    public void setTabLayout(TabLayout tabLayout) {

        this.tabLayout = tabLayout;
        setTabLayoutIndicator(0);
    }
}

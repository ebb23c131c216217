/*
 * PagerAdapter that builds each page on demand from the InAppElement at that position in items,
 * through WidgetBuilder, using the shared layout parameters and CTA callback. A page is added to
 * the container when created and removed when the pager destroys it. The page object returned is
 * the view itself, which isViewFromObject relies on.
 */
package app.overlay;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;

import app.model.Promotion;

import java.util.List;

public class SlidePagerAdapter extends PagerAdapter {
    public Context context;
    public List items;
    public Promotion promotion;
    public RelativeLayout.LayoutParams layoutParams;
    public CtaHolder.CtaListener callback;
    public String direction;

    public SlidePagerAdapter(Context context, List items, Promotion promotion, RelativeLayout.LayoutParams layoutParams, CtaHolder.CtaListener callback, String direction) {
        this.context = context;
        this.items = items;
        this.promotion = promotion;
        this.layoutParams = layoutParams;
        this.callback = callback;
        // direction stays null when none is given, and only the exact value "rtl" mirrors pages.
        if (direction != null)
            this.direction = direction;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // items is a raw List, and each entry is cast to InAppElement here, so it must hold only
        // those.
        View view = WidgetBuilder.createView(context, promotion, (InAppElement) items.get(position), layoutParams, callback);

        if (view != null) {
            // mirror the page for right-to-left layouts
            if (direction != null && direction.equals("rtl"))
                view.setRotationY(180);
            container.addView(view);
        }

        // A null view is replaced by a blank placeholder that is never added to the container.
        return view != null ? view : new View(context);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        return items.size();
    }

}

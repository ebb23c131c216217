/*
 * Static helpers that the bindings call to set visibility, list items, padding, icon and start
 * margin; each acts only on the view passed in and keeps no state.
 */
package app.ui.binding.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter;

import java.util.List;

/**
 * Binding adapters of the bindings. The bindings pass "hidden" flags: true hides the view.
 */
public final class ViewBindingAdapter {
    private ViewBindingAdapter() {
    }

    public static void setGone(View view, boolean gone) {
        view.setVisibility(gone ? View.GONE : View.VISIBLE);
    }

    /**
     * Passes the flag through unchanged, so setVisible(view, true) also makes the view GONE.
     */
    public static void setVisible(View view, boolean hidden) {
        setGone(view, hidden);
    }

    /**
     * Pushes the list into the RecyclerView's delegation adapter, once the screen has set one.
     */
    @SuppressWarnings("unchecked")
    public static void setItems(RecyclerView view, List items) {
        // With no adapter, or one of another type, the items are not applied.
        if (view.getAdapter() instanceof ListDelegationAdapter) {
            ListDelegationAdapter adapter = (ListDelegationAdapter) view.getAdapter();
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }
    }

    public static void setPaddingBottom(View view, Integer padding) {
        // A null padding leaves the bottom padding as it was; the other three sides are always
        // kept.
        if (padding != null) {
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), padding);
        }
    }

    public static void setPaddingTop(View view, int padding) {
        view.setPadding(view.getPaddingLeft(), padding, view.getPaddingRight(), view.getPaddingBottom());
    }

    public static void setIconResId(ImageView view, Integer resId) {
        if (resId != null) {
            view.setImageResource(resId);
        }
    }

    public static void setMarginStart(View view, int margin) {
        // The view's layout params must be MarginLayoutParams, or this cast throws; setting them
        // back requests a new layout.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.setMarginStart(margin);
        view.setLayoutParams(params);
    }
}

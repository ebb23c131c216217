/*
 * A RecyclerView fixed to a vertical linear layout, to which setDivider can add a row separator
 * drawn from a style.
 */
package app.overlay;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/** The vertical list of a list or onboarding-list widget, with the divider its style asks for. */
public class ItemListView extends RecyclerView {

    public ItemListView(Context context) {
        super(context);
        setLayoutManager(new LinearLayoutManager(context));
    }

    /** A one-pixel line of the divider's colour between the rows, when it is shown. */
    public void setDivider(StyleConfig divider) {
        // A hidden divider adds nothing. The style must not be null, and its colour string must
        // parse.
        if (!divider.isVisible()) {
            return;
        }
        GradientDrawable line = new GradientDrawable();
        line.setColor(Color.parseColor(divider.getColor()));
        // The drawable's intrinsic size sets the line's thickness, 1 pixel in a vertical list.
        // Calling this again adds a second decoration.
        line.setSize(1, 1);
        DividerItemDecoration decoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        decoration.setDrawable(line);
        addItemDecoration(decoration);
    }
}

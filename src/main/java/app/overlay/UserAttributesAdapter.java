/*
 * ListView adapter showing name/value pairs either as a bold header row on a light grey background
 * or as a two-line title and value row. getView builds a new row on every call without reusing
 * convertView, and points the shared titleView, valueView and publicView fields at the views of
 * the row built last.
 */
package app.overlay;

import androidx.core.view.ViewCompat;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class UserAttributesAdapter extends BaseAdapter {
    public Context context;
    public ArrayList<Pair<String, String>> attributes;
    public TextView titleView;
    public TextView valueView;
    public TextView publicView;

    public UserAttributesAdapter(Context context, ArrayList<Pair<String, String>> elements) {
        this.context = context;
        this.attributes = elements;
    }

    /**
     * Its "Public" text is replaced in getView by the entry name.
     */
    public final TextView createPublicView() {
        int padding = ViewUtils.dpToPxInt(15);
        publicView = new TextView(context);
        publicView.setText("Public");
        publicView.setTextSize(Theme.MAX_ITEMS);
        publicView.setId(ViewIds.publicLabel);
        publicView.setPadding(padding, padding, padding, padding);
        publicView.setTextColor(Color.BLACK);
        publicView.setTypeface(null, Typeface.BOLD);
        publicView.setBackgroundColor(Color.parseColor("#f6f6f6"));
        return publicView;
    }

    public final RelativeLayout createAttributeRow() {
        int pad = ViewUtils.dpToPxInt(5);
        int sidePad = ViewUtils.dpToPxInt(8);

        RelativeLayout row = new RelativeLayout(this.context);
        // Blocks focus on the children so the list row itself receives selection.
        row.setDescendantFocusability(RelativeLayout.FOCUS_BLOCK_DESCENDANTS);

        row.setPadding(sidePad, pad, sidePad, pad);

        LinearLayout rowLinearLayout = new LinearLayout(context);

        ViewGroup.LayoutParams llParams =
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        rowLinearLayout.setOrientation(LinearLayout.VERTICAL);
        rowLinearLayout.setPadding(pad, pad, pad, pad);
        rowLinearLayout.setLayoutParams(llParams);

        titleView = new TextView(context);
        titleView.setFocusable(false);
        titleView.setFocusableInTouchMode(false);
        titleView.setClickable(false);
        titleView.setId(ViewIds.attributeTitle);

        // Placeholder text, replaced in getView.
        titleView.setText("User Attributes title");
        try {
            // Any Throwable is logged so a failure here does not stop the row from being built.
            ViewCompat.setLayoutDirection(titleView, View.LAYOUT_DIRECTION_LTR);
        } catch (Throwable e) {
            Logger.error(e.getMessage());
        }
        titleView.setTextColor(Color.parseColor(Theme.COLOR_DARK_GREY));
        titleView.setTextSize(20);

        LinearLayout.LayoutParams tvLlParams =
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        titleView.setLayoutParams(tvLlParams);

        titleView.setTextAppearance(context, android.R.style.TextAppearance_Widget_TextView);
        rowLinearLayout.addView(titleView);

        valueView = new TextView(context);
        valueView.setId(ViewIds.attributeValue);
        // The value sits half of the row padding below the title.
        valueView.setPadding(0, pad / 2, 0, 0);

        valueView.setText("User Attributes value");
        valueView.setTextColor(Color.parseColor(Theme.COLOR_TRANSLUCENT_DARK));
        valueView.setTextSize(12);

        LinearLayout.LayoutParams tvLlParams2 =
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        valueView.setLayoutParams(tvLlParams2);

        rowLinearLayout.addView(valueView);

        row.addView(rowLinearLayout);
        return row;
    }

    @Override
    public int getCount() {
        return this.attributes.size();
    }

    @Override
    public Object getItem(int position) {
        return this.attributes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row;
        Pair<String, String> attribute = attributes.get(position);
        // A "Public"/"Private" entry without a value is shown as a section header
        if ((attribute.first.equals("Public") || attribute.first.equals("Private"))
                && attribute.second.isEmpty()) {
            row = createPublicView();
            publicView = row.findViewById(ViewIds.publicLabel);
            publicView.setText(attribute.first);
        } else {
            row = createAttributeRow();
            // These lookups find the views just created in createAttributeRow through their ids.
            titleView = row.findViewById(ViewIds.attributeTitle);
            valueView = row.findViewById(ViewIds.attributeValue);
            if (titleView != null) {
                titleView.setText(attribute.first);
            }
            if (valueView != null) {
                valueView.setText(attribute.second);
            }
        }
        return row;
    }
}

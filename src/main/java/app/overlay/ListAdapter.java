/*
 * Binds EventInfo items into list rows showing the name, the type, an enabled-state color swatch
 * and a checkbox whose state comes from a shared map keyed by event id.
 */
package app.overlay;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

public class ListAdapter extends PromotionListAdapter {
    public HashMap checkedStates;


    public ListAdapter(Context context, List<EventInfo> items, HashMap checkState) {
        super(context, items);
        this.checkedStates = checkState;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row has its child views looked up again by id, because the adapter keeps them
        // in shared fields that must point at the row being bound.
        if (convertView == null)
            convertView = this.createItemView();
        else {
            this.titleView = convertView.findViewById(ViewIds.TITLE);
            this.typeView = convertView.findViewById(ViewIds.TYPE);
            this.imageView = convertView.findViewById(ViewIds.IMAGE);
            this.checkBox = convertView.findViewById(ViewIds.CHECK_BOX);
        }
        EventInfo item = (EventInfo) this.items.get(position);
        if (this.titleView != null) this.titleView.setText(item.getName());
        if (this.typeView != null) this.typeView.setText(item.getType());
        if (this.imageView != null) {
            if (item.isEnabled())
                this.imageView.setImageDrawable(createColorDrawable("#FF00EB97"));
            else {
                this.imageView.setImageDrawable(createColorDrawable("#FFFF6060"));
            }
        }
        if (this.checkedStates != null && this.checkBox != null) {
            // The id must parse as a long, otherwise getView throws. The box is checked only when
            // the map holds Boolean true under that Long key, so keys stored as another type never
            // match.
            Long key = Long.parseLong(item.getId());
            this.checkBox.setChecked(this.checkedStates.containsKey(key) && this.checkedStates.get(key) != null && (Boolean) this.checkedStates.get(key));
        }
        return convertView;
    }
}

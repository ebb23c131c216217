/*
 * Adapts a list of EventInfo items for a list view on top of PromotionListAdapter, reusing its
 * context, items, titleView, imageView and button fields. An item whose id is "-1" is drawn as a
 * plain text header, and every other item is drawn as a promotion row whose button reads "Find".
 * getView builds a fresh row on every call and then writes the item's name into the header or
 * title view.
 */
package app.overlay;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class ElementListAdapter extends PromotionListAdapter {

    /**
     * Points at the most recently built header only; each header row that is built replaces it.
     */
    public TextView headerView;

    public ElementListAdapter(Context context, List eventList) {
        super(context, eventList);
    }

    /**
     * The numeric value of Theme.MAX_ITEMS is used as the text size, and the EXPAND_ID id lets
     * getView find the label again by id.
     */
    public final TextView createHeaderView(){

        String SCREEN_LABEL = "Other screen elements";
        int padding = ViewUtils.dpToPxInt(15);

        headerView = new TextView(context);
        headerView.setText(SCREEN_LABEL);
        headerView.setTextSize(Theme.MAX_ITEMS);
        headerView.setId(ViewIds.EXPAND_ID);
        headerView.setPadding(padding, padding, padding, padding);

        return headerView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        try {
            TextView labelView;
            // Both branches build a new view, so a recycled convertView is never reused and every
            // call pays for a full row.
            if (convertView == null) {

                EventInfo promo = (EventInfo) this.items.get(position);
                // An id of "-1" marks a header row; an item with a null id is treated as an
                // ordinary promotion row.
                if(promo.getId() != null && promo.getId().equals("-1")){

                    convertView = this.createHeaderView();
                    // findViewById also matches the view it is called on, so this returns the
                    // header TextView itself.
                    headerView = (TextView) convertView.findViewById(ViewIds.EXPAND_ID);
                    labelView = headerView;
                }
                else{
                    convertView = this.createPromotionView();

                    // Initialize UI elements
                    titleView = (TextView) convertView.findViewById(ViewIds.TITLE_ID);
                    imageView = (ImageView) convertView.findViewById(ViewIds.IMAGE_ID);
                    button = (Button) convertView.findViewById(ViewIds.BUTTON_ID);

                    if(button != null){
                        button.setText("Find");
                    }
                    labelView = titleView;
                }
            }
            else {
                EventInfo promo = (EventInfo) this.items.get(position);
                if(promo.getId() != null && promo.getId().equals("-1")){

                    convertView = this.createHeaderView();
                    headerView = (TextView) convertView.findViewById(ViewIds.EXPAND_ID);
                    labelView = headerView;
                }
                else{

                    convertView = this.createPromotionView();

                    // Initialize UI elements
                    titleView = (TextView) convertView.findViewById(ViewIds.TITLE_ID);
                    imageView = (ImageView) convertView.findViewById(ViewIds.IMAGE_ID);
                    button = (Button) convertView.findViewById(ViewIds.BUTTON_ID);

                    if(button != null){
                        button.setText("Find");
                    }
                    labelView = titleView;
                }
            }

            // A failed cast or a bad position is logged, and the method then returns whatever
            // convertView holds at that point, which may be the caller's original view or null.
            EventInfo eventItem = (EventInfo) this.items.get(position);
            labelView.setText(eventItem.getName());
        }
        catch (Exception e){
            Logger.error(e.getMessage());
        }

        return convertView;
    }
}

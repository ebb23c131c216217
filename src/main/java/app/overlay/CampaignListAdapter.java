/*
 * Binds EventInfo rows for a list: each row shows an image chosen by the event's enabled flag, the
 * event name, and a button labelled "recapture" that is shown only when showRecapture is set.
 */
package app.overlay;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class CampaignListAdapter extends PromotionListAdapter {
    public boolean showRecapture;

    public CampaignListAdapter(Context context, List items, boolean showRecapture) {
        super(context, items);
        this.showRecapture = showRecapture;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        try {
            if (view == null) {
                view = createPromotionView();
            } else {
                titleView = (TextView) view.findViewById(ViewIds.TITLE);
                imageView = (ImageView) view.findViewById(ViewIds.IMAGE);
                button = (Button) view.findViewById(ViewIds.BUTTON);
            }
            // An item that is not an EventInfo throws here; the exception is logged and the view
            // comes back unbound.
            EventInfo event = (EventInfo) items.get(position);
            loadImage(imageView, event.isEnabled());
            if (titleView != null) {
                titleView.setText(event.getName());
            }
            if (button != null) {
                if (showRecapture) {
                    button.setText("recapture");
                } else {
                    // INVISIBLE keeps the button's space in the row, so rows line up whatever the
                    // flag.
                    button.setVisibility(View.INVISIBLE);
                }
            }
        } catch (Exception e) {
            Logger.i(e.getMessage());
        }
        return view;
    }
}

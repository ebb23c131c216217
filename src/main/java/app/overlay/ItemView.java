package app.overlay;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * A cell of the walk-thru map in power mode (ItemAdapter): the step's title; a tap reports the
 * cell's position to the map. Sized like ClickableItemView.
 */
public class ItemView extends RelativeLayout {
    private final ItemListener listener;
    private final TextView title;
    private PanelSettings currentObject;

    public interface ItemListener {
        void onPointTapped(android.graphics.Point point);
    }

    public ItemView(Context context, ItemListener listener, boolean editable) {
        super(context);
        this.listener = listener;
        setLayoutParams(new RelativeLayout.LayoutParams(ViewUtils.dpToPxInt(136), ViewUtils.dpToPxInt(96)));
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(Color.parseColor(Theme.COLOR_TEXT_DARK));
        addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOnClickListener(v -> {
            if (this.listener != null && currentObject != null) {
                this.listener.onPointTapped(currentObject.getPosition());
            }
        });
        // After setOnClickListener, which makes the view clickable.
        setClickable(editable);
    }

    public void setObject(PanelSettings object) {
        currentObject = object;
        title.setText(object.getLabel());
    }

    public PanelSettings getCurrentObject() {
        return currentObject;
    }
}

/*
 * A 136x96 dp tap target that starts fully transparent (alpha 0). Every tap calls the item
 * listener's onPointTapped with null, and setCurrentObject only stores a TextValue for
 * getCurrentObject to return.
 */
package app.overlay;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

public class ClickableItemView extends RelativeLayout implements View.OnClickListener {
    public ItemView.ItemListener listener;
    public TextValue currentObject;

    public ClickableItemView(Context context, ItemView.ItemListener itemListener) {
        super(context);
        listener = itemListener;
        setLayoutParams(new RelativeLayout.LayoutParams(ViewUtils.dpToPxInt(136), ViewUtils.dpToPxInt(96)));
        ClickBinder.bind(this, this);
        setAlpha(0.0f);
    }

    public TextValue getCurrentObject() {
        return currentObject;
    }

    @Override
    public void onClick(View view) {
        if (listener != null) {
            listener.onPointTapped(null);
        }
    }

    public void setCurrentObject(TextValue textValue) {
        currentObject = textValue;
    }
}

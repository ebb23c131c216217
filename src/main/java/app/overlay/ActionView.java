/*
 * Fills its parent with a Theme.OVERLAY_BLACK_ALPHA backdrop and a centred white title set from
 * the snapshot's name. show makes the view visible and then turns capture on. dismiss, run by a
 * tap anywhere on the view, hides it and turns capture off. hide alone only hides the view,
 * without telling the listener.
 */
package app.overlay;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The power-mode popup over the screen while a mandatory step plays: it names the campaign, and a
 * tap dismisses it, which ends the capture of views for the bubble states.
 */
public class ActionView extends RelativeLayout {
    private final PopupListener listener;
    private final TextView title;

    public interface PopupListener {
        void onCaptureEnabled(boolean enabled);
    }

    public ActionView(Context context, PopupListener listener) {
        super(context);
        this.listener = listener;
        setBackgroundColor(Theme.OVERLAY_BLACK_ALPHA);
        title = new TextView(context);
        title.setTextColor(Color.WHITE);
        title.setGravity(Gravity.CENTER);
        addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Being clickable, the view takes every tap on its area, so those taps don't reach the
        // views beneath it.
        setOnClickListener(v -> dismiss());
    }

    public void setPromotion(PromotionSnapshot snapshot) {
        title.setText(snapshot.getName());
    }

    public void show() {
        setVisibility(View.VISIBLE);
        listener.onCaptureEnabled(true);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    public boolean isShowing() {
        // True only for VISIBLE; an INVISIBLE view also counts as not showing.
        return getVisibility() == View.VISIBLE;
    }

    public void dismiss() {
        hide();
        listener.onCaptureEnabled(false);
    }
}

/*
 * Adapts View.OnClickListener to ClickHandler. One handler can own several listeners and tell them
 * apart by the int id each was built with, which onClick passes along with the clicked view.
 */
package app.ui.listener;

import android.view.View;

/**
 * Click listener of the bindings: hands each click to the binding with the id it was made with.
 */
public final class ClickListener implements View.OnClickListener {
    private final ClickHandler handler;
    private final int id;

    public ClickListener(ClickHandler handler, int id) {
        this.handler = handler;
        this.id = id;
    }

    @Override
    public void onClick(View view) {
        handler.onClick(id, view);
    }

    public interface ClickHandler {
        void onClick(int id, View view);
    }
}

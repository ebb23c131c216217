/*
 * Its nested Binder registers key 3, so createBinder hands back the bound ToolbarAction as its
 * ViewBinder.
 */
package app.component;

import app.binder.ViewBinder;
import app.presenter.ViewModel;

/**
 * A component presenter of view type 3; it is its own ViewBinder.
 */
public interface ToolbarAction extends ViewModel, ViewBinder {

    class Binder extends ComponentBinder {
        public Binder() {
            super(3);
        }
    }
}

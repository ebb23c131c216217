/*
 * Its nested Binder registers key 0, so createBinder hands back the bound ViewAction as its
 * ViewBinder.
 */
package app.component;

import app.binder.ViewBinder;
import app.presenter.ViewModel;

/**
 * A component presenter of view type 0; it is its own ViewBinder.
 */
public interface ViewAction extends ViewModel, ViewBinder {

    class Binder extends ComponentBinder {
        public Binder() {
            super(0);
        }
    }
}

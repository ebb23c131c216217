/*
 * Its nested Binder registers key 2, so createBinder hands back the bound MenuAction as its
 * ViewBinder.
 */
package app.component;

import app.binder.ViewBinder;
import app.presenter.ViewModel;

/**
 * A component presenter of view type 2; it is its own ViewBinder.
 */
public interface MenuAction extends ViewModel, ViewBinder {

    class Binder extends ComponentBinder {
        public Binder() {
            super(2);
        }
    }
}

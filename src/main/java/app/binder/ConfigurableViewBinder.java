/*
 * A PresenterBinder that BinderFactory also hands the view owner before building its ViewBinder.
 */
package app.binder;

import app.view.ViewOwner;

public interface ConfigurableViewBinder extends PresenterBinder {
    ConfigurableViewBinder attachPresenter(ViewOwner viewOwner);
}

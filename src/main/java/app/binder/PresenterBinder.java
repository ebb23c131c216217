/*
 * Keyed binder that takes a presenter and then builds a ViewBinder for it.
 */
package app.binder;

import app.text.Keyed;

import app.presenter.ViewModel;

public interface PresenterBinder extends Keyed {

    PresenterBinder bindPresenter(ViewModel presenter);

    ViewBinder createBinder();
}

/*
 * Holds one type key and the last presenter bound; bindPresenter returns this object so its call
 * can chain with createBinder.
 */
package app.component;

import app.binder.PresenterBinder;
import app.binder.ViewBinder;
import app.presenter.ViewModel;

/**
 * The binder of one component type, registered under that type. Component presenters build their
 * own views, so the bound presenter is the ViewBinder it hands out.
 */
class ComponentBinder implements PresenterBinder {
    private final int key;
    private ViewModel presenter;

    ComponentBinder(int key) {
        this.key = key;
    }

    @Override
    public int getKey() {
        return key;
    }

    @Override
    public PresenterBinder bindPresenter(ViewModel presenter) {
        this.presenter = presenter;
        return this;
    }

    @Override
    public ViewBinder createBinder() {
        // Returns null before any presenter is bound; a bound presenter that is not a ViewBinder
        // throws ClassCastException here.
        return (ViewBinder) presenter;
    }
}

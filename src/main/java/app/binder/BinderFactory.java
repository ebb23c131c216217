/*
 * Builds view binders for presenters by looking up a registered binder by an integer type key. The
 * Builder collects an owner and a set of binders, using four defaults when none were set, and
 * validates them. The constructor then indexes the binders into a sparse array by key.
 * createBinderFor binds the presenter to the matching binder, hands it the owner when it is
 * configurable, and asks it for a new ViewBinder.
 */
package app.binder;

import app.text.KeyedMapper;

import app.util.ValidationUtils;

import app.component.MenuAction;
import app.component.ToolbarAction;
import app.component.ViewAction;
import app.component.ViewPresenter;

import androidx.collection.SparseArrayCompat;

import app.presenter.ViewModel;

import app.view.ViewOwner;

public class BinderFactory {

    private final ViewOwner viewOwner;

    /**
     * Keyed by each binder's key and filled once in the constructor.
     */
    private SparseArrayCompat binderRegistry;

    public ViewBinder createBinderFor(int type, ViewModel presenter) {
        // The same registered binder object serves every call for this type, receiving each
        // presenter in turn.
        PresenterBinder binder = (PresenterBinder) binderRegistry.get(type);
        if(binder == null) {
            throw new IllegalStateException("Unknown ViewBinder Type for Presenter: " + presenter.getClass().getSimpleName());
        }
        binder.bindPresenter(presenter);
        if(binder instanceof ConfigurableViewBinder) {
            ConfigurableViewBinder configurable = (ConfigurableViewBinder)binder;
            configurable.attachPresenter(viewOwner);
        }
        return binder.createBinder();
    }

    private BinderFactory(Builder builder){
        this.viewOwner = builder.owner;
        this.binderRegistry = KeyedMapper.toSparseArray(builder.binders, PresenterBinder.class);
    }

    public static class Builder {
        private ViewOwner owner;
        private PresenterBinder[] binders;

        public Builder setOwner(ViewOwner owner) {
            this.owner = owner;
            return this;
        }

        public BinderFactory build(){
            // Only a null array triggers the defaults; an empty array set through setBinders is
            // kept as it is.
            if(binders == null){
                setBinders(new ViewAction.Binder(),
                        new ViewPresenter.Binder(),
                        new MenuAction.Binder(),
                        new ToolbarAction.Binder());
            }
            ValidationUtils.validate(binders);
            return new BinderFactory(this);
        }

        final Builder setBinders(PresenterBinder... binders) {
            this.binders = binders;
            return this;
        }

    }
}

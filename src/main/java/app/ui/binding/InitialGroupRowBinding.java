/*
 * Declares the abstract binding for R.layout.item_initial_group_row. It holds final references to
 * the row's views and a protected view model field. Callers inflate through either overload, which
 * both end in ViewDataBinding.inflateInternal, and then call setViewModel. The concrete subclass
 * implements setViewModel and does all reading of the view model and writing of the views.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.galsabex.root.platts.R;
import com.galsabex.root.platts.widget.common.ui.delegate.InitialGroupRowViewModel;

public abstract class InitialGroupRowBinding extends ViewDataBinding {

    // variables
    protected InitialGroupRowViewModel viewModel;
    // views
    public final ImageView iconView;
    public final View backgroundView;
    public final ConstraintLayout rootLayout;
    public final TextView textView;
    public final TextView titleView;

    protected InitialGroupRowBinding(Object _bindingComponent, View _root, int _localFieldCount
        , ImageView iconView
        , View backgroundView
        , ConstraintLayout rootLayout
        , TextView textView
        , TextView titleView
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.iconView = iconView;
        this.backgroundView = backgroundView;
        this.rootLayout = rootLayout;
        this.textView = textView;
        this.titleView = titleView;
    }

    public static InitialGroupRowBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        DataBindingUtil.getDefaultComponent();
        // Passes a null component, so a binding inflated this way gets no binding component.
        return inflate(inflater, root, attachToRoot, null);
    }

    public static InitialGroupRowBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object component) {
        // inflateInternal returns a ViewDataBinding, and the cast depends on this layout resource
        // producing a subclass of this binding; any other subclass throws ClassCastException here.
        return (InitialGroupRowBinding) ViewDataBinding.inflateInternal(inflater, R.layout.item_initial_group_row, root, attachToRoot, component);
    }

    //getters and setters
    public InitialGroupRowViewModel getViewModel() {
        return viewModel;
    }

    /**
     * The shown subclass stores the value in viewModel, marks its view-model dirty bit and
     * requests a rebind, so the views update on the next pass rather than at once.
     */
    public abstract void setViewModel(InitialGroupRowViewModel viewModel);
}

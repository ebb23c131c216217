/*
 * Declares the abstract binding for R.layout.item_pickable_multiplie_row. It keeps six final view
 * references and the protected view model field that the concrete subclass reads while binding.
 * Callers get an instance from either inflate overload and then call setViewModel. The constructor
 * only stores the views that the subclass passes from its mapped array.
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
import com.galsabex.root.platts.widget.common.ui.delegate.PickableMultiplieRowViewModel;

public abstract class PickableMultiplieRowBinding extends ViewDataBinding {

    // variables
    protected PickableMultiplieRowViewModel viewModel;
    // views
    public final ImageView iconView;
    public final View dividerView;
    public final ImageView expandIconView;
    public final View marginView;
    public final ConstraintLayout rootLayout;
    public final TextView titleView;

    protected PickableMultiplieRowBinding(Object _bindingComponent, View _root, int _localFieldCount
        , ImageView iconView
        , View dividerView
        , ImageView expandIconView
        , View marginView
        , ConstraintLayout rootLayout
        , TextView titleView
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.iconView = iconView;
        this.dividerView = dividerView;
        this.expandIconView = expandIconView;
        this.marginView = marginView;
        this.rootLayout = rootLayout;
        this.titleView = titleView;
    }

    public static PickableMultiplieRowBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        DataBindingUtil.getDefaultComponent();
        return inflate(inflater, root, attachToRoot, null);
    }

    public static PickableMultiplieRowBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object component) {
        // The cast succeeds only if inflateInternal produces a subclass of this binding for this
        // layout; otherwise it throws ClassCastException.
        return (PickableMultiplieRowBinding) ViewDataBinding.inflateInternal(inflater, R.layout.item_pickable_multiplie_row, root, attachToRoot, component);
    }

    //getters and setters
    public PickableMultiplieRowViewModel getViewModel() {
        return viewModel;
    }

    /**
     * The shown implementation stores the model, sets its view-model dirty bit and requests a
     * rebind, so all five observed fields are re-read on the next pass.
     */
    public abstract void setViewModel(PickableMultiplieRowViewModel viewModel);
}

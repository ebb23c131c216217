/*
 * Declares the abstract binding for R.layout.item_pickable_row. It holds final references to the
 * divider, root layout, icon and expand icon, together with the protected view model field. A
 * subclass implements setViewModel and the view writes. Both inflate overloads end in
 * ViewDataBinding.inflateInternal; the three-argument one passes a null component.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.galsabex.root.platts.R;
import com.galsabex.root.platts.widget.common.ui.delegate.PickableRowViewModel;

public abstract class PickableRowBinding extends ViewDataBinding {

    // variables
    protected PickableRowViewModel viewModel;
    // views
    public final View dividerView;
    public final ConstraintLayout rootLayout;
    public final ImageView iconView;
    public final ImageView expandIconView;

    protected PickableRowBinding(Object _bindingComponent, View _root, int _localFieldCount
        , View dividerView
        , ConstraintLayout rootLayout
        , ImageView iconView
        , ImageView expandIconView
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        // The view references are final, so they stay fixed for the lifetime of the binding.
        this.dividerView = dividerView;
        this.rootLayout = rootLayout;
        this.iconView = iconView;
        this.expandIconView = expandIconView;
    }

    public static PickableRowBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        DataBindingUtil.getDefaultComponent();
        return inflate(inflater, root, attachToRoot, null);
    }

    public static PickableRowBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object component) {
        // The cast works only when inflating this layout yields a subclass of this binding;
        // otherwise it throws ClassCastException.
        return (PickableRowBinding) ViewDataBinding.inflateInternal(inflater, R.layout.item_pickable_row, root, attachToRoot, component);
    }

    //getters and setters
    public PickableRowViewModel getViewModel() {
        return viewModel;
    }

    public abstract void setViewModel(PickableRowViewModel viewModel);
}

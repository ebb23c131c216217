/*
 * Abstract data binding base for the activity_configuration layout. It exposes the layout's
 * FrameLayout container to subclasses and callers. The static inflate methods inflate that layout
 * through ViewDataBinding and return the binding the library creates for it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.galsabex.root.platts.R;

public abstract class FrameBinding extends ViewDataBinding {

    /**
     * The container that subclasses pass in from their view mapping; ConstraintFrameBinding pads
     * its top.
     */
    @NonNull
    public final FrameLayout container;

    /**
     * localFieldCount is the number of observed-field slots the subclass registers;
     * ConstraintFrameBinding passes 0.
     */
    protected FrameBinding(Object bindingComponent, View root, int localFieldCount, FrameLayout container) {
        super(bindingComponent, root, localFieldCount);
        this.container = container;
    }

    public static FrameBinding inflate(@NonNull LayoutInflater inflater) {
        DataBindingUtil.getDefaultComponent();
        return inflateWith(inflater, null);
    }

    /**
     * Inflates activity_configuration with no parent and does not attach it, so the caller must add the root
     * to a view hierarchy.
     */
    public static FrameBinding inflateWith(@NonNull LayoutInflater inflater, Object bindingComponent) {
        return ViewDataBinding.inflateInternal(inflater, R.layout.activity_configuration, null, false, bindingComponent);
    }
}

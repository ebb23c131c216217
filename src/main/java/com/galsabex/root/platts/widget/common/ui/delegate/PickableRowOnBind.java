/*
 * Runs each time a pickable row is bound. It pushes the holder's current item into the view
 * model's item LiveData and installs a new accessibility delegate on the row's root layout, so the
 * announced state matches the newly bound item.
 */
package com.galsabex.root.platts.widget.common.ui.delegate;

import androidx.core.view.ViewCompat;

import app.ui.binding.PickableRowBinding;

import java.util.List;

import kotlin.Unit;

final class PickableRowOnBind extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    final com.hannesdorfmann.adapterdelegates4.dsl.AdapterDelegateViewBindingViewHolder holder;
    final android.content.Context context;
    final app.preferences.ResourceProvider resources;
    
    PickableRowOnBind(com.hannesdorfmann.adapterdelegates4.dsl.AdapterDelegateViewBindingViewHolder holder, android.content.Context context, app.preferences.ResourceProvider resources) {
        super(1);
        this.holder = holder;
        this.context = context;
        this.resources = resources;
    }

    @java.lang.Override()
    public java.lang.Object invoke(java.lang.Object it) {
        invoke((List) it);
        return Unit.INSTANCE;
    }
    
    public final void invoke(@org.jetbrains.annotations.NotNull()
    java.util.List it) {
        PickableRowViewModel model = ((PickableRowBinding) holder.getBinding()).getViewModel();
        androidx.lifecycle.MutableLiveData item;
        // If the binding has no view model, or its item LiveData is null, the value update is
        // skipped, but the accessibility delegate is still replaced.
        if (model != null) {
            item = model.getItem();
        } else {
            item = null;
        }
        if (item != null) {
            item.setValue(holder.getItem());
        }
        ViewCompat.setAccessibilityDelegate(((PickableRowBinding) holder.getBinding()).rootLayout,
                new PickableRowAccessibilityDelegate(context, holder, resources));
    }
}

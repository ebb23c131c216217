/*
 * Runs on every bind of a pickable row. It puts the whole bound PickableMultiplieRowItem into the
 * view model's item LiveData, then installs a new PickableMultiplieRowAccessibilityDelegate on the
 * row's root layout. That delegate keeps the same holder, so it reads the bound item and icon when
 * node info is requested.
 */
package com.galsabex.root.platts.widget.common.ui.delegate;

import com.hannesdorfmann.adapterdelegates4.dsl.AdapterDelegateViewBindingViewHolder;

import androidx.core.view.ViewCompat;
import androidx.lifecycle.MutableLiveData;

import app.preferences.ResourceProvider;
import app.ui.binding.PickableMultiplieRowBinding;

import kotlin.Unit;

import java.util.List;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class PickableMultiplieRowOnBind extends Lambda implements Function1 {
    final AdapterDelegateViewBindingViewHolder scope;
    final ResourceProvider resources;

    /**
     * scope is the view holder this callback was registered on, so getItem returns whichever item
     * is bound at call time.
     */
    PickableMultiplieRowOnBind(AdapterDelegateViewBindingViewHolder scope, ResourceProvider resources) {
        super(1);
        this.scope = scope;
        this.resources = resources;
    }

    @Override
    public Object invoke(Object payloads) {
        invoke((List<?>) payloads);
        return Unit.INSTANCE;
    }

    /** bind the data */
    public final void invoke(List<?> it) {
        // The payload list is only checked for null; full and partial binds do the same work.
        Intrinsics.checkNotNullParameter(it, "it");
            PickableMultiplieRowViewModel model = ((PickableMultiplieRowBinding)scope.getBinding()).getViewModel();
            // Unlike the initial group row, the whole item is stored, not just its caption. With
            // no view model the item is skipped, but the accessibility delegate is still
            // installed.
            MutableLiveData<PickableMultiplieRowItem> item = model != null ? model.getItem() : null;
            if (item != null)
                item.setValue((PickableMultiplieRowItem) scope.getItem());

        // accessibility
        ViewCompat.setAccessibilityDelegate(((PickableMultiplieRowBinding)scope.getBinding()).rootLayout, new PickableMultiplieRowAccessibilityDelegate(scope, resources));

    }
}

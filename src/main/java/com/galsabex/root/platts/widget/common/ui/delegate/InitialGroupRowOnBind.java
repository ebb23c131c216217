/*
 * Runs on every bind of an initial group row. It copies the bound InitialGroupItem's caption into
 * the view model's item LiveData, then installs an InitialGroupRowAccessibilityDelegate on the
 * row's root layout. The view model is read from the binding, where RowInflater placed it when the
 * row was created.
 */
package com.galsabex.root.platts.widget.common.ui.delegate;

import com.hannesdorfmann.adapterdelegates4.dsl.AdapterDelegateViewBindingViewHolder;

import androidx.core.view.ViewCompat;
import androidx.lifecycle.MutableLiveData;

import app.preferences.ResourceProvider;
import app.ui.binding.InitialGroupRowBinding;

import kotlin.Unit;

import java.util.List;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class InitialGroupRowOnBind extends Lambda implements Function1 {
    final AdapterDelegateViewBindingViewHolder scope;
    final ResourceProvider resources;

    /**
     * scope is the view holder this callback was registered on, so getItem returns whichever item
     * is bound at call time.
     */
    InitialGroupRowOnBind(AdapterDelegateViewBindingViewHolder scope, ResourceProvider resources) {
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
            InitialGroupRowViewModel model = ((InitialGroupRowBinding)scope.getBinding()).getViewModel();
            // With no view model on the binding the caption is skipped, but the accessibility
            // delegate is still installed.
            MutableLiveData<String> item = model != null ? model.getItem() : null;
            if (item != null)
                item.setValue(((InitialGroupItem)scope.getItem()).getCaption());

        // accessibility
        ViewCompat.setAccessibilityDelegate(((InitialGroupRowBinding)scope.getBinding()).rootLayout, new InitialGroupRowAccessibilityDelegate(resources));

    }
}

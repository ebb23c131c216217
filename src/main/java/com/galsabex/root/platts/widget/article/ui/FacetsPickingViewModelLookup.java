/*
 * Fetches the FacetsPickingViewModel from the Koin container reached through the given component.
 * FacetsPickingFragment defers this behind a lazy, so each fragment instance resolves one view
 * model, on first use.
 */
package com.galsabex.root.platts.widget.article.ui;

import android.content.ComponentCallbacks;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import org.koin.android.ext.android.ComponentCallbackExtKt;

import org.koin.core.qualifier.Qualifier;

public final class FacetsPickingViewModelLookup extends Lambda implements Function0 {
    final ComponentCallbacks $this_inject;
    final Function0 $parameters;
    final Qualifier $qualifier;

    public FacetsPickingViewModelLookup(ComponentCallbacks componentCallbacks, Qualifier qualifier, Function0 function0) {
        super(0);
        this.$this_inject = componentCallbacks;
        this.$qualifier = qualifier;
        this.$parameters = function0;
    }

    public final Object invoke() {
        ComponentCallbacks componentCallbacks = this.$this_inject;
        // The Kotlin class obtained through Reflection is the key Koin looks up. The qualifier and
        // parameters are forwarded unchanged.
        return ComponentCallbackExtKt.getKoin(componentCallbacks).get(Reflection.getOrCreateKotlinClass(FacetsPickingViewModel.class), this.$qualifier, this.$parameters);
    }
}

/*
 * Supplies the LayoutInflater used for initial group rows, taken from the parent's context, as the
 * inflater factory for DslViewBindingListAdapterDelegate. It keeps no state, so the one INSTANCE
 * serves every delegate.
 */
package com.galsabex.root.platts.widget.common.ui.delegate;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class InitialGroupRowLayoutInflater extends Lambda implements Function1 {
    public static final InitialGroupRowLayoutInflater INSTANCE = new InitialGroupRowLayoutInflater();
    public final LayoutInflater invoke(ViewGroup parent) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        // Taking the inflater from the parent's context makes rows inflate with that context's
        // theme.
        LayoutInflater from = LayoutInflater.from(parent.getContext());
        Intrinsics.checkNotNullExpressionValue(from, "from(parent.context)");
        return from;
    }
    @Override
    public Object invoke(Object parent) {
        // Generic bridge that casts the argument to ViewGroup and calls the typed invoke.
        return invoke((ViewGroup) parent);
    }
    public InitialGroupRowLayoutInflater() {
        super(1);
    }
}

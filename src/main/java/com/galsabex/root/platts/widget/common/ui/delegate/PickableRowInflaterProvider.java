/*
 * Supplies the LayoutInflater that the row delegate uses, taken from the parent view's context so
 * that inflated rows use that context. A single shared instance is kept in instance because the
 * function holds no state.
 */
package com.galsabex.root.platts.widget.common.ui.delegate;

import android.view.LayoutInflater;
import android.view.ViewGroup;

/**
 * @return [LayoutInflater] instance for delegate
 */
public final class PickableRowInflaterProvider extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    public static final com.galsabex.root.platts.widget.common.ui.delegate.PickableRowInflaterProvider instance = new PickableRowInflaterProvider();
    
    public PickableRowInflaterProvider() {
        super(1);
    }
    
    @org.jetbrains.annotations.NotNull()
    public final android.view.LayoutInflater invoke(@org.jetbrains.annotations.NotNull()
    android.view.ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return inflater;
    }

    @java.lang.Override()
    public java.lang.Object invoke(java.lang.Object parent) {
        return invoke((ViewGroup) parent);
    }
}

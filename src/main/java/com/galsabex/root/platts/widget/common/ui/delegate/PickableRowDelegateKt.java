/*
 * Assembles the list adapter delegate for pickable rows from three callbacks. A binding factory
 * inflates the row layout and attaches a new view model tied to the supplied lifecycle. An
 * initializer registers the per-bind action, and a predicate claims any item that is a
 * PickableRowItem. The inflater provider supplies a LayoutInflater for the parent view when rows
 * are created.
 */
package com.galsabex.root.platts.widget.common.ui.delegate;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.lifecycle.LifecycleOwner;

import app.ui.binding.PickableRowBinding;

import com.hannesdorfmann.adapterdelegates4.dsl.AdapterDelegateViewBindingViewHolder;
import com.hannesdorfmann.adapterdelegates4.dsl.DslViewBindingListAdapterDelegate;
import com.galsabex.root.platts.core.base.LifecycleExtensionsKt;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

public final class PickableRowDelegateKt {
    /**
     * Adapter delegate for {@link PickableRowItem} rows.
     */
    @org.jetbrains.annotations.NotNull()
    public static final com.hannesdorfmann.adapterdelegates4.AdapterDelegate pickableRowDelegate(@org.jetbrains.annotations.NotNull()
    com.galsabex.root.platts.widget.article.ui.IPickedListener listener, @org.jetbrains.annotations.NotNull()
    app.preferences.ResourceProvider resources, @org.jetbrains.annotations.Nullable()
    android.content.Context context, @org.jetbrains.annotations.NotNull()
    kotlin.jvm.functions.Function0 lifecycleProvider) {
        // Runs once per created view holder, so each row gets its own view model.
        // lifecycleProvider is invoked on each creation, and its result must be a LifecycleOwner
        // or the cast throws.
        Function2<LayoutInflater, ViewGroup, PickableRowBinding> viewBinding = (layoutInflater, root) -> {
            PickableRowBinding rowBinding = PickableRowBinding.inflate(layoutInflater, root, false);
            rowBinding.setViewModel((PickableRowViewModel) LifecycleExtensionsKt.bindLifecycle(
                    new PickableRowViewModel(listener, resources), (LifecycleOwner) lifecycleProvider.invoke()));
            rowBinding.setLifecycleOwner((LifecycleOwner) lifecycleProvider.invoke());
            return rowBinding;
        };
        Function1<AdapterDelegateViewBindingViewHolder, Unit> initializer = holder -> {
            holder.bind(new PickableRowOnBind(holder, context, resources));
            return Unit.INSTANCE;
        };
        // The list and position are ignored, and the match depends only on the item's type.
        Function3<Object, List, Integer, Boolean> on = (item, items, position) -> item instanceof PickableRowItem;
        return new DslViewBindingListAdapterDelegate(viewBinding, on, initializer, PickableRowInflaterProvider.instance);
    }
}

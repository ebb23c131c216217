/*
 * Builds a list adapter delegate for InitialGroupItem rows by handing four function objects to
 * DslViewBindingListAdapterDelegate. RowPredicate decides which items this delegate takes.
 * InitialGroupRowLayoutInflater supplies a LayoutInflater for the parent, and RowInflater inflates
 * the row binding and gives it a new InitialGroupRowViewModel tied to a lifecycle owner. RowSetup
 * registers an InitialGroupRowOnBind, which fills the row each time it is bound. lifecycleProvider
 * is called again for every row created, so it must return a usable LifecycleOwner whenever the
 * list creates views.
 */
package com.galsabex.root.platts.widget.common.ui.delegate;

import com.hannesdorfmann.adapterdelegates4.AdapterDelegate;

import com.hannesdorfmann.adapterdelegates4.dsl.AdapterDelegateViewBindingViewHolder;
import com.hannesdorfmann.adapterdelegates4.dsl.DslViewBindingListAdapterDelegate;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.lifecycle.LifecycleOwner;

import app.preferences.ResourceProvider;
import app.ui.binding.InitialGroupRowBinding;

import com.galsabex.root.platts.core.base.LifecycleExtensionsKt;
import com.galsabex.root.platts.widget.article.ui.IPickedListener;

import kotlin.Unit;

import java.util.List;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Adapter delegate that binds an initial group row.
 */
public final class InitialGroupDelegateKt {
    /**
     * listener and resources are shared by every row this delegate creates, while each row gets
     * its own view model.
     */
    public static final AdapterDelegate initialGroupRowDelegate(IPickedListener listener, ResourceProvider resources, Function0 lifecycleProvider) {
        Intrinsics.checkNotNullParameter(listener, "listener");
        Intrinsics.checkNotNullParameter(resources, "resources");
        Intrinsics.checkNotNullParameter(lifecycleProvider, "lifecycleProvider");
        // Runs once per new view holder, not once per bind; it is where the binding and its view
        // model are created.
        final class RowInflater extends Lambda implements Function2 {
            final IPickedListener listener;
            final ResourceProvider resources;
            final Function0 lifecycleProvider;
            RowInflater(IPickedListener listener, ResourceProvider resources, Function0 lifecycleProvider) {
                super(2);
                this.listener = listener;
                this.resources = resources;
                this.lifecycleProvider = lifecycleProvider;
            }
            public final InitialGroupRowBinding invoke(LayoutInflater layoutInflater, ViewGroup root) {
                Intrinsics.checkNotNullParameter(layoutInflater, "layoutInflater");
                Intrinsics.checkNotNullParameter(root, "root");
                // Not attached to root; the adapter adds the row view itself.
                InitialGroupRowBinding binding = InitialGroupRowBinding.inflate(layoutInflater, root, false);
                IPickedListener pickedListener = this.listener;
                ResourceProvider rowResources = this.resources;
                Function0 ownerProvider = this.lifecycleProvider;
                // The value returned by bindLifecycle is cast back to InitialGroupRowViewModel
                // before it becomes the binding's view model, and it is tied to the owner obtained
                // from lifecycleProvider.
                InitialGroupRowViewModel viewModel = (InitialGroupRowViewModel)LifecycleExtensionsKt.bindLifecycle(new InitialGroupRowViewModel(pickedListener, rowResources), (LifecycleOwner)ownerProvider.invoke());
                binding.setViewModel(viewModel);
                // lifecycleProvider is called a second time here, because a data binding needs a
                // lifecycle owner before LiveData used in its expressions updates the views.
                binding.setLifecycleOwner((LifecycleOwner)this.lifecycleProvider.invoke());
                Intrinsics.checkNotNullExpressionValue(binding, "apply(...)");
                return binding;
            }
            @Override
            public Object invoke(Object layoutInflater, Object root) {
                return invoke((LayoutInflater) layoutInflater, (ViewGroup) root);
            }
        }
        RowInflater rowInflater = new RowInflater(listener, resources, lifecycleProvider);
        // Runs once per view holder and only registers the bind callback; that callback then runs
        // on every bind of the holder.
        final class RowSetup extends Lambda implements Function1 {
            final ResourceProvider resources;
            RowSetup(ResourceProvider resources) {
                super(1);
                this.resources = resources;
            }
            public final void invoke(AdapterDelegateViewBindingViewHolder scope) {
                Intrinsics.checkNotNullParameter(scope, "$this$adapterDelegateViewBinding");
                // resources is passed on so each bind can build the row's accessibility delegate.
                scope.bind(new InitialGroupRowOnBind(scope, resources));
            }
            @Override
            public Object invoke(Object scope) {
                invoke((AdapterDelegateViewBindingViewHolder) scope);
                return Unit.INSTANCE;
            }
        }
        RowSetup rowSetup = new RowSetup(resources);
        final class RowPredicate extends Lambda implements Function3 {
            /**
             * Only the item's type decides the match. The list and position are ignored, and a
             * null item never matches.
             */
            public final Boolean invoke(Object item, List<?> items, int position) {
                Intrinsics.checkNotNullParameter((List)items, "$noName_1");
                return item instanceof InitialGroupItem;
            }
            @Override
            public Object invoke(Object item, Object items, Object position) {
                return invoke(item, (List<?>) items, ((Number) position).intValue());
            }
            RowPredicate() {
                super(3);
            }
        }
        RowPredicate rowPredicate = new RowPredicate();
        InitialGroupRowLayoutInflater inflaterFactory = InitialGroupRowLayoutInflater.INSTANCE;
        // Arguments are, in order, the binding factory, the item predicate, the holder setup and
        // the inflater factory.
        return new DslViewBindingListAdapterDelegate(rowInflater, rowPredicate, rowSetup, inflaterFactory);
    }
}

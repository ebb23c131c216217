/*
 * Lists facets to pick for an articles widget. On create it reads the widget id from the hosting
 * activity's intent, hands it to the view model and initialises it, then observes the title and
 * done-visibility to drive accessibility. configureLayout builds the list from three adapter
 * delegates that share one view model and resource provider. Both dependencies come from Koin
 * through synchronized lazies, and load runs on each resume.
 */
package com.galsabex.root.platts.widget.article.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galsabex.root.platts.base.BaseFragment;
import com.galsabex.root.platts.widget.common.ui.delegate.InitialGroupDelegateKt;
import com.galsabex.root.platts.widget.common.ui.delegate.PickableMultiplieRowDelegateKt;
import com.galsabex.root.platts.widget.common.ui.delegate.PickableRowDelegateKt;

import app.ui.binding.ListScreenBinding;

import com.hannesdorfmann.adapterdelegates4.AdapterDelegate;
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;

import org.koin.core.qualifier.Qualifier;

import app.preferences.ResourceProvider;

public final class FacetsPickingFragment extends BaseFragment<FacetsPickingViewModel, ListScreenBinding> {
    private final int layoutId = 2131558479;
    /**
     * Both lookups use this fragment as the Koin component and resolve on first read. The cached
     * view model is therefore the one used by every delegate and observer below.
     */
    private final Lazy resourceProviderDelegate$delegate = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, new FacetsPickingResourceProviderLookup(this, (Qualifier) null, (Function0) null));
    private final Lazy viewModelDelegate$delegate = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, new FacetsPickingViewModelLookup(this, (Qualifier) null, (Function0) null));

    private final ResourceProvider getResourceProvider() {
        return (ResourceProvider) this.resourceProviderDelegate$delegate.getValue();
    }

    public void configureLayout(ListScreenBinding listScreenBinding) {
        Intrinsics.checkNotNullParameter(listScreenBinding, "binding");
        AdapterDelegate[] adapterDelegateArr = new AdapterDelegate[3];
        FacetsPickingViewModel viewModel = getViewModel();
        ResourceProvider resourceProvider = getResourceProvider();
        // The lifecycle owner is passed as a supplier, not a value, so each delegate reads the
        // current view lifecycle when it calls it rather than one captured now.
        Function0 groupLifecycleOwner = () -> getViewLifecycleOwner();
        adapterDelegateArr[0] = InitialGroupDelegateKt.initialGroupRowDelegate(viewModel, resourceProvider, groupLifecycleOwner);
        FacetsPickingViewModel viewModel2 = getViewModel();
        ResourceProvider resourceProvider2 = getResourceProvider();
        Context context = getContext();
        Function0 rowLifecycleOwner = () -> getViewLifecycleOwner();
        adapterDelegateArr[1] = PickableRowDelegateKt.pickableRowDelegate(viewModel2, resourceProvider2, context, rowLifecycleOwner);
        FacetsPickingViewModel viewModel3 = getViewModel();
        ResourceProvider resourceProvider3 = getResourceProvider();
        Function0 multipleRowLifecycleOwner = () -> getViewLifecycleOwner();
        adapterDelegateArr[2] = PickableMultiplieRowDelegateKt.pickableMultiplieRowDelegate(viewModel3, resourceProvider3, multipleRowLifecycleOwner);
        // The adapter asks the delegates in array order and uses the first one that accepts an
        // item.
        ListDelegationAdapter adapter = new ListDelegationAdapter(adapterDelegateArr);
        RecyclerView view = listScreenBinding.itemList;
        Context context2 = view.getContext();
        view.setLayoutManager(new LinearLayoutManager(context2));
        view.setAdapter(adapter);
    }

    public int getLayoutId() {
        return this.layoutId;
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Activity activity = getActivity();
        FacetsPickingViewModel viewModel = getViewModel();
        // Stays 0 when the fragment has no activity, the intent or its extras are missing, or the
        // key is absent.
        int appWidgetId = 0;
        if (activity != null) {
            Intent intent = activity.getIntent();
            if (intent != null) {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    appWidgetId = extras.getInt("appWidgetId", 0);
                }
            }
        }
        // The id is stored before init is called, so init already sees it.
        viewModel.setAppWidgetId(appWidgetId);
        getViewModel().init();
        // Each new title becomes the title view's content description, followed by two spaces and
        // the word label.
        getViewModel().getTitle().observe(this, title -> getBinding().titleText.setContentDescription(new StringBuilder(title + "  label")));
        // The emitted value is not read. Any change moves focus to the search icon and reports it
        // to accessibility services as focused.
        getViewModel().isDoneVisible().observe(this, doneVisible -> {
            getBinding().searchIcon.requestFocus();
            getBinding().searchIcon.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        });
    }

    public void onResume() {
        super.onResume();
        // Reloads on every resume, including the first one after onCreate has run init.
        getViewModel().load();
    }

    public FacetsPickingViewModel getViewModel() {
        return (FacetsPickingViewModel) this.viewModelDelegate$delegate.getValue();
    }

    public void onViewCreated(View view, Bundle bundle) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, bundle);
        View searchIcon = getBinding().searchIcon;
        // Adds a role description from a string resource to the search icon's node info. The
        // superclass call runs first, so the default fields are kept.
        ViewCompat.setAccessibilityDelegate(searchIcon, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setRoleDescription(getResourceProvider().getString(2131951835));
            }
        });
    }
}

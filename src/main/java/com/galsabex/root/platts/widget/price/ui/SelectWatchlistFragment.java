/*
 * Lists watchlists the user can pick for a price widget, using a SelectWatchlistViewModel and a
 * ResourceProvider that are resolved lazily through Koin. onCreate reads the widget id from the
 * hosting activity's intent and gives it to the view model before init. It then subscribes to the
 * title and done-visibility streams, and onResume calls load each time the screen returns.
 * configureLayout builds the RecyclerView adapter from two row delegates that share the view
 * model, and onViewCreated gives the close icon an accessibility role.
 */
package com.galsabex.root.platts.widget.price.ui;

import com.hannesdorfmann.adapterdelegates4.AdapterDelegate;
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galsabex.root.platts.base.BaseFragment;
import com.galsabex.root.platts.widget.common.ui.delegate.InitialGroupDelegateKt;
import com.galsabex.root.platts.widget.common.ui.delegate.PickableRowDelegateKt;

import app.ui.binding.WatchlistBinding;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;

import app.preferences.ResourceProvider;

/**
 * Fragment that displays Watchlists.
 */
public final class SelectWatchlistFragment extends BaseFragment<SelectWatchlistViewModel, WatchlistBinding> {

	/**
	 * Each lazy runs its injector once, on the first getValue, and caches the result; SYNCHRONIZED
	 * guards that first resolution across threads.
	 */
	private final Lazy viewModel = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED,
		new SelectWatchlistViewModelInjector(this, null, null));
	private final Lazy resources = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED,
		new ResourceProviderInjector(this, null, null));
	private final int layoutId = 2131558482;

	@Override
	public SelectWatchlistViewModel getViewModel() {
		return (SelectWatchlistViewModel) viewModel.getValue();
	}

	private ResourceProvider getResourceProvider() {
		return (ResourceProvider) resources.getValue();
	}

	@Override
	public int getLayoutId() {
		return layoutId;
	}

	@Override
	public void configureLayout(WatchlistBinding binding) {
		Intrinsics.checkNotNullParameter(binding, "binding");
		// Both delegates take a Function0 instead of an owner, so getViewLifecycleOwner is read
		// when a delegate asks for it, not while the adapter is being built.
		AdapterDelegate[] delegates = new AdapterDelegate[]{
			InitialGroupDelegateKt.initialGroupRowDelegate(
				getViewModel(),
				getResourceProvider(),
				new Function0<LifecycleOwner>() {
					@Override
					public final LifecycleOwner invoke() {
						LifecycleOwner viewLifecycleOwner = SelectWatchlistFragment.this.getViewLifecycleOwner();
						Intrinsics.checkNotNullExpressionValue(viewLifecycleOwner, "getViewLifecycleOwner(...)");
						return viewLifecycleOwner;
					}
				}),
			PickableRowDelegateKt.pickableRowDelegate(
				getViewModel(),
				getResourceProvider(),
				getContext(),
				new Function0<LifecycleOwner>() {
					@Override
					public final LifecycleOwner invoke() {
						LifecycleOwner viewLifecycleOwner = SelectWatchlistFragment.this.getViewLifecycleOwner();
						Intrinsics.checkNotNullExpressionValue(viewLifecycleOwner, "getViewLifecycleOwner(...)");
						return viewLifecycleOwner;
					}
				})
		};
		ListDelegationAdapter adapter = new ListDelegationAdapter(delegates);
		RecyclerView view = binding.watchlistList;
		Context context = view.getContext();
		// A default LinearLayoutManager built from the list's own context stacks rows vertically.
		view.setLayoutManager(new LinearLayoutManager(context));
		view.setAdapter(adapter);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int appWidgetId;
		Activity activity = getActivity();
		// Stays 0 when the activity, intent, extras or the appWidgetId key is missing, so the view
		// model always receives a value.
		appWidgetId = 0;
		if (activity != null) {
			Intent intent = activity.getIntent();
			if (intent != null) {
				Bundle extras = intent.getExtras();
				if (extras != null) {
					appWidgetId = extras.getInt("appWidgetId", 0);
				}
			}
		}
		// The id is set before init; init runs once per fragment creation, while load in onResume
		// repeats on every resume.
		getViewModel().setAppWidgetId(appWidgetId);
		getViewModel().init();
		getViewModel().getTitle().observe(this, value -> {
			Intrinsics.checkNotNullParameter(this, "this$0");

			// Appends two spaces and "label" to the emitted title; this observer changes only the
			// content description.
			this.getBinding().priceText.setContentDescription(new StringBuilder(value + "  label"));
		});
		// Runs on every emission, whatever its value: it moves focus to the close icon and
		// announces that focus to accessibility services.
		getViewModel().isDoneVisible().observe(this, value -> {
			Intrinsics.checkNotNullParameter(this, "this$0");
			this.getBinding().closeIcon.requestFocus();
			this.getBinding().closeIcon.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
		});

	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads each time the fragment returns to the foreground, after the init done in
		// onCreate.
		getViewModel().load();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		Intrinsics.checkNotNullParameter(view, "view");
		super.onViewCreated(view, savedInstanceState);
		// Gives the close icon a spoken role description from a string resource, fetched through
		// the lazy ResourceProvider each time its node info is built.
		ViewCompat.setAccessibilityDelegate(getBinding().closeIcon, new AccessibilityDelegateCompat(){
			@Override
			public void onInitializeAccessibilityNodeInfo(View v, AccessibilityNodeInfoCompat info) {
				Intrinsics.checkNotNullParameter(v, "v");
				Intrinsics.checkNotNullParameter(info, "info");
				super.onInitializeAccessibilityNodeInfo(v, info);
				info.setRoleDescription(getResourceProvider().getString(2131951835));
			}
		});
	}
}

/*
 * Hands the home screen report widget a RemoteViewsFactory built from dependencies resolved lazily
 * through Koin. The service passes itself as the ComponentCallbacks for all three injectors. Each
 * onGetViewFactory call creates a new ReportRemoteViewsFactory, and every such factory receives
 * the same cached reports service, user interactor and resource provider.
 */
package com.galsabex.root.platts.widget.report;

import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViewsService;

import com.galsabex.root.platts.wear.IAppUserInteractor;
import com.galsabex.root.platts.widget.WidgetType;

import kotlin.jvm.internal.Intrinsics;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;

import app.preferences.ResourceProvider;

/**
 * Remote view factory service for widget provider.
 */
public final class ReportRemoteViewsService extends RemoteViewsService {

	/**
	 * Each lazy resolves its dependency on first access and reuses it for the life of this service
	 * instance.
	 */
	private final Lazy service = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED,
		new ReportsServiceInjector(this, null, null));
	private final Lazy appUserInteractor = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED,
		new AppUserInteractorInjector(this, null, null));
	private final Lazy resources = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED,
		new ResourceProviderInjector(this, null, null));

	private IAppUserInteractor getAppUserInteractor() {
		return (IAppUserInteractor) appUserInteractor.getValue();
	}

	private ResourceProvider getResourceProvider() {
		return (ResourceProvider) resources.getValue();
	}

	private IReportsService getService() {
		return (IReportsService) service.getValue();
	}

	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		Intrinsics.checkNotNullParameter(intent, "intent");
		// The factory receives the application context rather than this service.
		Context applicationContext = getApplicationContext();
		Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
		IReportsService service = getService();
		// Every factory this service creates is fixed to the REPORTS widget type.
		WidgetType widgetType = WidgetType.REPORTS;
		IAppUserInteractor appUserInteractor = getAppUserInteractor();
		ResourceProvider resourceProvider = getResourceProvider();
		return new ReportRemoteViewsFactory(applicationContext, intent, service, widgetType, appUserInteractor,
			resourceProvider);
	}

}

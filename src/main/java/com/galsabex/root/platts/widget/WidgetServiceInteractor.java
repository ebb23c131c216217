/*
 * Carries out widget operations over three widget providers and a cached list of widget ids.
 * forceUpdate asks each provider to redraw its placed widgets and then broadcasts a package-wide
 * update carrying app_session_state. onLogout and sendListOfChangedWatchLists both read the ids
 * cached under CACHED_WIDGET_IDS and stop when none are stored. onLogout re-renders each cached
 * widget as logged out by its stored type, and sendListOfChangedWatchLists passes the changed
 * watch lists to the worker utilities.
 */
package com.galsabex.root.platts.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;

import com.galsabex.root.platts.wear.IAppUserInteractor;
import com.galsabex.root.platts.widget.article.ArticlesWidget;
import com.galsabex.root.platts.widget.price.WatchlistsWidget;
import com.galsabex.root.platts.widget.report.ReportsWidget;
import com.galsabex.root.platts.widget.workers.BaseWidgetWorker;
import com.galsabex.root.platts.widget.workers.WorkerUtilsKt;

import kotlin.Pair;

import app.preferences.PreferenceStore;
import app.preferences.ResourceProvider;

import java.util.List;

public final class WidgetServiceInteractor implements com.galsabex.root.platts.widget.IWidgetServiceInteractor {
    private final Context context;
    private final PreferenceStore prefsStore;
    private final IAppUserInteractor appUserInteractor;
    private final ResourceProvider resources;

    public WidgetServiceInteractor(
            Context context,
            PreferenceStore prefsStore,
            IAppUserInteractor appUserInteractor,
            ResourceProvider resources
    ) {

        // Every dependency is checked before any field is assigned, so a null argument fails
        // construction.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(
            context,
            "context"
        );

        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(
            prefsStore,
            "prefsStore"
        );

        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(
            appUserInteractor,
            "appUserInteractor"
        );

        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(
            resources,
            "resources"
        );
        this.context = context;
        this.prefsStore = prefsStore;
        this.appUserInteractor = appUserInteractor;
        this.resources = resources;
    }

    @Override
    public void forceUpdate() {
        android.appwidget.AppWidgetManager widgetManager =
            android.appwidget.AppWidgetManager.getInstance(
                this.context
            );

        // getAppWidgetIds gives an empty array when no widget of that provider is placed, and the
        // update then carries no ids.
        int[] articleWidgetIds =
            widgetManager.getAppWidgetIds(
                new android.content.ComponentName(
                    this.context,
                    ArticlesWidget.class
                )
            );


        int[] watchlistWidgetIds =
            widgetManager.getAppWidgetIds(
                new android.content.ComponentName(
                    this.context,
                    WatchlistsWidget.class
                )
            );
        int[] reportWidgetIds =
            widgetManager.getAppWidgetIds(
                new android.content.ComponentName(
                    this.context,
                    ReportsWidget.class
                )
            );

        // Each intent names its provider class, so each receiver gets only its own ids under
        // EXTRA_APPWIDGET_IDS, the standard key for the ids to update.
        android.content.Intent articleIntent =
            new Intent(
                this.context,
                ArticlesWidget.class
            );

        articleIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        articleIntent.putExtra(
            android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_IDS,
            articleWidgetIds
        );
        android.content.Intent watchListIntent =
            new Intent(
                this.context,
                WatchlistsWidget.class
            );

        watchListIntent.setAction(
            AppWidgetManager.ACTION_APPWIDGET_UPDATE
        );

        watchListIntent.putExtra(
            android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_IDS,
            watchlistWidgetIds
        );

        android.content.Intent reportsIntent =
            new Intent(
                this.context,
                ReportsWidget.class
            );

        reportsIntent.setAction(
            AppWidgetManager.ACTION_APPWIDGET_UPDATE
        );

        reportsIntent.putExtra(
            android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_IDS,
            reportWidgetIds
        );

        // sendBroadcast returns at once, and each provider handles its update later on the main
        // thread.
        this.context.sendBroadcast(articleIntent);
        this.context.sendBroadcast(watchListIntent);
        this.context.sendBroadcast(reportsIntent);

        // No component is set, so this update is not addressed to any one provider; the package
        // lets the app's own receivers get it. It carries app_session_state true.
        android.content.Intent sessionIntent =
            new android.content.Intent();

        sessionIntent.setPackage(this.context.getPackageName());

        sessionIntent.putExtra(
            "app_session_state",
            true
        );

        sessionIntent.setAction(
            android.appwidget.AppWidgetManager.ACTION_APPWIDGET_UPDATE
        );

        // The session broadcast goes through the application context and is skipped if that
        // context is null.
        android.content.Context appContext =
            this.context.getApplicationContext();

        if (appContext != null) {
            appContext.sendBroadcast(sessionIntent);
        }
    }

    @Override
    public void onLogout() {
        // A null result ends the method, so no widget is touched.
        BaseWidgetWorker.SerializedWidgetIds serializedWidgetIds =
            this.prefsStore.restoreObject(
            "CACHED_WIDGET_IDS",
            BaseWidgetWorker.SerializedWidgetIds.class);

        if (serializedWidgetIds == null) {
            return;
        }
        List<Integer> ids = serializedWidgetIds.getIds();

        // An empty id list returns before the AppWidgetManager is fetched.
        if (ids.isEmpty()) return;

        android.appwidget.AppWidgetManager widgetManager =
            android.appwidget.AppWidgetManager.getInstance(
                this.context
            );

        for (int id : ids) {

            // Each widget's type ordinal is stored under its own key; id 42 reads WIDGET_TYPE_42.
            String key = "WIDGET_TYPE_" + id;

            Integer storedOrdinal = this.prefsStore.restoreInt(key, -1);
            // -1 means no widget type is stored for this id
            if (storedOrdinal.intValue() == -1) {
                storedOrdinal = null;
            }
            // Ids with no stored type, or with an ordinal that fromOrdinal does not map, are
            // skipped without error.
            if (storedOrdinal != null) {
                WidgetType widgetType = WidgetType.Companion.fromOrdinal(storedOrdinal);
                if (widgetType != null) {
                    // Each cached widget with a known type goes to updateIsLoggedOut
                    // with its id and type.
                    BaseWidget.Companion.updateIsLoggedOut(
                        context,
                        widgetManager,
                        appUserInteractor,
                        resources,
                        id,
                        widgetType
                    );
                }
            }
        }
    }

    @Override
    public void sendListOfChangedWatchLists(Pair changedInfo) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(
            changedInfo,
            "changedInfo"
        );
        BaseWidgetWorker.SerializedWidgetIds serializedWidgetIds =
            this.prefsStore.restoreObject(
            "CACHED_WIDGET_IDS",
            BaseWidgetWorker.SerializedWidgetIds.class);

        if (serializedWidgetIds == null) {
            return;
        }
        List<Integer> widgetIds = serializedWidgetIds.getIds();

        if (widgetIds.isEmpty()) return;

        // Reached only when the cache holds at least one widget id. With no cached ids, the
        // changes are not forwarded.
        WorkerUtilsKt.onWidgetWatchListUpdate(this.context, changedInfo);
    }
}

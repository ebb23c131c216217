/*
 * Renders the home-screen list widgets into RemoteViews and routes their broadcasts to the worker
 * helpers. The companion functions take every dependency as a parameter, so the list, error,
 * loading and logged-out states can be drawn without a provider instance. The list state builds a
 * compact and a large layout through applyChanges. Its rows come from the article or report
 * services' replay caches, or from the price watchlist cache. onUpdate reloads the shared tab list
 * from preferences before it schedules the refresh, because updateAppWidget reads that list when
 * it builds the large layout's tabs.
 */
package com.galsabex.root.platts.widget

import storage.PreferencesProvider
import app.preferences.ResourceProvider
import app.sync.DeepLinkIntents
import app.sync.PriceWidgetCache
import android.app.PendingIntent
import android.appwidget.AppWidgetHost
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.util.SizeF
import android.view.View
import android.widget.RemoteViews
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.galsabex.root.platts.MainActivity
import com.galsabex.root.platts.R
import com.galsabex.root.platts.wear.IAppUserInteractor
import com.galsabex.root.platts.widget.article.IArticlesService
import com.galsabex.root.platts.widget.report.IReportsService
import com.galsabex.root.platts.widget.workers.WorkerUtilsKt.cancelAlwaysPendingWork
import com.galsabex.root.platts.widget.workers.WorkerUtilsKt.onWidgetCleanUp
import com.galsabex.root.platts.widget.workers.WorkerUtilsKt.onWidgetDelete
import com.galsabex.root.platts.widget.workers.WorkerUtilsKt.onWidgetDeleteAll
import com.galsabex.root.platts.widget.workers.WorkerUtilsKt.onWidgetUpdate
import com.galsabex.root.platts.widget.workers.WorkerUtilsKt.startAlwaysPendingWork

/**
 * Subclasses supply only widgetType, which picks the layouts, the list service, the config
 * activity and the provider class used in every rendering path.
 */
abstract class BaseWidget : AppWidgetProvider() {

    companion object {

        /**
         * A process-wide mutable list that updateBottomMenuItems replaces in place and
         * updateAppWidget reads to build one tab per entry in the large layout.
         */
        var defaultNavMenuItems = arrayListOf(
            "news", "watchlist", "search", "alertFeed"
        )

        // actions
        private const val RETRY_ON_CLICK = "retry_on_click"

        /**
         * Draws the list state onto the given RemoteViews. It binds the adapter service, picks
         * between the list and the empty stub, sets the watchlist label, hides the error, loading
         * and login views, and wires the row and config clicks.
         */
        private fun applyChanges(
            remoteViews: RemoteViews,
            context: Context,
            widgetType: WidgetType,
            newsService: IArticlesService,
            reportsService: IReportsService,
            cache: PriceWidgetCache,
            appWidgetId: Int,
            appUserInteractor: IAppUserInteractor,
            resourceProvider: ResourceProvider,
        ) {
            // Setting data to the intent's own URI makes intents for different widget ids unequal
            // under Intent.filterEquals, which ignores extras. Without it the system would reuse
            // one adapter factory for every widget.
            val intent = Intent(context, widgetType.viewServiceClass).apply {
                putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                data = Uri.parse(toUri(Intent.URI_INTENT_SCHEME))
            }
            // Both start as "nothing to show". Articles and reports never set a label, so their
            // watchlist name view ends up INVISIBLE.
            var isEmpty = true
            var label: CharSequence = ""

            when {
                widgetType.isArticles -> {
                    // Only the latest replayed emission is checked. If the flow has not emitted
                    // yet, or holds no entry for this id, the widget shows the empty stub.
                    isEmpty = newsService.response.replayCache
                        .firstOrNull()
                        ?.get(appWidgetId)
                        ?.items
                        .orEmpty()
                        .isEmpty()
                }

                widgetType.isReports -> {
                    isEmpty = reportsService.response.replayCache
                        .firstOrNull()
                        ?.get(appWidgetId)
                        ?.items
                        .orEmpty()
                        .isEmpty()
                }

                else -> {
                    // Price widgets count as empty when the cache has no items for the selected
                    // watchlist or returns null. The label falls back to an empty string when the
                    // watchlist or its configKey is missing.
                    val watchlistId = appUserInteractor.getPricesWidgetSelectedWatchlistId(appWidgetId)
                    label = cache.getWatchlist(watchlistId)?.configKey?.name ?: ""
                    isEmpty = cache
                        .getWatchlistItems(watchlistId)
                        .orEmpty()
                        .isEmpty()
                }
            }
            // The adapter is bound even when empty, so rows appear once
            // notifyAppWidgetViewDataChanged reloads data.
            remoteViews.setRemoteAdapter(R.id.widget_list_view, intent)
            if (!isEmpty) {
                remoteViews.setViewVisibility(R.id.widget_list_view, View.VISIBLE)
                remoteViews.setViewVisibility(R.id.empty_view, View.GONE)
                remoteViews.setViewVisibility(R.id.message_title, View.GONE)
            } else {
                val stubSubtitle = resourceProvider.getString(widgetType.emptyStubSubtitleResId)
                remoteViews.setViewVisibility(R.id.widget_list_view, View.GONE)
                remoteViews.setViewVisibility(R.id.empty_view, View.VISIBLE)
                remoteViews.setViewVisibility(R.id.message_title, View.VISIBLE)
                remoteViews.setTextViewText(R.id.message_title, stubSubtitle)
            }
            remoteViews.setTextViewText(R.id.selected_watchlist_name, label)
            remoteViews.setViewVisibility(
                R.id.selected_watchlist_name,
                if (label.isEmpty()) View.INVISIBLE else View.VISIBLE
            )
            // With an empty label the description becomes only the spaces and the word label.
            remoteViews.setContentDescription(R.id.selected_watchlist_name, "$label  label")
            remoteViews.setViewVisibility(R.id.config_iv, View.VISIBLE)

            remoteViews.setViewVisibility(R.id.login_in, View.GONE)
            remoteViews.setViewVisibility(R.id.retry_on_click, View.GONE)
            remoteViews.setViewVisibility(R.id.loading_state, View.GONE)

            // The template must be mutable so each row's fill-in intent can be merged into it when
            // tapped.
            remoteViews.setPendingIntentTemplate(
                R.id.widget_list_view,
                PendingIntent.getActivity(
                    context,
                    0,
                    Intent(context, MainActivity::class.java),
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
                )
            )
            setConfigViewAction(remoteViews, context, widgetType, appWidgetId)
        }

        /**
         * The action carries the widget id and the request code is the id. This gives each widget
         * its own PendingIntent, so FLAG_UPDATE_CURRENT cannot overwrite another widget's extras.
         */
        private fun setConfigViewAction(
            widgetViews: RemoteViews,
            context: Context,
            widgetType: WidgetType,
            appWidgetId: Int
        ) {
            val intent = Intent(context, widgetType.configActivityClass).apply {
                action = "configWidget$appWidgetId"
                putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
            }
            widgetViews.setOnClickPendingIntent(
                R.id.config_iv, PendingIntent.getActivity(
                    context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
            )
        }

        /**
         * Builds the compact and large layouts for one widget, passes both through applyChanges,
         * and pushes them with a list data refresh.
         */
        private fun updateAppWidget(
            context: Context,
            appWidgetManager: AppWidgetManager,
            appWidgetId: Int,
            widgetType: WidgetType,
            newsService: IArticlesService,
            reportsService: IReportsService,
            resourceProvider: ResourceProvider,
            appUserInteractor: IAppUserInteractor,
            cache: PriceWidgetCache
        ) {
            val views = RemoteViews(context.packageName, widgetType.parentLayoutId)
            applyChanges(
                views, context, widgetType, newsService, reportsService, cache, appWidgetId, appUserInteractor,
                resourceProvider
            )

            val largeViews = RemoteViews(context.packageName, widgetType.largeParentLayoutId)
            // Clears whatever the layout's container holds before the tabs are appended.
            largeViews.removeAllViews(R.id.container)
            // Example: "alertFeed" becomes "AlertFeed", which gets the alert feed icon and
            // deep-links with "AlertFeed". "search" becomes "Search" and deep-links with
            // "searchScreen".
            defaultNavMenuItems.map { tabLabel ->
                val label = tabLabel
                    .replaceFirstChar { firstChar ->
                        firstChar.titlecase()
                    }
                val menuItemView =
                    RemoteViews(context.packageName, R.layout.widget_large_menu_configs_tv).apply {
                        setTextViewText(
                            R.id.tab_label, when (label) {
                                "AdvancedCharting" -> "Advanced"
                                "Bookmarks" -> "Saved Items"

                                else -> label
                            }
                        )
                        setTextViewCompoundDrawables(
                            R.id.tab_label, 0, getMenuDrawable(label), 0, 0
                        )
                        setOnClickPendingIntent(
                            R.id.tab_label,
                            PendingIntent.getActivity(
                                context, 0, DeepLinkIntents.createIntent(
                                    context, when (label) {
                                        "Search" -> "searchScreen"
                                        else -> label
                                    }
                                ), PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                            )
                        )
                    }
                largeViews.addView(R.id.container, menuItemView)
            }
            applyChanges(
                largeViews, context, widgetType, newsService, reportsService, cache, appWidgetId, appUserInteractor, resourceProvider
            )

            // compact and large layouts keyed by widget size
            val viewMapping =
                mapOf(
                    SizeF(270f, 110f) to views,
                    SizeF(270f, 280f) to largeViews
                )
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                appWidgetManager.updateAppWidget(
                    appWidgetId,
                    RemoteViews(viewMapping)
                )
            else
                appWidgetManager.updateAppWidget(
                    appWidgetId,
                    views
                )
            // Makes the list's factory reload its rows.
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.widget_list_view)
        }

        /**
         * Builds a broadcast back to targetClass with the action "<action>_<id>", for example
         * "retry_on_click_42". The distinct action keeps each widget's intent separate despite the
         * shared request code 0, and onReceive matches it by prefix.
         */
        internal fun getPendingSelfIntent(
            context: Context?,
            action: String?,
            targetClass: Class<*>,
            appWidgetId: Int
        ): PendingIntent {
            val intent = Intent(context, targetClass).apply {
                this.action = "${action}_$appWidgetId"
                putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
            }
            return PendingIntent.getBroadcast(
                context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        }

        /**
         * Entry point for the list state, used once data is available.
         */
        internal fun updateData(
            context: Context, appWidgetManager: AppWidgetManager,
            widgetId: Int, widgetType: WidgetType,
            articlesService: IArticlesService,
            reportsService: IReportsService, resources: ResourceProvider,
            appUserInteractor: IAppUserInteractor, cache: PriceWidgetCache,
        ) {
            "updateData: $widgetId $widgetType".error()
            updateAppWidget(
                context, appWidgetManager, widgetId, widgetType,
                articlesService, reportsService, resources, appUserInteractor, cache
            )
        }

        /**
         * Shows only the retry view. Its click re-broadcasts to this widget's own provider, which
         * schedules a fresh update.
         */
        internal fun updateError(
            context: Context, appWidgetManager: AppWidgetManager,
            appUserInteractor: IAppUserInteractor, resources: ResourceProvider, widgetId: Int,
            widgetType: WidgetType
        ) {
            "updateError: $widgetId $widgetType".error()
            val views = RemoteViews(context.packageName, widgetType.parentLayoutId)
            views.setViewVisibility(R.id.widget_list_view, View.GONE)
            views.setViewVisibility(R.id.login_in, View.GONE)
            views.setViewVisibility(R.id.retry_on_click, View.VISIBLE)
            views.setViewVisibility(R.id.loading_state, View.GONE)
            views.setViewVisibility(R.id.empty_view, View.GONE)
            views.setViewVisibility(R.id.message_title, View.GONE)
            views.setViewVisibility(R.id.selected_watchlist_name, View.INVISIBLE)
            views.setTextViewText(R.id.selected_watchlist_name, "")
            views.setOnClickPendingIntent(
                R.id.retry_on_click, getPendingSelfIntent(
                    context, RETRY_ON_CLICK, widgetType.widgetClass, widgetId
                )
            )
            appWidgetManager.updateAppWidget(widgetId, views)
        }

        /**
         * Shows only the loading view and clears the label. It keeps the config button wired so
         * the widget can be reconfigured while loading.
         */
        internal fun updateIsLoading(
            context: Context, appWidgetManager: AppWidgetManager,
            appUserInteractor: IAppUserInteractor,
            resources: ResourceProvider, widgetId: Int, widgetType: WidgetType
        ) {
            "updateIsLoading: $widgetId $widgetType".error()
            val views = RemoteViews(context.packageName, widgetType.parentLayoutId)
            views.setViewVisibility(R.id.widget_list_view, View.GONE)
            views.setViewVisibility(R.id.login_in, View.GONE)
            views.setViewVisibility(R.id.retry_on_click, View.GONE)
            views.setViewVisibility(R.id.loading_state, View.VISIBLE)
            views.setViewVisibility(R.id.empty_view, View.GONE)
            views.setViewVisibility(R.id.message_title, View.GONE)
            views.setTextViewText(R.id.selected_watchlist_name, "")
            views.setContentDescription(R.id.selected_watchlist_name, "")
            views.setViewVisibility(R.id.selected_watchlist_name, View.INVISIBLE)
            setConfigViewAction(views, context, widgetType, widgetId)
            appWidgetManager.updateAppWidget(widgetId, views)
        }

        /**
         * Shows only the login view. Tapping it opens MainActivity with an action that carries the
         * widget id.
         */
        fun updateIsLoggedOut(
            context: Context, appWidgetManager: AppWidgetManager,
            appUserInteractor: IAppUserInteractor,
            resources: ResourceProvider, widgetId: Int,
            widgetType: WidgetType
        ) {
            "updateIsLoggedOut: $widgetId $widgetType".error()
            val views = RemoteViews(context.packageName, widgetType.parentLayoutId)
            views.setViewVisibility(R.id.widget_list_view, View.GONE)
            views.setViewVisibility(R.id.login_in, View.VISIBLE)
            views.setViewVisibility(R.id.retry_on_click, View.GONE)
            views.setViewVisibility(R.id.loading_state, View.GONE)
            views.setViewVisibility(R.id.empty_view, View.GONE)
            views.setViewVisibility(R.id.message_title, View.GONE)
            views.setTextViewText(R.id.selected_watchlist_name, "")
            views.setContentDescription(R.id.selected_watchlist_name, "")
            views.setViewVisibility(R.id.selected_watchlist_name, View.INVISIBLE)
            views.setOnClickPendingIntent(
                R.id.login_in, PendingIntent.getActivity(
                    context, 0, Intent(context, MainActivity::class.java).apply {
                        // The id in the action keeps each widget's login intent distinct under
                        // request code 0.
                        action = "login$widgetId"
                    },
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
            )
            appWidgetManager.updateAppWidget(widgetId, views)
        }
    }

    /**
     * Both are assigned in onUpdate from the latest update broadcast.
     */
    private var widgetManager: AppWidgetManager? = null
    private var widgetIds = IntArray(0)

    /**
     * Every rendering and worker call in this provider is driven by this value.
     */
    abstract val widgetType: WidgetType

    /**
     * Runs when the last instance of this provider is removed, and cancels the recurring work.
     */
    override fun onDisabled(context: Context) {
        cancelAlwaysPendingWork(context)
    }

    /**
     * Every broadcast first makes sure the recurring work is running and runs cleanup, before any
     * dispatch.
     */
    override fun onReceive(context: Context, intent: Intent) {
        startAlwaysPendingWork(context)
        onWidgetCleanUp(context)
        // If extras exist but lack the id, getInt yields 0 and that id is used by the branches
        // below.
        intent.extras?.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID)?.let { widgetId ->
            when {
                intent.action?.startsWith(RETRY_ON_CLICK) == true -> {
                    sendUpdateWidgetCommand(context, intArrayOf(widgetId))
                }

                intent.action == AppWidgetManager.ACTION_APPWIDGET_DELETED -> {
                    onWidgetDelete(context, widgetId)
                    // All data goes only with the last widget of any list type.
                    val appWidgetManager = AppWidgetManager.getInstance(context)
                    // True only when no provider type has any widget other than the one being
                    // deleted. An empty id array also counts as true, so shared data is dropped
                    // only with the last list widget.
                    if (WidgetType.values().all { type ->
                            appWidgetManager.getAppWidgetIds(ComponentName(context, type.widgetClass)).all { it == widgetId }
                        }) {
                        onWidgetDeleteAll(context)
                    }
                    // Frees the id through a host with id 0.
                    AppWidgetHost(context, 0).deleteAppWidgetId(widgetId)
                }

                else -> {
                    super.onReceive(context, intent)
                }
            }
        } ?: super.onReceive(context, intent)
    }

    /**
     * The tab list is reloaded before the update is scheduled, so the rendering that follows uses
     * the current menu.
     */
    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        widgetManager = appWidgetManager
        widgetIds = appWidgetIds
        updateBottomMenuItems(context)
        sendUpdateWidgetCommand(context, appWidgetIds)
        super.onUpdate(context, appWidgetManager, appWidgetIds)
    }

    /**
     * Hands the refresh to the worker helpers with this provider's type.
     */
    fun sendUpdateWidgetCommand(context: Context, appWidgetIds: IntArray) {
        onWidgetUpdate(context, appWidgetIds, widgetType)
    }

    /**
     * Reads the tab order as a JSON string array under "app_menu_items". A missing key gives "",
     * which Gson parses to null, so the default four tabs are used. For example,
     * ["news","reports"] yields the tabs News and Reports.
     */
    fun updateBottomMenuItems(context: Context) {
        val sharedPrefs = PreferencesProvider(context).sharedPreferences
        val json = sharedPrefs.getString("app_menu_items", "")
        val bottomMenuItemsList =
            Gson().fromJson<ArrayList<String>>(
                json,
                TypeToken.getParameterized(
                    MutableList::class.java, String::class.java
                ).type
            ) ?: (arrayListOf(
                "news", "watchlist", "search", "alertFeed"
            ))
        // Mutates the shared list in place rather than replacing it.
        defaultNavMenuItems.clear()
        defaultNavMenuItems.addAll(bottomMenuItemsList)
    }
}

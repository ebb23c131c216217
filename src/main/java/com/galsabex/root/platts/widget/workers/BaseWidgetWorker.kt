/*
 * Base class for WorkManager coroutine workers that refresh home-screen widgets. doWork runs the
 * subclass's task on the main dispatcher, and getForegroundInfo supplies an ongoing notification
 * on its own channel. Loads start in requestWidgetData, which keeps one loader job per widget id
 * in the shared state holder, watches the combined auth state and reauth flag, and on
 * AUTHENTICATED calls showLoadData, which sends articles and reports to loadArticles and every
 * other type to the prices delegate. Progress goes into the holder's loaderJobStates and
 * activeWidgets maps, which showError, checkIfDataLoaded and updateAllWidgets read to choose what
 * each widget draws. listenCallbacks feeds the delegate's error, finish and cache-clear callbacks
 * into these same methods, and clear releases the cache, delegate and holder.
 */
package com.galsabex.root.platts.widget.workers

import android.annotation.TargetApi
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.appwidget.AppWidgetManager
import android.content.Context
import android.graphics.Color
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.work.CoroutineWorker
import androidx.work.ForegroundInfo
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import com.galsabex.root.platts.R
import com.galsabex.root.platts.network.models.WatchlistData
import com.galsabex.root.platts.network.models.WatchlistPricesResponse
import com.galsabex.root.platts.network.models.WatchlistSymbolsResponse
import com.galsabex.root.platts.wear.IAppUserInteractor
import com.galsabex.root.platts.widget.BaseWidget
import com.galsabex.root.platts.widget.IWidgetServiceInteractor
import com.galsabex.root.platts.widget.WidgetType
import com.galsabex.root.platts.widget.article.IArticlesService
import com.galsabex.root.platts.widget.report.IReportsService
import com.galsabex.root.platts.widget.service.IPricesWidgetDelegate
import com.galsabex.root.platts.widget.service.IWidgetServiceStateHolder
import com.galsabex.root.platts.widget.service.IWidgetsCache
import com.galsabex.root.platts.widget.tryRestoreCredentials
import app.coroutines.cancelSafely
import app.coroutines.isRunning
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.java.KoinJavaComponent.inject
import app.preferences.MapListener
import app.preferences.PreferenceStore
import app.preferences.ResourceProvider
import sync.AuthInteractor
import app.sync.PriceWidgetCache

/**
 * Subclasses supply only task; doWork and getForegroundInfo are final, so every subclass runs on
 * the main dispatcher and shows the same foreground notification.
 */
@Suppress("TooManyFunctions")
abstract class BaseWidgetWorker(appContext: Context, parameters: WorkerParameters) :
    CoroutineWorker(appContext, parameters) {

    /**
     * Stored per widget id in stateHolder.loaderJobStates. A widget with no entry is neither DONE
     * nor ERROR, so checkIfDataLoaded treats it as failed and updateAllWidgets treats it as still
     * loading.
     */
    enum class WidgetLoaderJobState {
        LOADING,
        DONE,
        ERROR,
    }

    /**
     * Lazy, so the manager is fetched on first use rather than when the worker is built.
     */
    protected val appWidgetManager by lazy { AppWidgetManager.getInstance(appContext) }
    /**
     * Koin's inject returns a lazy delegate, so each dependency is resolved from the global
     * container on first access; Koin must be started before any of them is read.
     */
    protected val appUserInteractor: IAppUserInteractor by inject(IAppUserInteractor::class.java)
    protected val articlesService: IArticlesService by inject(IArticlesService::class.java)
    protected val reportsService: IReportsService by inject(IReportsService::class.java)
    protected val prefsStore: PreferenceStore by inject(PreferenceStore::class.java)
    protected val authInteractor: AuthInteractor by inject(AuthInteractor::class.java)
    protected val appCache: PriceWidgetCache by inject(PriceWidgetCache::class.java)
    protected val serviceInteractor: IWidgetServiceInteractor by inject(IWidgetServiceInteractor::class.java)
    protected val featureManager: MapListener by inject(MapListener::class.java)
    protected val resources: ResourceProvider by inject(ResourceProvider::class.java)
    protected val widgetsCache: IWidgetsCache by inject(IWidgetsCache::class.java)
    /**
     * Holds the per-widget loader jobs, their states, the active widget types and the scope the
     * jobs run in; every load and redraw decision below reads or writes it.
     */
    protected val stateHolder: IWidgetServiceStateHolder by inject(IWidgetServiceStateHolder::class.java)
    protected val pricesDelegate: IPricesWidgetDelegate by inject(IPricesWidgetDelegate::class.java)

    protected fun showLoading(widgetId: Int, widgetType: WidgetType) {
        BaseWidget.updateIsLoading(
            applicationContext,
            appWidgetManager,
            appUserInteractor,
            resources,
            widgetId,
            widgetType
        )
    }

    protected fun CoroutineScope.showLoadData(widgetId: Int, widgetType: WidgetType) {
        // This runs as a child of the widget's loader job and returns at once, so the caller does
        // not wait for the load, and cancelling the loader job cancels a load in flight.
        launch {
            showLoading(widgetId, widgetType)
            // Articles and reports share one loading path; any other type, prices included, is
            // loaded by the delegate.
            if (widgetType.isArticles || widgetType.isReports) {
                loadArticles(widgetId, widgetType)
            } else {
                pricesDelegate.loadWatchlists(widgetId, widgetType)
            }
        }
    }

    /**
     * coroutineScope waits for its inner launch, so the caller suspends until the load and redraw
     * have finished.
     */
    protected suspend fun loadArticles(widgetId: Int, widgetType: WidgetType) {
        coroutineScope {
            launch {
                val feedData = appUserInteractor.getArticlesWidgetPickedFacets(widgetId)
                // With no picked facets there is nothing to load; onLoaderJobFinished then draws
                // the error unless an earlier load left the state at DONE.
                if (feedData == null) {
                    onLoaderJobFinished(widgetId, widgetType)
                    return@launch
                }

                // Marked LOADING before the service call, so an updateAllWidgets run during the
                // load draws the loading view rather than old data.
                stateHolder.loaderJobStates.put(widgetId, WidgetLoaderJobState.LOADING)
                // As for price widgets, the type is recorded too: a config change dropped it, and an
                // error is drawn only for an active widget.
                stateHolder.activeWidgets[widgetId] = widgetType
                // The reports service is reached here only for report widgets, since showLoadData
                // sends just articles and reports to this method.
                val isSuccess = if (widgetType.isArticles) {
                    articlesService.load(widgetId, feedData)
                } else {
                    reportsService.load(widgetId, feedData)
                }
                val state = if (isSuccess) {
                    WidgetLoaderJobState.DONE
                } else {
                    showError(widgetId)
                    WidgetLoaderJobState.ERROR
                }
                stateHolder.loaderJobStates.put(
                    widgetId,
                    state
                )
                delay(200)
                // This redraw runs for DONE and for ERROR alike; on ERROR, onLoaderJobFinished
                // draws the error view again right after, so the error is what remains shown.
                BaseWidget.updateData(
                    applicationContext,
                    appWidgetManager,
                    widgetId,
                    widgetType,
                    articlesService,
                    reportsService,
                    resources,
                    appUserInteractor,
                    appCache
                )
                onLoaderJobFinished(widgetId, widgetType)
            }
        }
    }

    /**
     * A running job is kept and the call returns, unless the last state is ERROR, in which case
     * that job is cancelled and replaced. For example, DONE with a running job returns at once,
     * ERROR with a running job starts a new one, and no job at all starts a new one.
     */
    protected fun requestWidgetData(widgetType: WidgetType, widgetId: Int) {
        if (stateHolder.loaderJobStates[widgetId] == WidgetLoaderJobState.ERROR) {
            stateHolder.loaderJobs[widgetId]?.cancelSafely()
        } else if (stateHolder.loaderJobs[widgetId].isRunning()) {
            return
        }

        // The job keeps collecting for as long as it lives, so each later emission of
        // AUTHENTICATED starts another load; it does not stop after the first.
        stateHolder.loaderJobs.put(
            widgetId, stateHolder.coroutineScope.launch {

                combine(
                    authInteractor.state,
                    authInteractor.reauthRequired()
                ) { authState, isReauthRequired ->
                    if (isReauthRequired && authState == AuthInteractor.AuthState.AUTHENTICATED)
                        AuthInteractor.AuthState.NO_AUTH
                    else
                        authState
                }.collect {
                    when (it) {
                        AuthInteractor.AuthState.AUTHENTICATED -> {
                            showLoadData(widgetId, widgetType)
                        }

                        // Both views are drawn only for widgets recorded in activeWidgets.
                        AuthInteractor.AuthState.NO_AUTH -> showLoginError(widgetId)
                        AuthInteractor.AuthState.ERROR -> showError(widgetId)
                        else -> {
                            /* no-op */
                        }
                    }
                }
            }
        )
    }

    /**
     * Called when an articles or reports load ends and, through listenCallbacks, when the prices
     * delegate reports that one ended.
     */
    protected fun onLoaderJobFinished(widgetId: Int, widgetType: WidgetType) {
        checkIfDataLoaded(widgetId)
        // checks whether no loader job is still loading; the result is not used
        stateHolder.loaderJobStates.values.all { it != WidgetLoaderJobState.LOADING }
    }

    /**
     * Any state other than DONE, a missing entry included, leads to the error view, which
     * showError then draws only for active widgets.
     */
    protected fun checkIfDataLoaded(widgetId: Int) {
        if (stateHolder.loaderJobStates[widgetId] != WidgetLoaderJobState.DONE) showError(widgetId)
    }

    /**
     * Collection runs in the state holder's scope rather than the worker's, so it goes on until
     * that scope is cancelled.
     */
    protected fun listenCallbacks() {
        stateHolder.coroutineScope.launch {
            pricesDelegate.callbacks.collect {
                when (it) {
                    is IPricesWidgetDelegate.Callback.ShowError -> showError(it.widgetId)
                    is IPricesWidgetDelegate.Callback.OnLoaderJobFinished -> onLoaderJobFinished(
                        it.widgetId,
                        it.widgetType
                    )

                    is IPricesWidgetDelegate.Callback.ClearWidgetCacheAndRefresh -> clearWidgetCacheAndRefresh(
                        it.widgetId
                    )
                }
            }
        }
    }

    // region prices widget
    protected fun showError(widgetId: Int) {
        // Widgets missing from activeWidgets are skipped, since the layout to draw depends on the
        // recorded type.
        stateHolder.activeWidgets[widgetId]?.let {
            BaseWidget.updateError(
                applicationContext,
                appWidgetManager,
                appUserInteractor,
                resources,
                widgetId,
                it
            )
        }
    }

    /**
     * Without a recorded type the widget cannot be reloaded. After the cache is cleared,
     * requestWidgetData still returns without reloading if a job is running and the state is not
     * ERROR.
     */
    protected fun clearWidgetCacheAndRefresh(widgetId: Int) {
        val widgetType = stateHolder.activeWidgets[widgetId] ?: return
        widgetsCache.clearWidgetCache(widgetId)
        requestWidgetData(widgetType, widgetId)
    }

    /**
     * Redraws from recorded state only and starts no loads.
     */
    protected fun updateAllWidgets(
        allWidgetIds: List<Int>,
        widgetType: WidgetType,
    ) {
        // Uses the same test as the mapping in requestWidgetData: authenticated with no reauth
        // pending; otherwise every id gets the logged-out view.
        if (authInteractor.state.value == AuthInteractor.AuthState.AUTHENTICATED &&
            authInteractor.reauthRequired().value.not()
        ) {
            // DONE redraws data and ERROR the error view; LOADING or no state draws the loading
            // view only when getWidgetTheme returns a theme, so a widget with neither state nor
            // theme is left untouched.
            allWidgetIds.forEach { widgetId ->
                when (stateHolder.loaderJobStates[widgetId]) {
                    WidgetLoaderJobState.DONE -> BaseWidget.updateData(
                        applicationContext,
                        appWidgetManager,
                        widgetId,
                        widgetType,
                        articlesService,
                        reportsService,
                        resources,
                        appUserInteractor,
                        appCache
                    )

                    WidgetLoaderJobState.ERROR -> BaseWidget.updateError(
                        applicationContext,
                        appWidgetManager,
                        appUserInteractor,
                        resources,
                        widgetId,
                        widgetType
                    )

                    else -> if (appUserInteractor.getWidgetTheme(widgetId) != null) {
                        BaseWidget.updateIsLoading(
                            applicationContext,
                            appWidgetManager,
                            appUserInteractor,
                            resources,
                            widgetId,
                            widgetType
                        )
                    }
                }
            }
        } else {
            allWidgetIds.forEach { widgetId ->
                BaseWidget.updateIsLoggedOut(
                    applicationContext,
                    appWidgetManager,
                    appUserInteractor,
                    resources,
                    widgetId,
                    widgetType
                )
            }
        }
    }

    /**
     * Like showError, this draws only for widgets with a type in activeWidgets.
     */
    protected fun showLoginError(widgetId: Int) {
        stateHolder.activeWidgets[widgetId]?.let {
            BaseWidget.updateIsLoggedOut(
                applicationContext,
                appWidgetManager,
                appUserInteractor,
                resources,
                widgetId,
                it
            )
        }
    }

    /**
     * Cached widget data is restored only after the credential restore call has returned.
     */
    protected suspend fun restoreCredentials() {
        tryRestoreCredentials(authInteractor, featureManager, appUserInteractor)
        widgetsCache.tryRestoreCachedWidgetsData()
    }

    // endregion prices widget

    final override suspend fun getForegroundInfo(): ForegroundInfo {
        // Every subclass uses the same notification id and channel, so their foreground
        // notifications post to one slot instead of stacking.
        return ForegroundInfo(NOTIFICATION_ID, createNotification(applicationContext))
    }

    private fun createNotification(context: Context): Notification {
        val notification: Notification = NotificationCompat.Builder(
            context,
            NOTIFICATION_CHANNEL_ID
        )
            .setOngoing(true)
            .setSmallIcon(R.drawable.ic_notifications)
            .setContentTitle(resources.getString(R.string.widget_updating_notification_msg))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(Notification.CATEGORY_SERVICE)
            .apply {
                // Channels exist only from API 26; on older versions the notification is built
                // without creating one.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val channel = createNotificationChannel(context)
                    setChannelId(channel.id)
                }
            }
            .build()

        return notification
    }

    @TargetApi(Build.VERSION_CODES.O)
    private fun createNotificationChannel(
        context: Context,
        importance: Int = NotificationManager.IMPORTANCE_NONE
    ): NotificationChannel {
        // createNotificationChannel on an id that already exists does not reset the importance the
        // user or an earlier call set.
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // No caller passes an importance, so the channel is always created with IMPORTANCE_NONE.
        val channel = NotificationChannel(NOTIFICATION_CHANNEL_ID, CHANNEL_NAME, importance)
            .apply {
                lightColor = Color.BLUE
                lockscreenVisibility = Notification.VISIBILITY_PRIVATE
            }

        notificationManager.createNotificationChannel(channel)
        return channel
    }

    /**
     * Result.success is returned whenever task returns normally; there is no retry or failure
     * result here, and an exception from task propagates out of doWork instead.
     */
    final override suspend fun doWork(): Result {
        return withContext(Dispatchers.Main) {
            task()
            Result.success()
        }
    }

    /**
     * Runs on the main dispatcher, and doWork does not finish until it returns.
     */
    abstract suspend fun task()

    /**
     * Releases the widgets cache, then the prices delegate, then the shared state holder, in that
     * order.
     */
    protected fun clear() {
        widgetsCache.onDestroy()
        pricesDelegate.onDestroy()
        stateHolder.clear()
    }

    data class SerializedWidgetIds(
        val ids: List<Int> = emptyList()
    )

    /**
     * Only prices has a default, empty; the symbols, key, info and creation time must be supplied.
     */
    data class SerializedPriceWidgetCache(
        val prices: Map<String, WatchlistPricesResponse> = emptyMap(),
        val symbols: WatchlistSymbolsResponse,
        val symbolsKey: String,
        val info: WatchlistData,
        val createdAt: Long,
    )

    companion object {
        const val EXTRA_CHANGED_WATCHLIST_IDS = "EXTRA_CHANGED_WATCHLIST_IDS"
        const val EXTRA_REMOVED_WATCHLIST_IDS = "EXTRA_REMOVED_WATCHLIST_IDS"
        const val EXTRA_WIDGET_ID = "EXTRA_WIDGET_ID"
        const val NOTIFICATION_CHANNEL_ID = "com.galsabex.root.platts.widget"
        const val NOTIFICATION_ID = 42
        const val CHANNEL_NAME = "Platts widget Service"
        const val WIDGET_TYPE_PREFIX = "WIDGET_TYPE_"
        const val WIDGET_TYPE_KEY = "WIDGET_TYPE_KEY"
        const val CACHED_WIDGET_IDS = "CACHED_WIDGET_IDS"
        const val CACHED_WIDGET_DATA_KEY_PREFIX = "CACHED_WIDGET_DATA_"
        /**
         * 30 × 60 × 1000 = 1,800,000 ms, which is 30 minutes.
         */
        const val WIDGET_CACHE_EXPIRATION_MS = 30 * 60 * 1000L
    }
}

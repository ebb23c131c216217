/*
 * Backs a price widget configuration screen where the user picks a watchlist and an item count,
 * then saves both and returns the widget id to the host. load fetches watchlists into a one-slot
 * replaying flow, and restoreData then fills the picked options from saved settings. Items, title
 * and the visibility flags are derived by combining the root flag, the fetched list and the chosen
 * group caption. onItemPicked drills into a group or records a choice, and onDoneClick reads the
 * picked map from the replay cache, saves it and finishes the activity. appWidgetId should be
 * assigned before load or onDoneClick, because both key settings by it.
 */
package com.galsabex.root.platts.widget.price.ui

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.net.ConnectivityManager
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asLiveData
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import app.preferences.ActivityHolder
import app.preferences.MapListener
import app.preferences.ResourceProvider
import sync.AuthInteractor
import auth.ApiResult
import com.galsabex.root.platts.MainActivity
import com.galsabex.root.platts.R
import com.galsabex.root.platts.core.base.NetworkAwareBase
import com.galsabex.root.platts.network.models.WatchlistData
import com.galsabex.root.platts.wear.IAppUserInteractor
import com.galsabex.root.platts.widget.common.ui.delegate.InitialGroupItem
import com.galsabex.root.platts.widget.common.ui.delegate.PickableRowItem
import com.galsabex.root.platts.widget.article.ui.IPickedListener
import com.galsabex.root.platts.widget.tryRestoreCredentials
import com.galsabex.root.platts.widget.workers.WorkerUtilsKt.onWidgetCleanUp
import com.galsabex.root.platts.widget.workers.WorkerUtilsKt.onWidgetConfigChanged
import app.repository.ArticleRepository
import livedata.combine2
import livedata.combine3
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import app.preferences.DisplayUtils

class SelectWatchlistViewModel(
    private val watchlistService: ArticleRepository,
    private val activityHolder: ActivityHolder,
    private val appUserInteractor: IAppUserInteractor,
    private val resources: ResourceProvider,
    private val authInteractor: AuthInteractor,
    private val featureManager: MapListener,
    connectivityManager: ConnectivityManager,
) : NetworkAwareBase(connectivityManager), IPickedListener {
    var appWidgetId: Int = AppWidgetManager.INVALID_APPWIDGET_ID
    /**
     * Set only when restoreData matched a saved or default watchlist; onDoneClick then also runs
     * the widget clean-up and config-changed hooks.
     */
    var isConfigRestored: Boolean = false

    val isLoading = MutableLiveData(false)
    /**
     * Padding is 0 while loading and LIST_PADDING_BOTTOM pixels otherwise.
     */
    val listPaddingBottom = isLoading.map { if (it) 0 else LIST_PADDING_BOTTOM }

    /**
     * Holds the root group the user entered, WATCHLIST or ITEMS, which both selects the sub-list
     * and serves as the key under which a pick is stored.
     */
    private val parentCaption = MutableStateFlow("")

    /**
     * A replay of one seeded with an empty map lets replayCache.firstOrNull() return the current
     * map at once; the map is changed in place and emitted again.
     */
    override val pickedOptions: MutableSharedFlow<HashMap<String, List<IPickedListener.SelectedOption>>> =
        MutableSharedFlow<HashMap<String, List<IPickedListener.SelectedOption>>>(1).apply {
            tryEmit(hashMapOf())
        }
    /**
     * Never emits, so no group is ever shown expanded.
     */
    override val expandedOptions: Flow<Set<String>> = emptyFlow()
    override val currentlyPicking = MutableStateFlow("")

    private val isRoot = MutableStateFlow(true) // for multy-levels menus

    /**
     * Seeded with an empty list so that items emits the root rows before any load finishes.
     */
    private val response: MutableSharedFlow<List<WatchlistData>> =
        MutableSharedFlow<List<WatchlistData>>(1).apply {
            tryEmit(emptyList())
        }

    private fun restoreData() {
        // Prefers the id saved for this widget; if that is blank it falls back to the first
        // fetched watchlist, and with no watchlists it returns.
        val selectedWatchlistId = appUserInteractor.getPricesWidgetSelectedWatchlistId(appWidgetId)
            .takeIf { it.isNotEmpty() }
            ?: response.replayCache.firstOrNull()?.firstOrNull()?.id
            ?: return
        val watchlists = response.replayCache.firstOrNull() ?: return
        val options = pickedOptions.replayCache.firstOrNull() ?: return
        // If the id matches no fetched watchlist, no option is set and isConfigRestored stays
        // false. Options the user has already picked are kept, so a load on resume keeps them.
        watchlists.firstOrNull {
            it.id == selectedWatchlistId
        }?.configKey?.name?.let { name ->
            options.apply {
                putIfAbsent(
                    WATCHLIST,
                    listOf(
                        IPickedListener.SelectedOption(
                            key = selectedWatchlistId,
                            caption = name,
                            false,
                            1
                        )
                    )
                )
                // With no saved count, the default selection from WidgetItemsCountConfig is used.
                val selectedItemCount =
                    appUserInteractor.getWidgetItemsCount(appWidgetId)
                        ?: IAppUserInteractor.WidgetItemsCountConfig.defaultSelection()
                putIfAbsent(
                    ITEMS,
                    listOf(
                        IPickedListener.SelectedOption(
                            key = selectedItemCount.name,
                            caption = selectedItemCount.name,
                            false,
                            1
                        )
                    )
                )
            }.also {
                pickedOptions.tryEmit(it)
            }
            isConfigRestored = true
        }
    }

    /**
     * At root this yields the two group rows; under WATCHLIST, one row per watchlist keyed by its
     * id; otherwise one row per number in SELECTABLE_RANGE, e.g. 5 gives caption "5" and id "5".
     */
    val items = combine(
        isRoot,
        response,
        parentCaption
    ) { isRoot, response, parent ->
        if (isRoot) listOf(
            InitialGroupItem(WATCHLIST),
            InitialGroupItem(ITEMS),
        ) else if (parent == WATCHLIST) response.map {
            PickableRowItem(
                caption = it.configKey.name,
                false,
                id = it.id,
            )
        } else IAppUserInteractor.WidgetItemsCountConfig.SELECTABLE_RANGE.map {
            PickableRowItem(
                caption = it.toString(),
                false,
                id = it.toString(),
            )
        }
    }.asLiveData()

    /**
     * The back button shows only inside a sub-list.
     */
    val isBackVisible = isRoot.map { !it }.asLiveData()

    val title = combine(isRoot, parentCaption) { isRoot, parent ->
        if (isRoot) resources.getString(R.string.prices_widget_config_title) else parent
    }.asLiveData()

    /**
     * At root the list always has two rows, so the stub can show only in a sub-list with nothing
     * to pick.
     */
    val isEmptyStubVisible = items.combine2(isLoading) { items, isLoading ->
        items.isEmpty() && !isLoading
    }.distinctUntilChanged()

    val isErrorVisible = MutableLiveData(false)

    /**
     * Done is offered only at root and only when no error is shown.
     */
    val isDoneVisible = isBackVisible.combine2(isErrorVisible) { isBack, isError ->
        !isBack && !isError
    }.distinctUntilChanged()

    val isDataVisible =
        items.combine3(isLoading, isErrorVisible) { items, isLoading, isError ->
            items.isNotEmpty() && !isLoading && !isError
        }.distinctUntilChanged()

    val isTitleVisible = title.combine2(isErrorVisible) { title, isError ->
        title.isNotEmpty() && !isError
    }.distinctUntilChanged()


    fun init() {
        // Runs in viewModelScope, so the restore is cancelled if the view model is cleared.
        viewModelScope.launch {
            tryRestoreCredentials(authInteractor, featureManager, appUserInteractor)
        }
    }

    fun load() {
        isLoading.postValue(true)
        viewModelScope.launch {
            val result = watchlistService.getWatchlists()
            isLoading.value = false
            when (result) {
                is ApiResult.SuccessResult -> {
                    isErrorVisible.value = false
                    response.emit(
                        result.data.results.filter {
                            it.payload.isNotEmpty()
                        },
                    )
                }

                else -> isErrorVisible.value = true
            }
            // Runs after both outcomes, so saved settings are applied to whatever list is current.
            restoreData()
        }
    }

    fun onBackClick() {
        currentlyPicking.value = ""
        // Returns to root without clearing picked options.
        isRoot.tryEmit(true)
    }

    fun onDoneClick() {
        // Each early return leaves settings unsaved and the activity open, e.g. when no watchlist
        // has been picked.
        val activity = activityHolder.activity
            ?: return
        (pickedOptions.replayCache.firstOrNull() ?: return).also { pickedOptions ->
            val selectedWatchlist = pickedOptions[WATCHLIST]?.firstOrNull()
                ?: return
            val selectedWatchlistId = selectedWatchlist.key ?: return
            appUserInteractor.savePricesWidgetSelectedId(appWidgetId, selectedWatchlistId)
            // The theme is always saved as SYSTEM here.
            appUserInteractor.saveWidgetTheme(
                appWidgetId,
                IAppUserInteractor.WidgetThemeConfig.SYSTEM
            )
            // The count key is parsed with toInt, so it must be a number string.
            pickedOptions[ITEMS]?.firstOrNull()?.key?.also { selectedWatchlistItemCountId ->
                appUserInteractor.saveWidgetItemsCount(
                    appWidgetId,
                    IAppUserInteractor.WidgetItemsCountConfig(selectedWatchlistItemCountId.toInt())
                )
            }
        }
        Intent().apply {
            // The host reads the widget id from this extra together with RESULT_OK.
            putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
        }.also { result ->
            if (isConfigRestored) {
                onWidgetCleanUp(activity.applicationContext)
                onWidgetConfigChanged(activity.applicationContext, appWidgetId)
            }
            activity.setResult(Activity.RESULT_OK, result)
        }
        activity.finish()
    }

    fun onEmptyClick() {
        // The defence guards against starting MainActivity twice from rapid taps.
        actionWithDoubleClickDefence {
            val activity = activityHolder.activity
                ?: return@actionWithDoubleClickDefence
            Intent(activity, MainActivity::class.java).also { intent ->
                activity.startActivity(intent)
            }
        }
    }

    /**
     * Example: at root, picking "Watchlist" sets parentCaption and opens that sub-list; then
     * picking a row with caption "X" and id "42" stores ["Watchlist"] = [SelectedOption("42", "X",
     * false, 1)], replacing an earlier pick while the sub-list stays open.
     */
    override fun onItemPicked(value: String, id: String) {
        if (isRoot.value) {
            parentCaption.value = value
            isRoot.value = false
            currentlyPicking.value = value
        } else {
            (pickedOptions.replayCache.firstOrNull() ?: return).apply {
                put(
                    parentCaption.value,
                    listOf(IPickedListener.SelectedOption(id, value, false, 1))
                )
            }.also {
                pickedOptions.tryEmit(it)
            }
        }
    }

    /**
     * Intentionally empty, since expansion is not used.
     */
    override fun onItemExpanded(value: String) {
    }

    /**
     * These strings are both the group captions shown at root and the keys of the picked map.
     */
    private companion object {
        @Deprecated("Doesn't support localisation, pass untranslated category/caption from the app")
        private const val WATCHLIST = "Watchlist"

        @Deprecated("Doesn't support localisation, pass untranslated category/caption from the app")
        private const val ITEMS = "Items Count"

        /**
         * Converted from dp to pixels once, when the companion is initialised.
         */
        val LIST_PADDING_BOTTOM: Int = DisplayUtils.INSTANCE.dpToPx(64)
    }
}

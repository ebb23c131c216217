/*
 * Drives a widget configuration screen where the user picks commodity and region facets and an
 * article count for one widget. load() fetches the facet trees and emits three fixed top-level
 * groups. It also rebuilds the map of picked options, taking check statuses from the current picks
 * or, failing that, from the saved config. The opened group, top groups, expanded set and search
 * text are combined into a flat list of nodes with depths, which is mapped to row items for the
 * list. onItemPicked either opens a group or updates check statuses in that map, and onDoneClick
 * saves the picks and finishes the host activity with RESULT_OK.
 */
package com.galsabex.root.platts.widget.article.ui

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Intent
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asFlow
import androidx.lifecycle.asLiveData
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.viewModelScope
import auth.ApiResult
import com.galsabex.root.platts.network.models.NewsFacetsResponseItems
import com.galsabex.root.platts.wear.IAppUserInteractor
import com.galsabex.root.platts.widget.common.ui.delegate.IItem
import com.galsabex.root.platts.widget.common.ui.delegate.InitialGroupItem
import com.galsabex.root.platts.widget.common.ui.delegate.PickableMultiplieRowItem
import com.galsabex.root.platts.widget.common.ui.delegate.PickableRowItem
import com.galsabex.root.platts.widget.report.ui.ReportsWidgetConfigurationActivity
import com.galsabex.root.platts.widget.tryRestoreCredentials
import com.galsabex.root.platts.widget.workers.WorkerUtilsKt.onWidgetCleanUp
import com.galsabex.root.platts.widget.workers.WorkerUtilsKt.onWidgetConfigChanged
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.launch
import livedata.combineLiveData
import app.news.ArticlesApi
import app.preferences.ActivityHolder
import app.preferences.DisplayUtils
import app.preferences.MapListener
import sync.AuthInteractor
import java.util.Locale

/**
 * Serves as the picking listener for the rows, so the picked map, the group being picked and the
 * expanded set are exposed to the views through the overridden flows below.
 */
class FacetsPickingViewModel(
    private val repo: ArticlesApi,
    private val appUserInteractor: IAppUserInteractor,
    private val activityHolder: ActivityHolder,
    private val authInteractor: AuthInteractor,
    private val featureManager: MapListener,
) : ViewModel(), IPickedListener {

    /**
     * True from the start of load() until its request returns, whatever the result; it hides the
     * data through isDataVisible.
     */
    private val isLoading = MutableLiveData(false)

    /**
     * Flag used to indicate need for config cleanup.
     */
    var isConfigRestored = false

    /**
     * Returned as MutableLiveData by getSearchStr so the view can write it; it feeds the combine
     * through searchStrFlow and is reset to empty by onBackClick.
     */
    private val searchStr = MutableLiveData("")

    /**
     * Null means the top-level group list is shown; otherwise it holds the group whose children
     * are listed.
     */
    private val parent: MutableStateFlow<NewsFacetsResponseItems?> =
        MutableStateFlow(null)

    /**
     * Replays its last value, and combine waits for every source, so itemsInternal emits nothing
     * until load() succeeds once.
     */
    private val topParentItems =
        MutableSharedFlow<List<NewsFacetsResponseItems>>(
            replay = 1
        )

    /**
     * Shared flow of list of all picked options by types
     */
    override val pickedOptions =
        MutableSharedFlow<HashMap<String, List<IPickedListener.SelectedOption>>>(
            replay = 1
        )

    /**
     * Currently picked parent.
     */
    override val currentlyPicking = MutableStateFlow("")


    /**
     * Set of expanded children parents.
     */
    override val expandedOptions: MutableStateFlow<Set<String>> =
        MutableStateFlow(setOf())

    private val searchStrFlow = searchStr.asFlow()

    /**
     * Each emission pairs the visible nodes (value, depth) with a select mode: null at top level,
     * false for the count group, otherwise isMultiplie of the group name. Eager sharing with
     * replay 1 lets onItemPicked read the shown list from replayCache.
     */
    private val itemsInternal: SharedFlow<Pair<List<Pair<NewsFacetsResponseItems, Int>>, Boolean?>> =
        combine(parent, topParentItems, expandedOptions, searchStrFlow) { parentItem, topNodes, expandedNodes, filterStr ->
            if (parentItem != null) {
                // Only user selected child and its child nodes are controlled by user
                if (parentItem.value == ITEMS) {
                    // The count group has no fetched children, so each value of SELECTABLE_RANGE
                    // becomes a depth-0 leaf node, picked as a single choice.
                    Pair(
                        IAppUserInteractor.WidgetItemsCountConfig.SELECTABLE_RANGE.map {
                            Pair(NewsFacetsResponseItems(
                                value = it.toString(),
                            ), 0)
                        }, false
                    )
                } else {
                    Pair(buildTreeFlatList(parentItem.children,
                        expandedNodes,
                        filterStr
                    ),
                        isMultiplie(parentItem.value)
                    )
                }
            } else {
                // At top level every group is shown flat at depth 0, with no expansion or
                // filtering.
                Pair(topNodes.map { Pair(it, 0) }, null)
            }
        }.shareIn(viewModelScope, SharingStarted.Eagerly, 1)

    /**
     * Reads parent.value at mapping time: at top level each node becomes a group row; inside a
     * group the select mode picks the row type.
     */
    private val items = itemsInternal.map { (list, isMultiplie) ->
        if (parent.value == null) {
            list.map { InitialGroupItem(it.first.value) }
        } else {
            list.map { buildNextItem(isMultiplie, it.first, it.second) }
        }
    }.distinctUntilChanged().asLiveData()

    fun getItems() = items

    /**
     * Maps the picked group name to a heading and upper-cases its first letter, e.g. "region"
     * becomes "Geography" and "commodity" becomes "Commodity"; empty stays empty.
     */
    private val title: LiveData<String> = currentlyPicking.map { value ->
        postProcessTitle(value).let {
            if (it.isNotEmpty()) it[0].uppercaseChar() + it.substring(1) else it
        }
    }.asLiveData()


    fun getTitle(): LiveData<String> {
        return title
    }

    /**
     * Back is shown only while a group is being picked, since onBackClick clears the name.
     */
    private val isBackVisible = currentlyPicking.map {
        it.isNotEmpty()
    }.asLiveData()

    fun isBackVisible(): LiveData<Boolean> {
        return isBackVisible
    }

    /**
     * Search is offered inside commodity or region, not in the fixed count list or at top level.
     */
    private val isSearchBarVisible = parent.map {
        it != null && it.value != ITEMS
    }.asLiveData()

    fun isSearchBarVisible(): LiveData<Boolean> {
        return isSearchBarVisible
    }


    /**
     * Bottom padding of 64 dp is applied only to the top-level list.
     */
    private val listPaddingBottom = parent.map {
        if (it != null) 0 else LIST_PADDING_BOTTOM
    }.asLiveData()

    fun getListPaddingBottom(): LiveData<Int> {
        return listPaddingBottom
    }

    fun getSearchStr(): MutableLiveData<String> {
        return searchStr
    }

    /**
     * Key for saved picks, theme and count, and put into the result intent; it stays 0 unless the
     * host sets it.
     */
    var appWidgetId: Int = 0
    private val isErrorVisible = MutableLiveData(false)
    fun isErrorVisible() = isErrorVisible

    /**
     * Done is shown only at top level and with no load error.
     */
    private val isDoneVisible = combineLiveData(isBackVisible, isErrorVisible) { isBackVisible, isErrorVisible ->
        return@combineLiveData !isBackVisible && !isErrorVisible
    }.distinctUntilChanged()

    fun isDoneVisible() = isDoneVisible

    /**
     * The title hides when it is empty, i.e. at top level, or on error.
     */
    private val isTitleVisible = combineLiveData(title, isErrorVisible) { title, isError ->
        return@combineLiveData title.isNotEmpty() && !isError
    }.distinctUntilChanged()

    fun isTitleVisible() = isTitleVisible

    /**
     * Data shows only when loading is over and the last load did not fail.
     */
    private val isDataVisible = combineLiveData(isErrorVisible, isLoading) { isError, isLoading ->
        return@combineLiveData !isError && !isLoading
    }.distinctUntilChanged()

    fun isDataVisible() = isDataVisible

    fun isLoading() = isLoading

    /**
     * Launches credential restoration in the view model scope without waiting for it.
     */
    fun init() {
        viewModelScope.launch {
            tryRestoreCredentials(authInteractor, featureManager, appUserInteractor)
        }
    }

    /**
     * The report facets are requested when the held activity is
     * ReportsWidgetConfigurationActivity; otherwise, including when none is held, the widget
     * facets are requested.
     */
    fun load() {
        isLoading.value = true
        viewModelScope.launch {
            (activityHolder.activity !is ReportsWidgetConfigurationActivity).let {
                if (it) repo.getFacetsWidget() else repo.getFacetsReport()
            }.also {
                // Loading ends before the result is checked, so a failed request also clears it
                // and then shows the error.
                isLoading.postValue(false)
                if (it !is ApiResult.SuccessResult) {
                    isErrorVisible.postValue(true)
                    return@launch
                }
                isErrorVisible.postValue(false)
                // Facet groups are found by name in the response; a missing group gives an empty
                // list.
                val commodities = it.data.firstOrNull { it.name == COMMODITYV1 }?.values ?: emptyList()
                val geography = it.data.firstOrNull { it.name == GEOGRAPHYV1 }?.values ?: emptyList()
                // The count group has no children, since itemsInternal builds its options from
                // SELECTABLE_RANGE.
                topParentItems.emit(
                    listOf(
                        NewsFacetsResponseItems(
                            value = COMMODITY,
                            children = commodities,
                        ),
                        NewsFacetsResponseItems(
                            value = REGION,
                            children = geography,
                        ),
                        NewsFacetsResponseItems(
                            value = ITEMS,
                        )
                    )
                )
                // Load picked facets to ensure possible config restoration; the user's picks, once
                // there are any, win over the saved ones, so a load on resume keeps them.
                (pickedOptions.replayCache.lastOrNull() ?: appUserInteractor.getArticlesWidgetPickedFacets(appWidgetId)).let {

                    // Each commodity tree is flattened in pre-order into options, all unchecked,
                    // each carrying its ancestor captions.
                    val new_commodities =
                        commodities.map { commodity ->
                            buildOptions(commodity, emptyList())
                        }.flatten()
                    val new_geography =
                        geography.map { region ->
                            buildOptions(region, emptyList())
                        }.flatten()
                    // Count options default to only 3 checked, so a fresh config picks three
                    // items.
                    val items = IAppUserInteractor.WidgetItemsCountConfig.SELECTABLE_RANGE.map {
                        IPickedListener.SelectedOption(
                            caption = it.toString(),
                            checkStatus = if (it == 3) STATUS_CHECKED else STATUS_UNCHECKED
                        )
                    }
                    // Check restored facets for match and set them accordingly
                    if (it != null) {
                        // Statuses are copied by caption match; new options with no match keep
                        // their defaults, and old captions no longer in the data are dropped.
                        val oldCommodities = it.get(COMMODITY)
                        new_commodities.forEach { option ->
                            oldCommodities?.firstOrNull { it.caption == option.caption }
                                ?.let { option.checkStatus = it.checkStatus }
                        }
                        val oldRegions = it.get(REGION)
                        new_geography.forEach { option ->
                            oldRegions?.firstOrNull { it.caption == option.caption }
                                ?.let { option.checkStatus = it.checkStatus }
                        }
                        val oldItems = it.get(ITEMS)
                        items.forEach { option ->
                            oldItems?.firstOrNull { it.caption == option.caption }
                                ?.let { option.checkStatus = it.checkStatus }
                        }
                    }
                    // Replaces the whole map, so later picks work on options that match the
                    // fetched trees.
                    pickedOptions.emit(
                        hashMapOf(
                            COMMODITY to new_commodities,
                            REGION to new_geography,
                            ITEMS to items
                        )
                    )
                    // Lets onDoneClick run the worker cleanup and config update only after picks
                    // were loaded.
                    isConfigRestored = true // Set config restored to ensure possible cleanup
                }
            }
        }
    }

    /**
     * Returns to the top level and clears the search; the expanded set is kept for the next group.
     */
    fun onBackClick() {
        parent.value = null
        currentlyPicking.value = ""
        searchStr.value = ""
    }

    /**
     * Does nothing with no held activity or before load() emitted picked options.
     */
    fun onDoneClick() {
        (activityHolder.activity ?: return).let { activity ->
            pickedOptions.replayCache.lastOrNull()?.let { options ->
                appUserInteractor.saveArticlesWidgetPickedFacets(appWidgetId, options)
                appUserInteractor.saveWidgetTheme(appWidgetId, IAppUserInteractor.WidgetThemeConfig.SYSTEM)
                // The first checked count caption is parsed as the item count, e.g. caption "5"
                // saves a count of 5.
                options[ITEMS]?.first { it.checkStatus == STATUS_CHECKED }?.caption?.let {
                    appUserInteractor.saveWidgetItemsCount(
                        appWidgetId,
                        IAppUserInteractor.WidgetItemsCountConfig(
                            Integer.parseInt(it)
                        )
                    )
                }
                // A config activity returns the widget id in EXTRA_APPWIDGET_ID so the host knows
                // which widget is set up.
                val resultIntent = Intent().apply {
                    putExtra(
                        AppWidgetManager.EXTRA_APPWIDGET_ID,
                        appWidgetId
                    )
                }
                // Issue only when config was restored
                if(isConfigRestored){
                    // Both calls get the application context rather than the activity, which is
                    // finished just below.
                    onWidgetCleanUp(activity.applicationContext)
                    onWidgetConfigChanged(activity.applicationContext, appWidgetId)
                }
                activity.setResult(
                    Activity.RESULT_OK,
                    resultIntent
                )
                activity.finish()
            }
        }
    }

    /**
     * A new set is assigned instead of changing the current one, so the state flow gets a distinct
     * value and the combine rebuilds the list.
     */
    override fun onItemExpanded(value: String) {
        expandedOptions.value.toMutableSet().also {
            if (it.contains(value)) {
                it.remove(value)
            } else {
                it.add(value)
            }
            expandedOptions.value = it
        }
    }

    /**
     * The node is looked up by caption in the list last shown, so a value not on screen is
     * ignored.
     */
    override fun onItemPicked(value: String, id: String) {
        itemsInternal.replayCache.lastOrNull()?.first?.firstOrNull {
            it.first.value == value
        }?.first?.let {
            // At top level the picked row is a group, so its name becomes the group being picked
            // and the title.
            if (parent.value == null) {
                currentlyPicking.value = it.value
            }
            // The group nodes are opened rather than checked.
            if (value == COMMODITY || value == REGION || it.value == ITEMS) {
                parent.tryEmit(it)
            } else {
                // Picked facet
                val isMultiplie = currentlyPicking.value.let {
                    if (it.isEmpty()) {
                        null
                    } else {
                        Companion.isMultiplie(it)
                    }
                }
                pickedOptions.replayCache.lastOrNull()?.let { masterPickedFacets ->
                    val typeFacets = masterPickedFacets[currentlyPicking.value]?.toMutableList() ?: ArrayList()
                    // With duplicate captions the last match is used.
                    val facetWrapper = typeFacets.filter { oldFacet ->
                        oldFacet.caption == it.value
                    }.last()
                    // Toggling treats indeterminate as not checked, so tapping an indeterminate
                    // node checks it and its whole subtree.
                    if (isMultiplie == true) {
                        val newStatus = if (facetWrapper.checkStatus == STATUS_CHECKED) {
                            STATUS_UNCHECKED
                        } else {
                            STATUS_CHECKED
                        }
                        changeCheckStatus(
                            typeFacets,
                            it.value,
                            newStatus
                        )
                        // Indeterminant state handler
                        facetWrapper.parents.reversed().forEach { parent ->
                            typeFacets.filter { it.caption == parent }.last().let { facet ->
                                val subLevelStatus = facet.children.map {
                                    typeFacets.filter { facet -> facet.caption == it }.last().checkStatus
                                }
                                if (subLevelStatus.isNotEmpty()) {
                                    if (subLevelStatus.all { it == STATUS_UNCHECKED }) {
                                        facet.checkStatus = STATUS_UNCHECKED
                                    } else if (subLevelStatus.all { it == STATUS_CHECKED }) {
                                        facet.checkStatus = STATUS_CHECKED
                                    } else {
                                        facet.checkStatus =  STATUS_INDETERMINATE
                                    }
                                } else {
                                    // An ancestor with no child options is set to unchecked.
                                    facet.checkStatus = STATUS_UNCHECKED
                                }
                            }
                        }

                        // True multiplie - independently select by user
                        masterPickedFacets[currentlyPicking.value] = typeFacets
                    } else {
                        // Single choice: every option in the group is cleared first, e.g. picking
                        // "5" in the count list leaves only "5" checked.
                        typeFacets.forEach { it.checkStatus = STATUS_UNCHECKED }
                        facetWrapper.checkStatus = STATUS_CHECKED
                        // Constraint singular, so completely wipe out previous selection
                    }
                    // Puts the copy back under the group name and re-emits the map so the rows
                    // update.
                    masterPickedFacets[currentlyPicking.value] = typeFacets
                    pickedOptions.tryEmit(masterPickedFacets)
                }
            }
        }
    }

    /**
     * Sets the status of the option with the given caption and of all its descendants
     */
    private fun changeCheckStatus(
        options: List<IPickedListener.SelectedOption>,
        caption: String,
        status: Int,
    ) {
        // Options are found by caption in the flat list and children are walked by caption, so the
        // whole subtree gets the same status.
        val option = options.filter { it.caption == caption }.last()
        option.checkStatus = status
        option.children.forEach {
            changeCheckStatus(options, it, status)
        }
    }

    /**
     * The group names serve both as node values in the lists and as keys of the picked map, so
     * they must match across load, picking and saving.
     */
    companion object {
        const val COMMODITYV1 = "commodityv1"
        const val GEOGRAPHYV1 = "geographyv1"
        const val COMMODITY = "commodity"
        const val GEOGRAPHY_TITLE = "Geography"
        const val REGION = "region"
        const val ITEMS = "Items Count"

        /**
         * Check statuses kept in picked options; indeterminate marks a parent whose children are
         * mixed.
         */
        const val STATUS_UNCHECKED = 0
        const val STATUS_CHECKED = 1
        const val STATUS_INDETERMINATE = 2


        /**
         * Commodity and region allow many checked options with parent tracking; the count group
         * allows one.
         */
        fun isMultiplie(parentName: String) =
            parentName == REGION || parentName == COMMODITY

        fun postProcessTitle(value: String) =
            when (value) {
                REGION -> GEOGRAPHY_TITLE
                else -> value
            }

        /**
         * Converted once when the companion is first used.
         */
        val LIST_PADDING_BOTTOM = DisplayUtils.INSTANCE.dpToPx(64)
    }

    /**
     * Builds flat list form tree
     * @param list source list
     * @param expFlags the only nodes which children will be included
     * @param filterStr filter applied to node values, empty for no filtering
     */
    private fun buildTreeFlatList(
        list: List<NewsFacetsResponseItems>,
        expFlags: Set<String>,
        filterStr: String,
    ): List<Pair<NewsFacetsResponseItems, Int>> {
        // Each top node starts at depth 0; its visible subtree is gathered in pre-order.
        val result = ArrayList<Pair<NewsFacetsResponseItems, Int>>()
        list.forEach {
            val nestedResult = ArrayList<Pair<NewsFacetsResponseItems, Int>>()
            addAllChildNodesWithExpFlag(Pair(it, 0), nestedResult, expFlags, filterStr)
            result.addAll(nestedResult)
        }
        return result
    }

    private fun addAllChildNodesWithExpFlag(
        node: Pair<NewsFacetsResponseItems, Int>,
        resultList: MutableList<Pair<NewsFacetsResponseItems, Int>>,
        expFlags: Set<String>,
        filterStr: String,
    ) {
        // With a filter, a node is listed if its value contains the filter ignoring case, and its
        // children are searched whatever the expansion; e.g. filter "oil" on Energy > Crude Oil
        // lists only Crude Oil at depth 1. Without a filter, each node is listed and its children
        // only when it is expanded.
        val level = node.second
        val item = node.first
        if (filterStr.isNotEmpty()
            && item.value.lowercase(Locale.getDefault()).contains(filterStr.lowercase(Locale.getDefault()))
        ) {
            resultList.add(node)
        } else if (filterStr.isEmpty()) {
            resultList.add(node)
            if (!expFlags.contains(item.value)) {
                // This is non expanded item, return out of the branch
                return
            }
        }
        item.children.forEach {
            addAllChildNodesWithExpFlag(
                Pair(it, level + 1),
                resultList,
                expFlags,
                filterStr
            )
        }
    }

    /**
     * Converts to list of picked options
     */
    private fun buildOptions(
        node: NewsFacetsResponseItems,
        parents: List<String>,
    ): List<IPickedListener.SelectedOption> {
        // Emits the node before its descendants, matching the pre-order of buildTreeFlatList;
        // isRoot is true only for a node with no children.
        val result = ArrayList<IPickedListener.SelectedOption>()
        result.add(
            IPickedListener.SelectedOption(
                "",
                caption = node.value,
                children = node.children.map {
                    it.value
                }, isRoot = node.children.isEmpty(),
                checkStatus = STATUS_UNCHECKED,
                parents = parents,
            ),
        )
        // Descendants get the path from the top node down to this node as their parents, which the
        // ancestor update in onItemPicked walks.
        val newParents = parents + node.value
        node.children.forEach {
            result.addAll(buildOptions(it, newParents))
        }
        return result
    }

    /**
     * Multi-select rows carry the depth for indenting; single-choice rows and top-level rows have
     * none.
     */
    private fun buildNextItem(
        isMultiplie: Boolean?,
        item: NewsFacetsResponseItems,
        level: Int,
    ): IItem {
        return if (isMultiplie == true) {
            PickableMultiplieRowItem(
                caption = item.value,
                hasChild = item.children.isNotEmpty(),
                depth = level,
            )
        } else {
            PickableRowItem(
                caption = item.value,
                hasChild = item.children.isNotEmpty(),
            )
        }
    }
}

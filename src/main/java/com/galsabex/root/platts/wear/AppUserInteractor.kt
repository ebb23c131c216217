/*
 * Stores per-widget settings, bottom menu items and a bookmark stack in a PreferenceStore. Each
 * widget's key is a fixed prefix with the widget id appended. Getters read the same keys the
 * savers write and map raw values back into the interface's types. Saving a watchlist also pushes
 * the updated widget-to-watchlist map into a replaying shared flow, which
 * getPriceWidgetsSelectedIds exposes. That map holds only saves made during this instance's
 * lifetime.
 */
package com.galsabex.root.platts.wear

import com.galsabex.root.platts.core.flow.PreferencesCache
import com.galsabex.root.platts.widget.article.ui.IPickedListener
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import app.preferences.PreferenceStore

class AppUserInteractor(private val prefsStore: PreferenceStore) : PreferencesCache(prefsStore), IAppUserInteractor {

    data class SerializedFeatureFlags(
        val values: Map<String, Any> = mapOf()
    )

    override fun clearPricesWidgetSavedConfig(widgetId: Int) {
        /**
         * Only the watchlist and theme entries are removed. The facet and item-count entries and
         * the emitted watchlist map stay unchanged.
         */
        prefsStore.removeKey(getPricesWidgetKey(widgetId))
        prefsStore.removeKey(getWidgetThemeKey(widgetId))
    }

    override fun getArticlesWidgetPickedFacets(widgetId: Int): Map<String, List<IPickedListener.SelectedOption>>? {
        // Unwraps the stored wrapper's map, and yields null when restoreObject finds nothing for
        // the key.
        return prefsStore.restoreObject(getArticlesWidgetKey(widgetId), SerializeWidgetFacets::class.java)?.values
    }


    data class SerializeWidgetFacets(
        val values: Map<String, List<IPickedListener.SelectedOption>> = mapOf()
    )

    override fun getPricesWidgetSelectedWatchlistId(widgetId: Int): String {
        /**
         * Both the default and the elvis fall back to an empty string, so callers get a non-null
         * value even when no watchlist was saved.
         */
        return prefsStore.restoreString(
                getPricesWidgetKey(widgetId),
                ""
            ) ?: ""

    }


    override fun getSNLStack(): BookmarkStackData? {
        // Null results only if restoreString returns null; any string it returns, including the
        // supplied default, is wrapped.
        return prefsStore.restoreString("bookmark_stack", "")?.let {
            BookmarkStackData(stackValue = it)
        }
    }

    override fun getWidgetItemsCount(widgetId: Int): IAppUserInteractor.WidgetItemsCountConfig? {
        val itemsCountRaw =
            prefsStore.restoreInt(getItemsCountKey(widgetId))
        // -1 stands for no stored count
        return if (itemsCountRaw == -1)
            null
        else {
            IAppUserInteractor.WidgetItemsCountConfig(itemsCountRaw)
        }
    }

    override fun getWidgetTheme(widgetId: Int): IAppUserInteractor.WidgetThemeConfig? {
        val widgetThemeRaw = prefsStore.restoreString(getWidgetThemeKey(widgetId))
        // Null when nothing is stored or the stored name matches no WidgetThemeConfig constant.
        return widgetThemeRaw?.let { IAppUserInteractor.WidgetThemeConfig.findByName(widgetThemeRaw) }
    }

    override fun saveArticlesWidgetPickedFacets(
        widgetId: Int,
        pickedMap: Map<String, List<IPickedListener.SelectedOption>>
    ) {
        prefsStore.storeObject(
            getArticlesWidgetKey(widgetId),
            SerializeWidgetFacets(pickedMap),
            true
        )
    }


    override fun saveBottomMenuItems(menuList: ArrayList<String>) {
        prefsStore.storeList("app_menu_items", menuList)
    }

    override fun savePricesWidgetSelectedId(widgetId: Int, selectedWatchlist: String) {
        prefsStore.storeString(getPricesWidgetKey(widgetId), selectedWatchlist, true)
        // Copies the latest emitted map, or an empty one before any emission, so the earlier map
        // is not mutated. Example: a cache of {1 to "a"} plus widget 2 with "b" gives {1 to "a", 2
        // to "b"}.
        val currentIds = (getPriceWidgetsSelectedIds().replayCache.firstOrNull() ?: HashMap()).toMutableMap()
        currentIds[widgetId] = selectedWatchlist
        // Emission runs in a separate coroutine, so it may finish after this method returns, and
        // always after the preference write above.
        GlobalScope.launch {
            _priceWidgetsSelectedIds.emit(currentIds)
        }

    }

    override fun saveWidgetItemsCount(widgetId: Int, count: IAppUserInteractor.WidgetItemsCountConfig) {
        prefsStore.storeInt(getItemsCountKey(widgetId), count.count, true)
    }

    override fun saveWidgetTheme(widgetId: Int, config: IAppUserInteractor.WidgetThemeConfig) {
        prefsStore.storeString(getWidgetThemeKey(widgetId), config.name, true)
    }

    override fun storeBookmarkStack(data: BookmarkStackData) {
        prefsStore.storeString("bookmark_stack", data.stackValue)
    }

    /**
     * A replay of one hands new collectors the latest map at once and lets
     * savePricesWidgetSelectedId read it back through replayCache.
     */
    private val _priceWidgetsSelectedIds = MutableSharedFlow<Map<Int, String>>(replay = 1)
    private val priceWidgetsSelectedIds: SharedFlow<Map<Int, String>> = _priceWidgetsSelectedIds.asSharedFlow()


    /**
     * These prefixes are part of the stored keys, so changing one leaves values saved under the
     * old key unreachable.
     */
    private companion object {
        @Deprecated("")
        const val SELECTED_FACETS_KEY = "SELECTED_FACETS_"


        @Deprecated("")
        const val SELECTED_ITEMS_COUNT_KEY = "SELECTED_ITEMS_COUNT_KEY"

        @Deprecated("")
        const val SELECTED_WIDGET_THEME_KEY = "SELECTED_WIDGET_THEME_KEY"

        @Deprecated("")
        const val SELECTED_WATCHLIST_KEY = "selected_watchlist"
    }

    /**
     * Each key is a prefix plus the decimal widget id, e.g. widget 42 gives "selected_watchlist42"
     * in getPricesWidgetKey.
     */
    private fun getArticlesWidgetKey(widgetId: Int) = SELECTED_FACETS_KEY + widgetId
    private fun getItemsCountKey(widgetId: Int) = SELECTED_ITEMS_COUNT_KEY + widgetId
    private fun getPricesWidgetKey(widgetId: Int) = SELECTED_WATCHLIST_KEY + widgetId
    private fun getWidgetThemeKey(widgetId: Int) = SELECTED_WIDGET_THEME_KEY + widgetId

    override fun getPriceWidgetsSelectedIds(): SharedFlow<Map<Int, String>> {
        return priceWidgetsSelectedIds
    }


}

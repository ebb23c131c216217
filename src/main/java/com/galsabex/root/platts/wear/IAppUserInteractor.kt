/*
 * Declares reads and writes of app user data: the date sync, session, news filter and user config
 * objects, per-widget settings keyed by widget id, and the bookmark stack. Nested types give the
 * widget item count and theme typed forms, which implementations convert to and from stored raw
 * values.
 */
package com.galsabex.root.platts.wear

import androidx.annotation.StringRes
import com.galsabex.root.platts.R
import com.galsabex.root.platts.widget.article.ui.IPickedListener
import kotlinx.coroutines.flow.Flow
import app.userconfig.DateSyncData
import app.userconfig.FilterData
import app.userconfig.LmeSession
import app.userconfig.UserConfigData

interface IAppUserInteractor {

    fun clear()

    val dateSyncData: DateSyncData?

    val lmeSession: LmeSession?

    fun getNewsFilterData(): FilterData?

    val userConfig: UserConfigData?

    fun storeDateSync(data: DateSyncData)

    fun storeLmeSession(session: LmeSession)

    fun storeNewsFilterData(data: FilterData?)

    fun storeUserConfig(config: UserConfigData)

    fun clearPricesWidgetSavedConfig(widgetId: Int)

    fun getArticlesWidgetPickedFacets(widgetId: Int): Map<String, List<IPickedListener.SelectedOption>>?

    fun getPricesWidgetSelectedWatchlistId(widgetId: Int): String

    fun getSNLStack(): BookmarkStackData?

    fun getWidgetItemsCount(widgetId: Int): WidgetItemsCountConfig?

    fun getWidgetTheme(widgetId: Int): WidgetThemeConfig?

    fun saveArticlesWidgetPickedFacets(
        widgetId: Int,
        pickedMap: Map<String, List<IPickedListener.SelectedOption>>
    )

    fun saveBottomMenuItems(menuList: ArrayList<String>)

    fun savePricesWidgetSelectedId(widgetId: Int, selectedWatchlist: String)

    fun saveWidgetItemsCount(widgetId: Int, count: WidgetItemsCountConfig)

    fun saveWidgetTheme(widgetId: Int, config: WidgetThemeConfig)

    fun storeBookmarkStack(data: BookmarkStackData)

    fun getPriceWidgetsSelectedIds(): Flow<Map<Int, String>>

    @JvmInline
    value class WidgetItemsCountConfig(val count: Int) {

        // Renders the count as decimal text, e.g. 5 gives "5".
        val name: String
            get() = count.toString()

        companion object {
            // An inclusive range from 1 to 20; the constructor accepts any Int and does not check
            // it.
            val SELECTABLE_RANGE = (1..20)
            fun defaultSelection() = WidgetItemsCountConfig(3)
        }

    }

    enum class WidgetThemeConfig(@StringRes val captionResId: Int) {
        SYSTEM(R.string.widget_theme_system);

        companion object {
            /**
             * Matches the constant name exactly, case included, which is the form saveWidgetTheme
             * stores; an unknown name returns null.
             */
            fun findByName(input: String) = WidgetThemeConfig.values().find { it.name == input }
        }

    }

}

package com.galsabex.root.platts.widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import app.preferences.PreferenceStore
import com.galsabex.root.platts.R
import com.galsabex.root.platts.wear.IAppUserInteractor
import com.galsabex.root.platts.widget.article.ArticleRemoteViewsService
import com.galsabex.root.platts.widget.article.ArticlesWidget
import com.galsabex.root.platts.widget.article.ui.IPickedListener.SelectedOption
import com.galsabex.root.platts.widget.price.PriceRemoteViewsService
import com.galsabex.root.platts.widget.price.WatchlistsWidget
import com.galsabex.root.platts.widget.report.ReportRemoteViewsService
import com.galsabex.root.platts.widget.report.ReportsWidget
import com.galsabex.root.platts.widget.search.SearchWidget
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.AppTestSupport
import testing.AppTestSupport.koin
import testing.AppTestSupport.waitUntil

/** Each widget placed on the home screen shows the stand-in backend's data. */
@RunWith(RobolectricTestRunner::class)
class WidgetsTest {
    private val app get() = AppTestSupport.app
    private val widgets get() = shadowOf(AppWidgetManager.getInstance(app))
    private val facets = mapOf(
        "commodity" to listOf(SelectedOption(caption = "Crude Oil", checkStatus = 1)),
        "region" to listOf(SelectedOption(caption = "United Kingdom", checkStatus = 1)),
    )

    @Before
    fun setUp() {
        AppTestSupport.initWorkManager()
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    private fun place(provider: Class<out AppWidgetProvider>) = widgets.createWidget(provider, R.layout.widget_parent_layout)

    @Test
    fun anArticlesWidgetShowsTheArticlesOfItsFacets() {
        AppTestSupport.signIn()
        val id = place(ArticlesWidget::class.java)
        AppTestSupport.configure(id) {
            saveArticlesWidgetPickedFacets(id, facets)
            saveWidgetItemsCount(id, IAppUserInteractor.WidgetItemsCountConfig(2))
        }

        assertEquals(listOf("North Sea crude differentials firm on tighter January loading program", "Assessment rationale: North Sea light crude"),
            AppTestSupport.rows(ArticleRemoteViewsService::class.java, id, R.id.article_row_title_tv, 2))
    }

    @Test
    fun aReportsWidgetShowsTheReportsOfItsFacets() {
        AppTestSupport.signIn()
        val id = place(ReportsWidget::class.java)
        AppTestSupport.configure(id) {
            saveArticlesWidgetPickedFacets(id, facets)
            saveWidgetItemsCount(id, IAppUserInteractor.WidgetItemsCountConfig(1))
        }

        assertEquals(listOf("North Sea Crude Daily"), AppTestSupport.rows(ReportRemoteViewsService::class.java, id, R.id.guide_title, 1))
    }

    @Test
    fun aWatchlistWidgetShowsThePricesOfItsWatchlistWithTheirTrend() {
        AppTestSupport.signIn()
        val id = place(WatchlistsWidget::class.java)
        AppTestSupport.configure(id) { savePricesWidgetSelectedId(id, "wl-energy") }

        assertEquals(listOf("North Sea Light Crude FOB", "LNG Asia Spot DES", "Singapore Medium Sour Crude"),
            AppTestSupport.rows(PriceRemoteViewsService::class.java, id, R.id.symbol_title, 3))
        val factory = Robolectric.buildService(PriceRemoteViewsService::class.java).create().get()
            .onGetViewFactory(Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).apply { onDataSetChanged() }
        val row = factory.getViewAt(0).apply(app, FrameLayout(app))
        val change = row.findViewById<TextView>(R.id.price_change_tv)!!.text.toString().toDouble()
        val trend = row.findViewById<ImageView>(R.id.price_trend)!!
        assertEquals(if (change > 0) R.drawable.ic_arrow_green else R.drawable.ic_arrow_red, shadowOf(trend.drawable).createdFromResId)
    }

    @Test
    fun theSearchWidgetShowsTheSearchBoxWhileSignedInAndTheSignInButtonAfterSignOut() {
        val id = widgets.createWidget(SearchWidget::class.java, R.layout.layout_widget_search_small)
        assertEquals(View.VISIBLE, widgets.getViewFor(id)!!.findViewById<View>(R.id.llSearch)!!.visibility)

        app.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(app.packageName).putExtra("app_session_state", false))
        shadowOf(android.os.Looper.getMainLooper()).idle()

        assertEquals(View.VISIBLE, widgets.getViewFor(id)!!.findViewById<View>(R.id.tvSignIn)!!.visibility)
    }

    @Test
    fun aSignedOutUserSeesTheSignInStateOnAListWidget() {
        val id = place(ArticlesWidget::class.java)

        waitUntil { widgets.getViewFor(id)!!.findViewById<View>(R.id.login_in)!!.visibility == View.VISIBLE }
    }

    @Test
    fun deletingOneWidgetLeavesTheOthersData() {
        AppTestSupport.signIn()
        val kept = place(ArticlesWidget::class.java)
        val deleted = place(ArticlesWidget::class.java)
        listOf(kept, deleted).forEach { id -> AppTestSupport.configure(id) { saveArticlesWidgetPickedFacets(id, facets) } }
        val store = koin<PreferenceStore>()
        waitUntil { listOf(kept, deleted).all { store.containsKey("CACHED_WIDGET_DATA_$it") } }

        app.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setClass(app, ArticlesWidget::class.java)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, deleted))
        waitUntil { !store.containsKey("CACHED_WIDGET_DATA_$deleted") }

        assertNotNull(store.restoreString("CACHED_WIDGET_DATA_$kept"))
        assertNull(store.restoreString("CACHED_WIDGET_DATA_$deleted"))
    }
}

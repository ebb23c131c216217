/*
 * Places each kind of widget through Robolectric's shadow AppWidgetManager, saves its
 * configuration with AppTestSupport.configure, and checks the rows its RemoteViewsService factory
 * builds and the views the host holds. The widgets share state in PreferenceStore under
 * CACHED_WIDGET_IDS and CACHED_WIDGET_DATA_<id>, plus the per-widget loader job states in
 * IWidgetServiceStateHolder; the deletion test watches these directly. sized reads the host's last
 * RemoteViews by reflection and inflates them at a chosen size. opens taps a view and reads the
 * screen extra of the activity it starts. Sign-in is left to each test, so one can run signed out.
 */
package com.galsabex.root.platts.widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Intent
import android.os.Looper
import android.util.SizeF
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RemoteViews
import android.widget.TextView
import app.preferences.PreferenceStore
import app.userconfig.UserConfigData
import com.facebook.react.ReactApplication
import com.galsabex.root.platts.MainActivity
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
import com.galsabex.root.platts.widget.service.IWidgetServiceStateHolder
import com.galsabex.root.platts.widget.workers.BaseWidgetWorker.SerializedWidgetIds
import com.galsabex.root.platts.widget.workers.BaseWidgetWorker.WidgetLoaderJobState.LOADING
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import stubs.backend.BackendStub
import java.nio.file.Path
import java.time.Duration
import testing.AppTestSupport
import testing.AppTestSupport.koin
import testing.AppTestSupport.waitUntil

/** Each widget placed on the home screen shows the stand-in backend's data. */
@RunWith(RobolectricTestRunner::class)
class WidgetsTest {
    private val app get() = AppTestSupport.app
    private val widgets get() = shadowOf(AppWidgetManager.getInstance(app))
    /**
     * Shared facet picks: one checked option each for commodity and region.
     */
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

    /**
     * Returns the new widget id, hosted with the shared parent layout.
     */
    private fun place(provider: Class<out AppWidgetProvider>) = widgets.createWidget(provider, R.layout.widget_parent_layout)

    @Test
    fun anArticlesWidgetShowsTheArticlesOfItsFacets() {
        AppTestSupport.signIn()
        val id = place(ArticlesWidget::class.java)
        // Saves the facets and an item count of 2 for this widget, which should trigger its load.
        AppTestSupport.configure(id) {
            saveArticlesWidgetPickedFacets(id, facets)
            saveWidgetItemsCount(id, IAppUserInteractor.WidgetItemsCountConfig(2))
        }

        assertEquals(listOf("North Sea crude differentials firm on tighter January loading program", "Assessment rationale: North Sea light crude"),
            AppTestSupport.rows(ArticleRemoteViewsService::class.java, id, R.id.article_row_title_tv, 2))
        // Waits for the list to be visible, so the host holds the loaded layout and not a loading
        // or sign-in one.
        waitUntil { widgets.getViewFor(id)!!.findViewById<View>(R.id.widget_list_view)!!.visibility == View.VISIBLE }
        // At 270×280 the drawn layout includes the tab row, whose children are read below.
        val tabs = sized(id, SizeF(270f, 280f)).findViewById<ViewGroup>(R.id.container)!!
        // Each tab's label is tapped in turn; the result is the screen names the tabs open, in
        // order.
        assertEquals(listOf("News", "Watchlist", "searchScreen", "AlertFeed"), (0 until tabs.childCount).map { opens(tabs.getChildAt(it).findViewById(R.id.tab_label)!!) })
    }

    /** The layout that the widget's last update draws at size, as a launcher of that size shows it. */
    private fun sized(id: Int, size: SizeF): View {
        // widgetInfos and lastRemoteViews are private to Robolectric's shadow, so they are read by
        // reflection.
        val info = ReflectionHelpers.getField<Map<Int, Any>>(widgets, "widgetInfos")[id]
        // Passing a size makes apply pick, among any size-mapped layouts the update carries, the
        // one a launcher of that size would show.
        return ReflectionHelpers.getField<RemoteViews>(info, "lastRemoteViews").apply(app, FrameLayout(app), null, size)
    }

    /** The screen that tapping view opens. */
    private fun opens(view: View): String? {
        view.performClick()
        // Idling the main looper lets the click's pending intent run before the started activity
        // is read.
        shadowOf(Looper.getMainLooper()).idle()
        // nextStartedActivity takes the next start off the queue, so each call reads the activity
        // this tap opened.
        return shadowOf(app).nextStartedActivity.getStringExtra("screen")
    }

    @Test
    fun aReportsWidgetShowsTheReportsOfItsFacets() {
        AppTestSupport.signIn()
        val id = place(ReportsWidget::class.java)
        AppTestSupport.configure(id) {
            saveArticlesWidgetPickedFacets(id, facets)
            saveWidgetItemsCount(id, IAppUserInteractor.WidgetItemsCountConfig(2))
        }

        assertEquals(listOf("North Sea Crude Daily"), AppTestSupport.rows(ReportRemoteViewsService::class.java, id, R.id.guide_title, 1))
        // one report for these facets: the second row is an empty one, whose layout the list declares too
        val factory = AppTestSupport.viewsFactory(ReportRemoteViewsService::class.java, id)
        // Polls until the report row and the empty row differ in layout, which means the data has
        // loaded.
        waitUntil { factory.getViewAt(0).layoutId != factory.getViewAt(1).layoutId }
        assertEquals(2, factory.viewTypeCount)
    }

    @Test
    fun aWatchlistWidgetShowsThePricesOfItsWatchlistWithTheirTrend() {
        AppTestSupport.signIn()
        val id = place(WatchlistsWidget::class.java)
        AppTestSupport.configure(id) { savePricesWidgetSelectedId(id, "wl-energy") }

        assertEquals(listOf("North Sea Light Crude FOB", "LNG Asia Spot DES", "Singapore Medium Sour Crude"),
            AppTestSupport.rows(PriceRemoteViewsService::class.java, id, R.id.symbol_title, 3))
        // A second factory over the same id; onDataSetChanged loads its data before getViewAt is
        // called.
        val factory = Robolectric.buildService(PriceRemoteViewsService::class.java).create().get()
            .onGetViewFactory(Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).apply { onDataSetChanged() }
        val row = factory.getViewAt(0).apply(app, FrameLayout(app))
        // The change text is parsed as a number. A change above zero must show the green arrow,
        // and zero or below the red one; for example "-0.5" expects red.
        val change = row.findViewById<TextView>(R.id.price_change_tv)!!.text.toString().toDouble()
        val trend = row.findViewById<ImageView>(R.id.price_trend)!!
        assertEquals(if (change > 0) R.drawable.ic_arrow_green else R.drawable.ic_arrow_red, shadowOf(trend.drawable).createdFromResId)
    }

    @Test
    fun theSearchWidgetShowsTheSearchBoxWhileSignedInAndTheSignInButtonAfterSignOut() {
        // The search widget is created with its own small layout rather than the parent list
        // layout.
        val id = widgets.createWidget(SearchWidget::class.java, R.layout.layout_widget_search_small)
        assertEquals(View.VISIBLE, widgets.getViewFor(id)!!.findViewById<View>(R.id.llSearch)!!.visibility)
        val large = sized(id, SizeF(270f, 110f))
        val tabs = large.findViewById<ViewGroup>(R.id.appMenuGroup)!!
        // The expected list is the four tabs in order, followed by the screen that the search box
        // opens.
        assertEquals(listOf("News", "Watchlist", "AlertFeed", "searchScreen"),
            (0 until tabs.childCount).map { opens(tabs.getChildAt(it)) } + opens(large.findViewById(R.id.llSearch)!!))

        // The package is set so that this implicit broadcast reaches the app's own receivers; a
        // false session state stands for a signed-out app.
        app.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(app.packageName).putExtra("app_session_state", false))
        shadowOf(android.os.Looper.getMainLooper()).idle()

        assertEquals(View.VISIBLE, widgets.getViewFor(id)!!.findViewById<View>(R.id.tvSignIn)!!.visibility)
    }

    @Test
    fun aSignedOutUserSeesTheSignInStateOnAListWidget() {
        // No signIn here, so the list widget must end up in its sign-in state.
        val id = place(ArticlesWidget::class.java)

        waitUntil { widgets.getViewFor(id)!!.findViewById<View>(R.id.login_in)!!.visibility == View.VISIBLE }
    }

    @Test
    fun deletingOneOfThreeWidgetsLeavesTheOthersDataAndDeletingAllLeavesNone() {
        AppTestSupport.signIn()
        // Three article widgets are placed and configured; the middle one is deleted while its
        // load is still running.
        val ids = List(3) { place(ArticlesWidget::class.java) }
        ids.forEach { id -> AppTestSupport.configure(id) { saveArticlesWidgetPickedFacets(id, facets) } }
        val store = koin<PreferenceStore>()
        val states = koin<IWidgetServiceStateHolder>().loaderJobStates
        // Deleting only once the middle job reads LOADING makes sure the deletion happens during a
        // load.
        waitUntil { states[ids[1]] == LOADING }

        delete(ids[1])

        // Until every load has ended: the one deleted in flight writes nothing.
        waitUntil { listOf(ids[0], ids[2]).all { store.containsKey("CACHED_WIDGET_DATA_$it") } && LOADING !in states.values }
        // The surviving ids stay in the stored list, in their original order.
        assertEquals(listOf(ids[0], ids[2]), store.restoreObject("CACHED_WIDGET_IDS", SerializedWidgetIds::class.java)!!.ids)
        assertNull(store.restoreString("CACHED_WIDGET_DATA_${ids[1]}"))

        // Past the clean-up, no widget has a loader job; the host drops both, and tells of the last.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        // ids[0] is unbound with no broadcast, so only the deletion of ids[2] reaches the
        // provider, and that one must clear everything.
        widgets.bindAppWidgetId(ids[0], null)
        delete(ids[2])

        // Once no widget remains, the id list key itself is gone, not left as an empty list.
        waitUntil { store.restoreString("CACHED_WIDGET_IDS") == null }
        ids.forEach { assertNull(store.restoreString("CACHED_WIDGET_DATA_$it")) }
    }

    /** The host releases the widget's id and Android tells its provider, as on a real device. */
    private fun delete(id: Int) {
        widgets.bindAppWidgetId(id, null)
        app.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setClass(app, ArticlesWidget::class.java)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id))
        // \b keeps an id from matching inside a longer one: id 7 does not match a stored 17 or 70.
        // A missing key gives null, which also ends the wait.
        waitUntil { koin<PreferenceStore>().restoreString("CACHED_WIDGET_IDS")?.contains(Regex("\\b$id\\b")) != true }
    }

    @Test
    fun aWatchlistChangedOnTheReactSideReloadsItsPriceWidget() {
        AppTestSupport.signIn()
        val id = place(WatchlistsWidget::class.java)
        AppTestSupport.configure(id) { savePricesWidgetSelectedId(id, "wl-energy") }
        AppTestSupport.rows(PriceRemoteViewsService::class.java, id, R.id.symbol_title, 3)
        // Starting MainActivity brings up the React context that the Wear module calls below need.
        org.robolectric.Robolectric.buildActivity(MainActivity::class.java).setup()
        val store = koin<PreferenceStore>()
        // Returns the createdAt time of the cached price data, or 0 when nothing is cached yet.
        fun loadedAt() = store.restoreObject("CACHED_WIDGET_DATA_$id", com.galsabex.root.platts.widget.workers.BaseWidgetWorker.SerializedPriceWidgetCache::class.java)?.createdAt ?: 0L
        fun sendWatchListUpdates(order: Double) = (app as ReactApplication).reactNativeHost.reactInstanceManager.currentReactContext
            .callNativeModule("Wear", "sendWatchListUpdates", mapOf("watchListOrder" to mapOf("wl-energy" to 1.0),
                "watchListSymbolsSortOrder" to mapOf("wl-energy" to mapOf("OILBR01" to order))))
        // The first call sets the baseline order; the second moves OILBR01 from 1.0 to 2.0, so
        // wl-energy counts as changed.
        sendWatchListUpdates(1.0)
        // Past the clean-up of the widgets' state after the last broadcast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        val before = loadedAt()

        sendWatchListUpdates(2.0)

        // A createdAt later than the baseline shows that the change reloaded the widget's cache.
        waitUntil { loadedAt() > before }
        assertEquals(3, AppTestSupport.rows(PriceRemoteViewsService::class.java, id, R.id.symbol_title, 3).size)
    }

    @Test
    fun aListWidgetInErrorRetriesThroughItsOwnProvider() {
        // A separate backend on a free port (0), so stopping it breaks only this widget's loads.
        val backend = BackendStub(Path.of("stubs/backend/data")).also { it.start(0) }
        koin<IAppUserInteractor>().storeUserConfig(UserConfigData(email = AppTestSupport.EMAIL, password = AppTestSupport.PASSWORD, platts = backend.baseUrl(), menuAppKey = "key-1"))
        val id = place(ArticlesWidget::class.java)
        AppTestSupport.configure(id) { saveArticlesWidgetPickedFacets(id, facets) }
        AppTestSupport.rows(ArticleRemoteViewsService::class.java, id, R.id.article_row_title_tv, 1)
        backend.stop()

        // Saving a new item count triggers a reload against the stopped backend, which should fail
        // and show the retry view.
        AppTestSupport.configure(id) { saveWidgetItemsCount(id, IAppUserInteractor.WidgetItemsCountConfig(2)) }
        waitUntil { widgets.getViewFor(id)!!.findViewById<View>(R.id.retry_on_click)!!.visibility == View.VISIBLE }
        widgets.getViewFor(id)!!.findViewById<View>(R.id.retry_on_click)!!.performClick()

        // The retry tap must broadcast to ArticlesWidget itself, with an action that starts with
        // retry_on_click.
        assertEquals(ArticlesWidget::class.java.name, shadowOf(app).broadcastIntents.last().component!!.className)
        assertTrue(shadowOf(app).broadcastIntents.last().action!!.startsWith("retry_on_click"))
    }
}

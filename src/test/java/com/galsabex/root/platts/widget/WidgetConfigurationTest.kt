/*
 * Places the articles and watchlists widgets as a home screen would, then drives their
 * configuration activities under Robolectric. openScreen binds the id through
 * ShadowAppWidgetManager when it has no provider info yet, launches the screen with that id and
 * waits for list rows. click and press perform a click and then settle the main looper. done
 * checks the result handed back to the host. Widget content is then read from the widget's
 * RemoteViewsService factory with AppTestSupport.rows, or from the host view through getViewFor.
 * setUp stores and signs in the user, so the screens can load data from the backend stub.
 */
package com.galsabex.root.platts.widget

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galsabex.root.platts.R
import com.galsabex.root.platts.widget.article.ArticleRemoteViewsService
import com.galsabex.root.platts.widget.article.ArticlesWidget
import com.galsabex.root.platts.widget.article.ui.ArticlesWidgetConfigurationActivity
import com.galsabex.root.platts.widget.price.PriceRemoteViewsService
import com.galsabex.root.platts.widget.price.WatchlistsWidget
import com.galsabex.root.platts.widget.price.ui.PriceWidgetConfigurationActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import sync.AuthInteractor
import testing.AppTestSupport
import testing.AppTestSupport.koin
import testing.AppTestSupport.waitUntil
import java.time.Duration

/** A widget placed as Android places one with a configuration screen: bound with no update, then its screen. */
@RunWith(RobolectricTestRunner::class)
class WidgetConfigurationTest {
    /**
     * Getters, so each use reads the current test's Application and its shadow widget manager.
     */
    private val app get() = AppTestSupport.app
    private val widgets get() = shadowOf(AppWidgetManager.getInstance(app))
    /**
     * Set by every openScreen call; leaveAndReturn drives whichever screen was opened last.
     */
    private lateinit var controller: ActivityController<out Activity>

    @Before
    fun setUp() {
        AppTestSupport.initWorkManager()
        // signIn only stores the user config; runBlocking then waits for AuthInteractor's sign-in
        // to finish before any screen opens.
        AppTestSupport.signIn()
        runBlocking { koin<AuthInteractor>().signIn(AppTestSupport.EMAIL, AppTestSupport.PASSWORD) }
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    /** Binds widget id to provider as the home screen does, and opens screen for it. */
    private fun openScreen(id: Int, provider: Class<*>, screen: Class<out Activity>): Activity {
        // Binding is skipped when the id already has info, so reopening id 7 reconfigures the
        // placed widget rather than placing a new one.
        if (AppWidgetManager.getInstance(app).getAppWidgetInfo(id) == null) {
            widgets.addInstalledProvider(AppWidgetProviderInfo().apply { this.provider = ComponentName(app, provider) })
            widgets.bindAppWidgetId(id, ComponentName(app, provider))
        }
        // The screen learns which widget it configures only from this extra.
        val intent = Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
        controller = Robolectric.buildActivity(screen, intent).setup()
        return controller.get().also { activity ->
            waitUntil { rowTitles(activity).isNotEmpty() }
        }
    }

    /** Leaves the screen and comes back to it, which loads it again, and waits for that load. */
    private fun leaveAndReturn(activity: Activity) {
        // A full background-and-back round trip on the kept controller, which reloads the screen;
        // the wait ends once the loading indicator is hidden.
        controller.pause().stop().restart().start().resume()
        settle()
        waitUntil { activity.findViewById<View>(R.id.loadingIndicator)!!.visibility != View.VISIBLE }
    }

    private fun done(activity: Activity, id: Int) {
        press(activity, R.id.doneButton)
        // The host contract: RESULT_OK, and the same widget id in the result. The default of 0
        // makes a missing extra fail the check.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(id, shadowOf(activity).resultIntent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0))
        assertTrue(activity.isFinishing)
    }

    /**
     * Builds the list service's first count rows and returns their article titles; rows waits
     * until all count titles are present.
     */
    private fun articleTitles(id: Int, count: Int) = AppTestSupport.rows(ArticleRemoteViewsService::class.java, id, R.id.article_row_title_tv, count)

    @Test
    fun aNewArticlesWidgetShowsThePickedFacetsArticlesAfterDone() {
        val activity = openScreen(7, ArticlesWidget::class.java, ArticlesWidgetConfigurationActivity::class.java)
        // The screen opens on three facet rows, in this order.
        assertEquals(listOf("Commodity", "Geography", "Items Count"), rowTitles(activity))

        // Picks Metals under Commodity, goes back, and picks 2 under Items Count. That is why two
        // titles are expected.
        click(activity, "Commodity")
        click(activity, "Metals")
        press(activity, R.id.backButton)
        click(activity, "Items Count")
        click(activity, "2")
        press(activity, R.id.backButton)
        // Reloading before Done checks that the picks survive the screen's reload.
        leaveAndReturn(activity)
        done(activity, 7)

        // The list view becomes visible in the hosted widget view only once the widget has been
        // updated after Done.
        waitUntil { widgets.getViewFor(7)?.findViewById<View>(R.id.widget_list_view)?.visibility == View.VISIBLE }
        assertEquals(listOf("Rotterdam aluminum premium steady as buyers hold back for 2027 talks",
            "Asian aluminum buyers eye lower premiums for first quarter"), articleTitles(7, 2))
    }

    @Test
    fun changingAPlacedArticlesWidgetsFacetsShowsTheNewArticles() {
        openScreen(7, ArticlesWidget::class.java, ArticlesWidgetConfigurationActivity::class.java).let { activity ->
            click(activity, "Commodity")
            click(activity, "Metals")
            press(activity, R.id.backButton)
            done(activity, 7)
        }
        // Compared inside a wait, since the widget reloads asynchronously after Done.
        waitUntil { articleTitles(7, 1) == listOf("Rotterdam aluminum premium steady as buyers hold back for 2027 talks") }

        // Same id again: openScreen skips binding and reopens the placed widget's configuration.
        openScreen(7, ArticlesWidget::class.java, ArticlesWidgetConfigurationActivity::class.java).let { activity ->
            click(activity, "Commodity")
            click(activity, "Metals")
            click(activity, "Energy")
            press(activity, R.id.backButton)
            done(activity, 7)
        }

        // With Energy added, the first row is expected to become the crude article.
        waitUntil { articleTitles(7, 1) == listOf("North Sea crude differentials firm on tighter January loading program") }
    }

    @Test
    fun aNewWatchlistWidgetShowsThePickedWatchlistAfterDone() {
        val activity = openScreen(9, WatchlistsWidget::class.java, PriceWidgetConfigurationActivity::class.java)

        click(activity, "Watchlist")
        click(activity, "Metals and crude")
        press(activity, R.id.backButton)
        leaveAndReturn(activity)
        done(activity, 9)

        // The header shows the picked watchlist's name once the widget has updated.
        waitUntil { widgets.getViewFor(9)?.findViewById<TextView>(R.id.selected_watchlist_name)?.text?.toString() == "Metals and crude" }
        assertEquals(listOf("Aluminum P1020 Rotterdam Premium", "North Sea Light Crude FOB"),
            AppTestSupport.rows(PriceRemoteViewsService::class.java, 9, R.id.symbol_title, 2))
    }

    /** Runs the main looper past the 500 ms click guard and the binding frames. */
    private fun settle() = repeat(3) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)) }

    /**
     * Settling after the click lets the 500 ms click guard pass before the next press.
     */
    private fun press(activity: Activity, id: Int) {
        activity.findViewById<View>(id)!!.performClick()
        settle()
    }

    /**
     * Collects every TextView under view in depth-first order, including subclasses such as
     * Button.
     */
    private fun texts(view: View): List<TextView> = when (view) {
        is TextView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Only the RecyclerView's attached children, so rows not currently laid out are left out.
     */
    private fun rows(activity: Activity) = activity.findViewById<RecyclerView>(R.id.itemList)!!.let { list ->
        (0 until list.childCount).map { list.getChildAt(it) }
    }

    /**
     * A row's title is its first TextView; first() throws if a row holds none.
     */
    private fun rowTitles(activity: Activity) = rows(activity).map { texts(it).first().text.toString() }

    private fun click(activity: Activity, text: String) {
        // Waits for the text first, since rows appear only after the screen binds its data.
        waitUntil { rows(activity).flatMap { texts(it) }.any { it.text.toString() == text } }
        var view: View = rows(activity).flatMap { texts(it) }.first { it.text.toString() == text }
        // Rows, not their texts, carry the click listener, so the search climbs to the nearest
        // ancestor that has one.
        while (!view.hasOnClickListeners()) view = view.parent as View
        view.performClick()
        settle()
    }
}

/*
 * Starts the app once under Robolectric with native graphics, as a launcher would, and records
 * what it shows. Each step is printed and added to a log buffer, which is written to
 * target/run/app-run.log only at the end. Sign-in goes through the React Native Wear module, and
 * the test waits for AuthInteractor to report AUTHENTICATED and for the main looper to go idle
 * before placing one widget of each kind. After that, each configuration screen is opened and its
 * rows are listed. Screenshots are drawn from the views into PNG files in the same folder.
 */
package run

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.react.ReactApplication
import com.galsabex.root.platts.MainActivity
import com.galsabex.root.platts.R
import com.galsabex.root.platts.widget.article.ArticleRemoteViewsService
import com.galsabex.root.platts.widget.article.ArticlesWidget
import com.galsabex.root.platts.widget.article.ui.ArticlesWidgetConfigurationActivity
import com.galsabex.root.platts.widget.article.ui.IPickedListener.SelectedOption
import com.galsabex.root.platts.widget.price.PriceRemoteViewsService
import com.galsabex.root.platts.widget.price.WatchlistsWidget
import com.galsabex.root.platts.widget.price.ui.PriceWidgetConfigurationActivity
import com.galsabex.root.platts.widget.report.ReportRemoteViewsService
import com.galsabex.root.platts.widget.report.ReportsWidget
import com.galsabex.root.platts.widget.report.ui.ReportsWidgetConfigurationActivity
import com.galsabex.root.platts.widget.search.SearchWidget
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import sync.AuthInteractor
import testing.AppTestSupport

/**
 * The README's start command: the app as Android would start it under Robolectric, against the
 * backend stand-in. Writes what it shows under target/run: screenshots and app-run.log.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppRun {
    /**
     * The output folder is created when the test instance is built; mkdirs does nothing if it
     * already exists.
     */
    private val out = File("target/run").apply { mkdirs() }
    /**
     * Kept in memory until the end of startTheApp, so a run that fails earlier leaves only the
     * printed lines.
     */
    private val log = StringBuilder()

    private fun note(line: String) {
        log.appendLine(line)
        println(line)
    }

    private fun screenshot(view: View, name: String) {
        // Views that are not attached to a window, such as the host's widget views, have no size
        // yet. They are measured at exactly 1080 wide and at most 1920 high.
        if (view.width == 0) {
            view.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1920, MeasureSpec.AT_MOST))
            view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        }
        // Bitmap.createBitmap rejects a height of 0, so an empty view still gets a 1-pixel-high
        // image.
        val bitmap = Bitmap.createBitmap(view.width, view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // PNG is lossless, so the quality argument of 100 has no effect on the output.
        File(out, "$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        note("screenshot: target/run/$name.png")
    }

    @Test
    fun startTheApp() {
        val app = AppTestSupport.app
        // Android names the app's process after its package. Robolectric leaves the app's own
        // ApplicationInfo without it once the manifest has application meta-data (it fills only
        // the package manager's copy), and WorkManager, started on demand, would then take this
        // for a secondary process and never run the widgets' work.
        app.applicationInfo.processName = app.packageName
        note("backend stand-in: ${AppTestSupport.backend.baseUrl()}")
        note("application: ${app.javaClass.name}")
        // The launch intent is resolved from the manifest, so the noted activity is the one a
        // launcher would start.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        note("launcher activity: ${launch.component!!.className}")
        val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        note("resumed: ${activity.javaClass.name}")
        screenshot(activity.window.decorView, "main-activity")

        // The React side signs the user in, as its Wear module call does on a device.
        (app as ReactApplication).reactNativeHost.reactInstanceManager.currentReactContext.callNativeModule(
            "Wear", "sendCredentials", AppTestSupport.EMAIL, AppTestSupport.PASSWORD,
            mapOf("culture" to "en-GB", "hasNews" to true, "hasReports" to true, "hasWatchListAccess" to true),
            mapOf("Platts" to AppTestSupport.backend.baseUrl(), "menuAppKey" to "key-1"), "workflow")
        // Widgets are placed once the sign-in has refreshed them: Robolectric hands the refresh's
        // broadcasts, each meant for one provider, to every provider that takes the action.
        AppTestSupport.waitUntil { AppTestSupport.koin<AuthInteractor>().state.value == AuthInteractor.AuthState.AUTHENTICATED }
        // Runs the broadcasts that the refresh posted before any widget exists to receive them.
        shadowOf(Looper.getMainLooper()).idle()
        note("signed in as ${AppTestSupport.EMAIL}")

        placeWidgets()
        openConfigurationScreens()
        File(out, "app-run.log").writeText(log.toString())
    }

    /** One widget of each kind, configured as its screen would save it, with what it shows. */
    private fun placeWidgets() {
        val widgets = shadowOf(AppWidgetManager.getInstance(AppTestSupport.app))
        // Only the commodity facet is saved, and no item count is set for the list widgets.
        val facets = mapOf("commodity" to listOf(SelectedOption(caption = "Crude Oil", checkStatus = 1)))
        val articles = widgets.createWidget(ArticlesWidget::class.java, R.layout.widget_parent_layout)
        AppTestSupport.configure(articles) { saveArticlesWidgetPickedFacets(articles, facets) }
        // Each note lists the titles read from the widget's list service, asking for 3, 2 and 3
        // rows.
        note("articles widget: " + AppTestSupport.rows(ArticleRemoteViewsService::class.java, articles, R.id.article_row_title_tv, 3))
        val reports = widgets.createWidget(ReportsWidget::class.java, R.layout.widget_parent_layout)
        AppTestSupport.configure(reports) { saveArticlesWidgetPickedFacets(reports, facets) }
        note("reports widget: " + AppTestSupport.rows(ReportRemoteViewsService::class.java, reports, R.id.guide_title, 2))
        val prices = widgets.createWidget(WatchlistsWidget::class.java, R.layout.widget_parent_layout)
        AppTestSupport.configure(prices) { savePricesWidgetSelectedId(prices, "wl-energy") }
        note("watchlist widget: " + AppTestSupport.rows(PriceRemoteViewsService::class.java, prices, R.id.symbol_title, 3))
        val search = widgets.createWidget(SearchWidget::class.java, R.layout.layout_widget_search_small)
        // The search widget is only shown in a screenshot; it has no rows to read.
        listOf("articles" to articles, "reports" to reports, "watchlist" to prices, "search" to search).forEach { (name, id) ->
            screenshot(widgets.getViewFor(id)!!, "widget-$name")
        }
    }

    /** Each widget's configuration screen, with the rows it lists. */
    private fun openConfigurationScreens() {
        listOf(ArticlesWidgetConfigurationActivity::class.java, ReportsWidgetConfigurationActivity::class.java,
            PriceWidgetConfigurationActivity::class.java).forEach { screen ->
            val intent = Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 100)
            val activity = Robolectric.buildActivity(screen, intent).setup().get()
            val list = activity.findViewById<RecyclerView>(R.id.itemList)!!
            // The screens fill their lists later, so this waits for the first rows before reading
            // them.
            AppTestSupport.waitUntil { list.childCount > 0 }
            val rows = (0 until list.childCount).map { rowText(list.getChildAt(it)) }
            note("${screen.simpleName}: $rows")
            screenshot(activity.window.decorView, screen.simpleName)
        }
    }

    /**
     * Gives a view's first non-empty text, searching depth first. For example, [ImageView,
     * LinearLayout[TextView "", TextView "Metals"]] gives "Metals", and a view with no text gives
     * "".
     */
    private fun rowText(view: View): String = when (view) {
        is TextView -> view.text.toString()
        is ViewGroup -> (0 until view.childCount).map { rowText(view.getChildAt(it)) }.firstOrNull { it.isNotEmpty() } ?: ""
        else -> ""
    }
}

package com.galsabex.root.platts.widget

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.work.Configuration
import androidx.work.WorkManager
import app.news.ArticlesApi
import app.news.FacetsResponse
import app.preferences.ActivityHolder
import app.preferences.AndroidResourceProvider
import app.preferences.MapListener
import app.preferences.ResourceProvider
import app.preferences.SharedPreferenceStore
import auth.ApiResult
import auth.SslPinningCheckProvider
import auth.SslPinningFlag
import auth.TokenRefreshInterceptor
import com.galsabex.root.platts.R
import com.galsabex.root.platts.network.models.NewsFacetsResponse
import com.galsabex.root.platts.network.models.NewsFacetsResponseItems
import com.galsabex.root.platts.network.models.ReportsFilterRequest
import com.galsabex.root.platts.wear.AppUserInteractor
import com.galsabex.root.platts.wear.IAppUserInteractor
import com.galsabex.root.platts.widget.article.ui.ArticlesWidgetConfigurationActivity
import com.galsabex.root.platts.widget.article.ui.FacetsPickingViewModel
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import net.ellazo.ApiClients
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.backend.LocalTls
import sync.AuthInteractor
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ArticlesWidgetConfigurationTest {
    private val server = MockWebServer()
    private val widgetId = 7
    private lateinit var users: IAppUserInteractor

    /** Serves the facet groups; the widget screens ask for nothing else here. */
    private val articles = object : ArticlesApi {
        override suspend fun getFacetsWidget(): ApiResult<FacetsResponse> = ApiResult.SuccessResult(listOf(
            NewsFacetsResponse("commodityv1", listOf(NewsFacetsResponseItems(value = "Crude Oil"), NewsFacetsResponseItems(value = "LNG"))),
            NewsFacetsResponse("geographyv1", listOf(NewsFacetsResponseItems(value = "Europe"))),
        ), null)
        override suspend fun getFacetsReport() = TODO()
        override suspend fun fetch(map: Map<String, Collection<String>>) = TODO()
        override suspend fun getReports(request: ReportsFilterRequest) = TODO()
        override suspend fun getWatchlistSymbols(symbols: List<String>) = TODO()
        override suspend fun getSymbolPrices(symbol: String) = TODO()
    }

    @Before
    fun setUp() {
        val context: Context = RuntimeEnvironment.getApplication()
        // The screen enqueues widget work when done; these executors never run it.
        WorkManager.initialize(context, Configuration.Builder().setExecutor {}.setTaskExecutor {}.build())
        server.useHttps(LocalTls.serverCertificates().sslSocketFactory(), false)
        server.enqueue(MockResponse().setBody("""{"access_token":"t-1","token_type":"Bearer","expires_in":3600,"refresh_token":"r-1"}"""))
        server.start()
        val config = object : app.config.UserConfig {
            override fun getMenuAppKey() = "key-1"
            override fun getEmail() = "user@example.com"
            override fun getPassword() = "secret"
            override fun getOkta() = ""
            override fun getOktaToken() = ""
            override fun getPlatts() = server.url("/api").toString()
            override fun getPlattsMenu() = ""
        }
        val interceptor = TokenRefreshInterceptor(config)
        val pinning = SslPinningCheckProvider(object : SslPinningFlag {
            override fun isEnabled() = false
        })
        val auth = AuthInteractor(ApiClients.instance.createAuthApi(pinning, interceptor, config, 10), config, interceptor)
        assertEquals(AuthInteractor.AuthState.AUTHENTICATED, runBlocking { auth.signIn("user@example.com", "secret") })
        users = AppUserInteractor(SharedPreferenceStore(context.getSharedPreferences("prefs", Context.MODE_PRIVATE), Gson()))
        startKoin {
            modules(module {
                single { auth }
                single { ActivityHolder() }
                single<ResourceProvider> { AndroidResourceProvider(context) }
                single { users }
                factory { FacetsPickingViewModel(articles, users, get(), get(), MapListener { }) }
            })
        }
    }

    @After
    fun tearDown() {
        stopKoin()
        server.shutdown()
    }

    @Test
    fun pickedFacetsAndItemCountAreSavedForTheWidget() {
        val intent = Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
        val activity = Robolectric.buildActivity(ArticlesWidgetConfigurationActivity::class.java, intent).setup().get()
        settle()
        assertEquals(listOf("Commodity", "Geography", "Items Count"), rowTitles(activity))

        click(activity, "Commodity")
        click(activity, "Crude Oil")
        press(activity, R.id.backButton)
        click(activity, "Items Count")
        click(activity, "5")
        press(activity, R.id.backButton)
        press(activity, R.id.doneButton)

        val commodities = users.getArticlesWidgetPickedFacets(widgetId)!!["commodity"]!!
        assertEquals(listOf("Crude Oil"), commodities.filter { it.checkStatus == FacetsPickingViewModel.STATUS_CHECKED }.map { it.caption })
        assertEquals(5, users.getWidgetItemsCount(widgetId)!!.count)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(widgetId, shadowOf(activity).resultIntent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0))
        assertTrue(activity.isFinishing)
    }

    /** Runs the main looper past the 500 ms click guard and the binding frames. */
    private fun settle() = repeat(3) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)) }

    private fun press(activity: Activity, id: Int) {
        activity.findViewById<View>(id)!!.performClick()
        settle()
    }

    private fun texts(view: View): List<TextView> = when (view) {
        is TextView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun rows(activity: Activity) = activity.findViewById<RecyclerView>(R.id.itemList)!!.let { list ->
        (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun rowTitles(activity: Activity) = rows(activity).map { texts(it).first().text.toString() }

    private fun click(activity: Activity, text: String) {
        var view: View = rows(activity).flatMap { texts(it) }.first { it.text.toString() == text }
        while (!view.hasOnClickListeners()) view = view.parent as View
        view.performClick()
        settle()
    }
}

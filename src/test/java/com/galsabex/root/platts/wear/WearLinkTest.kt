/*
 * Tests the "Wear" native module and the service that receives watch messages, using
 * MainActivity's widgets and lifecycle. ShadowDataClient replaces the wearable data client and
 * keeps every PutDataRequest in a static list that setUp clears; only the test configured with it
 * uses it. The tests check that credentials set the stored config and widget states, that a
 * watchlist update waits for the main screen to resume, that an article command opens
 * MainActivity, and that logout changes the widgets.
 */
package com.galsabex.root.platts.wear

import android.content.ComponentName
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import com.facebook.react.ReactApplication
import com.galsabex.root.platts.MainActivity
import com.galsabex.root.platts.R
import com.galsabex.root.platts.widget.article.ArticlesWidget
import com.galsabex.root.platts.widget.report.ReportsWidget
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.wearable.DataItem
import com.google.android.gms.wearable.DataMap
import com.google.android.gms.wearable.MessageEvent
import com.google.android.gms.wearable.PutDataRequest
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
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import testing.AppTestSupport
import testing.AppTestSupport.koin

@RunWith(RobolectricTestRunner::class)
class WearLinkTest {
    /** Keeps what the app hands to the data layer: play-services-wearable 19.0.0's DataClient, whose service a Robolectric device lacks. */
    @Implements(className = "com.google.android.gms.wearable.internal.zzdd", isInAndroidSdk = false)
    class ShadowDataClient {
        @Implementation
        fun putDataItem(request: PutDataRequest): Task<DataItem> {
            requests += request
            // The task comes from a completion source that is never completed, so callbacks on it
            // never run.
            return TaskCompletionSource<DataItem>().task
        }

        companion object {
            /**
             * Static so that every shadow instance adds to the same list.
             */
            val requests = mutableListOf<PutDataRequest>()
        }
    }

    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        ShadowDataClient.requests.clear()
        AppTestSupport.initWorkManager()
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = controller.get()
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    private fun callJs(method: String, vararg args: Any?) {
        (AppTestSupport.app as ReactApplication).reactNativeHost.reactInstanceManager.currentReactContext
            .callNativeModule("Wear", method, *args)
        // Idling the main looper runs whatever the module posted to the main thread before the
        // test asserts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun enabledSetting(cls: Class<*>) =
        activity.packageManager.getComponentEnabledSetting(ComponentName(activity, cls))

    @Test
    fun sendCredentialsStoresTheConfigAndTurnsTheWidgetsOnByEntitlement() {
        // hasNews true turns the articles widget on and hasReports false turns the reports widget
        // off; the URL map gives the backend URL stored in the user config.
        callJs("sendCredentials", AppTestSupport.EMAIL, AppTestSupport.PASSWORD,
            mapOf("culture" to "en-GB", "hasNews" to true, "hasReports" to false, "hasWatchListAccess" to true),
            mapOf("Platts" to AppTestSupport.backend.baseUrl(), "menuAppKey" to "key-1"), "workflow")

        val interactor = koin<IAppUserInteractor>()
        assertEquals(AppTestSupport.backend.baseUrl(), interactor.userConfig!!.platts)
        assertEquals("en-GB", interactor.dateSyncData!!.culture)
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, enabledSetting(ArticlesWidget::class.java))
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, enabledSetting(ReportsWidget::class.java))
    }

    // A shadow takes a Robolectric sandbox of its own. A stand-in server started there would leave the JVM trusting
    // only its certificate (LocalTls), so this test starts none.
    @Test
    @Config(shadows = [ShadowDataClient::class])
    fun aWatchlistUpdateReachesTheDataLayerWhenTheMainScreenResumes() {
        // The screen is paused first, so the update cannot reach the data layer yet, as the empty
        // list shows.
        controller.pause()
        callJs("sendWatchListUpdates", mapOf("watchListOrder" to mapOf("wl-energy" to 1.0),
            "watchListSymbolsSortOrder" to mapOf("wl-energy" to mapOf("OILBR01" to 1.0))))
        assertEquals(emptyList<PutDataRequest>(), ShadowDataClient.requests)

        // Resuming sends exactly one request, as single() requires.
        controller.resume()

        val request = ShadowDataClient.requests.single()
        assertEquals("/wear_data", request.uri.path)
        assertTrue(request.isUrgent)
        // The payload is a serialised DataMap: symbol sort orders by watchlist, then by symbol, so
        // wl-energy → OILBR01 → 1.0.
        val symbols = DataMap.fromByteArray(request.data!!).getDataMap("watchlist_sync_symbol_data")!!
        assertEquals(1.0, symbols.getDataMap("wl-energy")!!.getDouble("OILBR01"), 0.0)
    }

    @Test
    fun anOpenArticleCommandFromTheWatchOpensItsDeepLink() {
        val service = Robolectric.buildService(ListenerServiceFromWear::class.java).create().get()

        service.onMessageReceived(object : MessageEvent {
            override fun getData() = ByteArray(0)
            // The article id is the end of the message path: "42" here, as the extra checked below
            // shows.
            override fun getPath() = "COMMAND_OPEN_ARTICLE_42"
            override fun getRequestId() = 1
            override fun getSourceNodeId() = "watch"
        })

        val intent = shadowOf(AppTestSupport.app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        assertEquals("42", intent.getStringExtra("articleId"))
    }

    @Test
    fun sendLogoutShowsTheSignedOutStateOnTheWidgets() {
        // Robolectric creates an articles widget with this layout and returns its id.
        val widgetId = shadowOf(android.appwidget.AppWidgetManager.getInstance(activity)).createWidget(ArticlesWidget::class.java, R.layout.widget_parent_layout)
        // The widget's update registers it with the app.
        AppTestSupport.waitUntil { koin<app.preferences.PreferenceStore>().containsKey("WIDGET_TYPE_$widgetId") }

        callJs("sendLogout")

        // getViewFor gives the widget's current view, where a visible login_in view is the
        // signed-out state.
        val view = shadowOf(android.appwidget.AppWidgetManager.getInstance(activity)).getViewFor(widgetId)!!
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.login_in)!!.visibility)
    }
}

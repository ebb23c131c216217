package com.galsabex.root.platts.wear

import android.content.ComponentName
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import app.userconfig.WatchlistData2
import com.facebook.react.ReactApplication
import com.galsabex.root.platts.MainActivity
import com.galsabex.root.platts.R
import com.galsabex.root.platts.widget.article.ArticlesWidget
import com.galsabex.root.platts.widget.report.ReportsWidget
import com.google.android.gms.wearable.MessageEvent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.AppTestSupport
import testing.AppTestSupport.koin

@RunWith(RobolectricTestRunner::class)
class WearLinkTest {
    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        AppTestSupport.initWorkManager()
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    private fun callJs(method: String, vararg args: Any?) {
        (AppTestSupport.app as ReactApplication).reactNativeHost.reactInstanceManager.currentReactContext
            .callNativeModule("Wear", method, *args)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun enabledSetting(cls: Class<*>) =
        activity.packageManager.getComponentEnabledSetting(ComponentName(activity, cls))

    @Test
    fun sendCredentialsStoresTheConfigAndTurnsTheWidgetsOnByEntitlement() {
        callJs("sendCredentials", AppTestSupport.EMAIL, AppTestSupport.PASSWORD,
            mapOf("culture" to "en-GB", "hasNews" to true, "hasReports" to false, "hasWatchListAccess" to true),
            mapOf("Platts" to AppTestSupport.backend.baseUrl(), "menuAppKey" to "key-1"), "workflow")

        val interactor = koin<IAppUserInteractor>()
        assertEquals(AppTestSupport.backend.baseUrl(), interactor.userConfig!!.platts)
        assertEquals("en-GB", interactor.dateSyncData!!.culture)
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, enabledSetting(ArticlesWidget::class.java))
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, enabledSetting(ReportsWidget::class.java))
    }

    @Test
    fun aWatchlistUpdateIsKeptAndBecomesTheWearDataMap() {
        callJs("sendWatchListUpdates", mapOf("watchListOrder" to mapOf("wl-energy" to 1.0),
            "watchListSymbolsSortOrder" to mapOf("wl-energy" to mapOf("OILBR01" to 1.0))))

        val stored = koin<app.preferences.PreferenceStore>().restoreObject("SYNCED_WATCHLISTS", WatchlistData2::class.java)!!
        val request = WearRequestConvertor.convertToWearableRequest(stored, null)
        assertEquals("/wear_data", request.uri.path)
        assertEquals(1.0, request.dataMap.getDataMap("watchlist_sync_symbol_data")!!.getDataMap("wl-energy")!!.getDouble("OILBR01"), 0.0)
    }

    @Test
    fun anOpenArticleCommandFromTheWatchOpensItsDeepLink() {
        val service = Robolectric.buildService(ListenerServiceFromWear::class.java).create().get()

        service.onMessageReceived(object : MessageEvent {
            override fun getData() = ByteArray(0)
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
        val widgetId = shadowOf(android.appwidget.AppWidgetManager.getInstance(activity)).createWidget(ArticlesWidget::class.java, R.layout.widget_parent_layout)
        // The widget's update registers it with the app.
        AppTestSupport.waitUntil { koin<app.preferences.PreferenceStore>().containsKey("WIDGET_TYPE_$widgetId") }

        callJs("sendLogout")

        val view = shadowOf(android.appwidget.AppWidgetManager.getInstance(activity)).getViewFor(widgetId)!!
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.login_in)!!.visibility)
    }
}

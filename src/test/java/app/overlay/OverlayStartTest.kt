package app.overlay

import android.content.ComponentCallbacks2
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import app.prefs.AnalyticsManager
import com.galsabex.root.platts.MainActivity
import com.galsabex.root.platts.MainApplication
import com.google.gson.JsonObject
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import testing.AppTestSupport
import testing.AppTestSupport.onWorker
import testing.OverlayServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = MainApplication::class)
class OverlayStartTest {
    @Before
    fun setUp() {
        AppTestSupport.initWorkManager()
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun theSdkStartsWithTheAppFetchesItsAppDefinitionAndCampaignsAndSendsItsSessionEvents() {
        // Earlier tests left the SDK running, which the start of this test's app then keeps: it
        // is stopped, the app starts again, and only what the stand-in records after that counts.
        FlowManager.getInstance().reset()
        AppContext.stopSdk()
        AppContext.lifecycleCallbacks = null
        stopKoin()
        val before = OverlayServer.recorded("events").size
        // an image cached over 14 days ago, which the start cleans up
        val expired = File(AppTestSupport.app.filesDir, "expired-banner.png").apply { writeText("png") }
        onWorker { LanguageMapStore.getInstance().putUserObject("io.abbi.app.assets.cache", "assets.key", JSONObject().put("https://cdn.test/img/expired-banner.png", 0).toString()) }
        AppTestSupport.app.onCreate()
        Robolectric.buildActivity(MainActivity::class.java).setup()

        AppTestSupport.waitUntil { OverlayServer.recorded("events").drop(before).any { it.get("type")?.asString == "session_started" } }
        // the stand-in fills the list URLs of the app definition with its own address
        AppTestSupport.waitUntil {
            AppInspector.getInstance().configValue?.lists?.optString("beta_users")?.startsWith(OverlayServer.URL) == true
        }
        // campaign 101 as promotions/101 gave it, read back from the SDK's store (off the main thread, as the SDK reads it)
        AppTestSupport.waitUntil { onWorker { PromoManager.getInstance().findPromo("101")?.promotionId } == "101" }
        AppTestSupport.waitUntil { !expired.exists() }
    }

    @Test
    fun aUserAttributeAndATrackedEventArriveAtTheStatsServer() {
        startApp()
        val plan = "gold-${System.nanoTime()}"
        val goal = "watchlist_added_${System.nanoTime()}"

        AppContext.setUserAttribute("plan", plan)
        AppContext.trackEvent(goal, mapOf("symbol" to "BRENT"), null)

        AppTestSupport.waitUntil { OverlayServer.recorded("users").any { it.attributes()?.get("plan")?.asString == plan } }
        AppTestSupport.waitUntil {
            OverlayServer.recorded("events").any {
                it.get("type")?.asString == "goal" && it.get("goal_id")?.asString == goal && it.attributes()?.get("symbol")?.asString == "BRENT"
            }
        }
    }

    @Test
    fun anEventSentWhileTheServerIsDownIsResentWhenItIsBack() {
        startApp()
        val goal = "sent_offline_${System.nanoTime()}"

        ApiClient.startWithProxyGateway("http://127.0.0.1:9/")
        try {
            AppContext.trackEvent(goal, emptyMap<String, Any>(), null)
            AppTestSupport.waitUntil { pendingOffline().any { it.optString("goal_id") == goal } }
            // the app leaves the screen: the offline store writes the events that failed to its file
            AppContext.lifecycleCallbacks.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN)
            AppTestSupport.waitUntil { pendingOffline().none { it.optString("goal_id") == goal } }
        } finally {
            ApiClient.startWithProxyGateway(OverlayServer.URL + "/")
        }
        // back after the fetch interval the SDK restarts, as its session tracker does, and fetches its data again
        AppContext.restartSdk(false)

        AppTestSupport.waitUntil {
            OverlayServer.recorded("events").any { it.get("goal_id")?.asString == goal && it.get("offline")?.asString == "1" }
        }
    }

    @Test
    fun aDeepLinkSetsTheUserId() {
        startApp()
        val userId = "deep-link-user-${System.nanoTime()}"
        // the SDK's deep-link scheme: its package name (which its shared-storage authority begins with) and the app key
        val scheme = UserAttributes.SP_AUTHORITY.substringBeforeLast('.') + "." + SessionConfig.getAppId()
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("$scheme://sdk/set_user_id/$userId"))

        val activity = Robolectric.buildActivity(MainActivity::class.java, link).setup().get()
        // Each test has its own Application, while the SDK keeps the lifecycle observer it registered
        // on the first one: hand it this activity's start (a link is handled once per intent).
        AppContext.lifecycleCallbacks.onActivityStarted(activity)

        AppTestSupport.waitUntil { UserData.getInstance().installationId == userId }
        AppContext.trackEvent("after_deep_link", emptyMap<String, Any>(), null)
        AppTestSupport.waitUntil {
            OverlayServer.recorded("events").any { it.get("uid")?.asString == userId && it.get("app_user_id")?.asString == userId }
        }
    }

    @Test
    fun theAppsOwnTouchListenerStillGetsTouchesOnAScreenTheSdkTracks() {
        startApp()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        var touches = 0
        val last = FrameLayout(activity)
        val layout = LinearLayout(activity).apply {
            addView(FrameLayout(activity))
            addView(last)
            setOnTouchListener { _, _ -> touches++; false }
        }
        activity.addContentView(layout, ViewGroup.LayoutParams(100, 100))
        ViewTouchTracker.getInstance().scanActivityViews(activity, true)
        AppTestSupport.waitUntil { shadowOf(Looper.getMainLooper()).idle(); ViewUtils.getOnTouchListener2(last) === ViewTouchTracker.getInstance() }

        layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        assertEquals(1, touches)
    }

    /** The app starts (the SDK with it, unless an earlier test started it) and the SDK has its data. */
    private fun startApp() {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        AppTestSupport.waitUntil {
            AppInspector.getInstance().configValue != null && PromoManager.getInstance().isActive && AnalyticsManager.getInstance().offlineEventStore != null
        }
    }

    private fun pendingOffline(): List<JSONObject> {
        val store = AnalyticsManager.getInstance().offlineEventStore
        return synchronized(store) { store.pendingEvents.map { it as JSONObject } }
    }

    private fun JsonObject.attributes(): JsonObject? = get("__attributes__")?.takeIf { it.isJsonObject }?.asJsonObject
}

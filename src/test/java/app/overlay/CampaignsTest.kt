/*
 * Drives MainActivity and SecurityActivity under Robolectric, with the overlay SDK started on this
 * test's Application, and checks campaigns through the views they add and the events OverlayServer
 * records. setUp notes how many events were already recorded, so events() and clicks() see only
 * this test's events. It also registers a listener that collects presented and dismissed promotion
 * ids. tearDown destroys every campaign and stops Koin before the next test. servingOnly101Changed
 * points the SDK at a separate OverlayStub serving one edited campaign, then restores the shared
 * server URL. Every wait runs through AppTestSupport.waitUntil, which advances the main looper
 * between polls.
 */
package app.overlay

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.galsabex.root.platts.MainActivity
import com.galsabex.root.platts.MainApplication
import com.galsabex.root.platts.R
import com.galsabex.root.platts.SecurityActivity
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.json.JSONObject
import stubs.overlay.OverlayStub
import java.nio.file.Files
import java.nio.file.Path
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import survey.SurveyRequest
import testing.AppTestSupport
import testing.OverlayServer

/** Campaigns the stand-in serves are shown on the app's screens, answered and reported. */
@RunWith(RobolectricTestRunner::class)
@Config(application = MainApplication::class)
class CampaignsTest {
    /**
     * Events recorded before this test began; OverlayServer's record is shared across tests, so
     * events() drops this many.
     */
    private var sent = 0
    /**
     * These lists are filled from SDK callbacks and read from the test thread, so every access
     * locks on the list itself.
     */
    private val presented = mutableListOf<String>()
    private val dismissed = mutableListOf<String>()

    @Before
    fun setUp() {
        AppTestSupport.initWorkManager()
        AppTestSupport.startOverlaySdkOnThisApp()
        sent = OverlayServer.recorded("events").size
        // Only promotionId is recorded; onCampaignAction does nothing here.
        AppContext.setCampaignInfoDelegate(object : AppContext.AdViewListener {
            override fun onCampaignPresented(request: SurveyRequest) { synchronized(presented) { presented += request.promotionId } }
            override fun onCampaignDismissed(request: SurveyRequest) { synchronized(dismissed) { dismissed += request.promotionId } }
            override fun onCampaignAction(request: SurveyRequest, type: String, values: Array<String>, callback: AppContext.CampaignActionCallback) {}
        })
    }

    @After
    fun tearDown() {
        // Removes any campaign still shown so no overlay carries into the next test; stopKoin lets
        // the next Application start Koin again.
        CampaignManager.getInstance().destroyAllCampaigns()
        stopKoin()
    }

    @Test
    fun aCampaignForTheScreenShowsAndItsCloseCtaDismissesItWithAClickEvent() {
        // setup() runs create, start and resume, so the screen is showing when the SDK decides
        // what to present.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        val close = waitForButton(activity, "Got it")
        // Checked at once, with no wait: the impression for 101 is expected to be recorded by the
        // time its button is found.
        assertTrue(events("promo_imp").any { it.get("promotion_id").asString == "101" })
        // the rule reads the SDK's store, which answers off the main thread only
        AppTestSupport.waitUntil { AppTestSupport.onWorker { ExpressionEvaluator2.evaluate("CAMPAIGN_WAS_SHOWN_IN_SESSION('101')").value } }
        close.performClick()

        // Waits for both at once: no OverlayView left in the decor view, and a click event for 101
        // recorded.
        AppTestSupport.waitUntil { overlay(activity) == null && clicks("101").isNotEmpty() }
        assertEquals("abbi://close", clicks("101").single().get("clk_type").asString)
        // The dismissed callback may come after the click event, so it is waited for; presented is
        // only asserted.
        AppTestSupport.waitUntil { synchronized(dismissed) { "101" in dismissed } }
        assertTrue(synchronized(presented) { "101" in presented })
    }

    @Test
    fun aCappedCampaignDoesNotShowAgain() {
        // The controller is kept so this first screen can be paused and stopped before the second
        // one is built.
        val first = Robolectric.buildActivity(MainActivity::class.java).setup()
        waitForButton(first.get(), "Got it").performClick()
        AppTestSupport.waitUntil { clicks("101").isNotEmpty() }
        first.pause().stop()

        // Back on the screen: the decide loop runs a few times, and 101 (once a session) stays away.
        val again = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // A wait whose condition is only the clock: about 3.5 s of looper time in 100 ms steps.
        val until = System.currentTimeMillis() + 3_500
        AppTestSupport.waitUntil { System.currentTimeMillis() > until }
        // From this test's events, dropWhile skips everything before 101's click. For example,
        // [imp 101, clk 101, imp 102] becomes [clk 101, imp 102]. Any 101 impression left in the
        // list came after the close.
        val afterClose = OverlayServer.recorded("events").drop(sent).dropWhile { it.get("type").asString != "promo_clk" || it.get("promotion_id").asString != "101" }
        assertTrue(afterClose.none { it.get("type").asString == "promo_imp" && it.get("promotion_id").asString == "101" })
        assertTrue(find(again.window.decorView) { it is CtaButton2 && it.text.toString() == "Got it" } == null)
    }

    @Test
    fun aCampaignWithACapOfOneShowsOnceInTheSessionThoughItsLinkCtaLeavesTheUserOnTheScreen() {
        // 101's welcome with a cap of 1 (once ever), up to 3 impressions a session, and a link CTA
        // in place of its close.
        servingOnly101Changed({
            // The edit runs on the campaign object itself, so these changes are what the stub
            // serves.
            addProperty("_id", 901)
            addProperty("cap", 1)
            // Raises the in-session interval to 3, so only cap 1 can hold it to a single showing.
            getAsJsonObject("frequency").getAsJsonObject("inSession").addProperty("interval", 3)
            widgets().getAsJsonObject("1").addProperty("cta", "http://127.0.0.1/news")
        }) { server ->
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            waitForButton(activity, "Got it").performClick()
            // This test's own OverlayStub records only this test's traffic, so no events are
            // dropped here.
            AppTestSupport.waitUntil { server.recorded("events").any { it.get("type").asString == "promo_clk" } }

            val until = System.currentTimeMillis() + 4_000
            AppTestSupport.waitUntil { System.currentTimeMillis() > until }
            // Exactly one impression over about 4 s after the click, despite the in-session
            // interval of 3.
            assertEquals(1, server.recorded("events").count { it.get("type").asString == "promo_imp" })
            assertTrue(find(activity.window.decorView) { it is CtaButton2 && it.text.toString() == "Got it" } == null)
        }
    }

    @Test
    fun aCarouselFollowsTheNavigateButtonsOnlyWhileItsCampaignIsShown() {
        // 101's welcome, once ever, with a carousel of two slides added.
        servingOnly101Changed({
            // A separate id and cap 1, so this campaign's history starts fresh and it shows only
            // once.
            addProperty("_id", 903)
            addProperty("cap", 1)
            // Widget "2" is a carousel group with two text slides, placed inside the dialog
            // canvas.
            widgets().add("2", JsonParser.parseString("""
                {"type": "group", "groupType": "carousel", "uuid": "w-903-2", "style": {"x": "16px", "y": "86px", "width": "268px", "height": "28px"},
                 "widgets": {"0": {"type": "text", "uuid": "w-903-3", "text": "One", "style": {"width": "268px", "height": "28px"}},
                             "1": {"type": "text", "uuid": "w-903-4", "text": "Two", "style": {"width": "268px", "height": "28px"}}}}"""))
        }) { server ->
            fun slideChanges() = server.recorded("events").count { it.get("clk_type")?.asString == "abbi://SlideChanged" }
            // what a campaign's next-slide button sends
            fun next() = EventBus.getInstance().dispatchEvent("walkme.sdk.NAVIGATE_BUTTON_PRESSED", Bundle().apply { putString("Slide", "Next") })
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            val close = waitForButton(activity, "Got it")
            // One Next while the campaign is shown gives exactly one SlideChanged click event.
            next()
            AppTestSupport.waitUntil { slideChanges() == 1 }
            close.performClick()
            AppTestSupport.waitUntil { overlay(activity) == null }

            // The same Next after the overlay is gone; the count still being 1 after 3 s shows the
            // carousel no longer reacts.
            next()
            val until = System.currentTimeMillis() + 3_000
            AppTestSupport.waitUntil { System.currentTimeMillis() > until }
            assertEquals(1, slideChanges())
        }
    }

    @Test
    fun aRatingSurveyFilteredOnAUserAttributeShowsWhenItMatchesAndSendsItsAnswer() {
        // 102 filtered on a user attribute as well as its screen, as an editor would set it
        AppTestSupport.waitUntil { PromoManager.getInstance().isActive }
        // Replaces 102's filter with an expression on the plan attribute and the screen.
        PromotionEvaluator.getInstance().setPromotionContextJsonObject("102",
            JSONObject().put("filter", JSONObject().put("expression", "APP(plan) == 'gold' && VIEW('SecurityActivity')")))
        // With "silver" the filter is false, so no impression for 102 is expected during the next
        // 3 s.
        setPlan("silver")
        val activity = Robolectric.buildActivity(SecurityActivity::class.java).setup().get()
        val until = System.currentTimeMillis() + 3_000
        AppTestSupport.waitUntil { System.currentTimeMillis() > until }
        assertTrue(events("promo_imp").none { it.get("promotion_id").asString == "102" })

        // After "gold" is applied, waitForButton gives the SDK time to re-evaluate and show the
        // survey.
        setPlan("gold")
        val submit = waitForButton(activity, "Send rating")
        assertFalse(submit.isEnabled) // the rating is required
        // The star tagged 4 is clicked; the submitted answer is later expected to be "4".
        val star = find(activity.window.decorView) { it is StarView && it.tag == 4 }!!
        star.performClick()
        assertTrue(submit.isEnabled)
        submit.performClick()

        AppTestSupport.waitUntil { clicks("102").isNotEmpty() }
        val click = clicks("102").single()
        assertEquals("abbi://submit", click.get("clk_type").asString)
        val answers = click.getAsJsonObject("__attributes__")
        // single() requires exactly one attribute key that starts with survey_ and ends with
        // _rate; it holds the rating as text.
        assertEquals("4", answers.entrySet().single { it.key.startsWith("survey_") && it.key.endsWith("_rate") }.value.asString)
    }

    @Test
    fun triggerCampaignByKeyShowsThatCampaign() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Triggered by key, not by id; the test expects this key to show promotion 107.
        AppContext.triggerCampaign("rate", null)

        waitForButton(activity, "Send")
        // single() also asserts that only one impression for 107 was recorded.
        val shown = events("promo_imp").single { it.get("promotion_id").asString == "107" }
        assertEquals("trigger_API", shown.get("trigger").asString)
    }

    /**
     * A stand-in of its own serves one campaign, 101's welcome changed by edit, while test runs with
     * the SDK restarted on it; the shared stand-in is handed back afterwards.
     */
    private fun servingOnly101Changed(edit: JsonObject.() -> Unit, test: (OverlayStub) -> Unit) {
        // The whole data tree is copied so the edits never touch the shared stub files.
        val data = Files.createTempDirectory("overlay-data")
        Path.of("stubs/overlay-server/data").toFile().copyRecursively(data.toFile(), overwrite = true)
        // Takes the first campaign under key 4711 in campaigns.json and applies edit to it in
        // place.
        val campaign = (JsonParser.parseString(Files.readString(data.resolve("campaigns.json"))).asJsonObject["4711"].asJsonArray[0] as JsonObject).apply(edit)
        // Rewrites the file with only the edited campaign under the same key.
        Files.writeString(data.resolve("campaigns.json"), """{"4711": [$campaign]}""")
        // Port 0 lets the system choose a free port; baseUrl() then reports the address.
        val server = OverlayStub(data).apply { start(0) }
        // The gateway is switched before the restart, so the restarted SDK fetches from this stub.
        ApiClient.startWithProxyGateway(server.baseUrl() + "/")
        try {
            AppContext.restartSdk(false)
            AppTestSupport.waitUntil { PromoManager.getInstance().isActive }
            test(server)
        } finally {
            ApiClient.startWithProxyGateway(OverlayServer.URL + "/")
            server.stop()
            data.toFile().deleteRecursively()
        }
    }

    /** The widgets of a campaign's dialog canvas. */
    private fun JsonObject.widgets(): JsonObject = getAsJsonObject("content").getAsJsonObject("canvas").getAsJsonObject("1").getAsJsonObject("widgets")

    private fun setPlan(plan: String) {
        AppContext.setUserAttribute("plan", plan)
        // The attribute lands in the tracker asynchronously; the wait keeps later filter checks
        // from seeing the old plan.
        AppTestSupport.waitUntil { UserData.getInstance().eventTracker.attributes["plan"] == plan }
    }

    /**
     * The safe call on "type" skips events that have no type field.
     */
    private fun events(type: String): List<JsonObject> =
        OverlayServer.recorded("events").drop(sent).filter { it.get("type")?.asString == type }

    private fun clicks(promotionId: String) = events("promo_clk").filter { it.get("promotion_id").asString == promotionId }

    /**
     * Null when the activity's view tree holds no OverlayView.
     */
    private fun overlay(activity: Activity) = find(activity.window.decorView) { it is OverlayView }

    /**
     * Polls for up to 20 s. On timeout waitUntil throws, so the cast runs only after a match was
     * found.
     */
    private fun waitForButton(activity: Activity, text: String): CtaButton2 {
        var button: View? = null
        AppTestSupport.waitUntil(20_000) {
            button = find(activity.window.decorView) { it is CtaButton2 && it.text.toString() == text }
            button != null
        }
        return button as CtaButton2
    }

    /**
     * Depth-first and pre-order: a parent is tested before its children, children in index order,
     * and the first match is returned.
     */
    private fun find(view: View, predicate: (View) -> Boolean): View? {
        if (predicate(view)) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), predicate)?.let { return it }
        return null
    }
}

/*
 * Plays the overlay SDK's walk-thrus on a real MainActivity under Robolectric, drives them by taps
 * and button clicks, and checks the views on screen and the events the SDK sent. setUp starts the
 * SDK, builds the activity, binds the SDK to it and records how many events already exist, so that
 * events() reads only this test's events. trigger waits until the SDK is active on this activity,
 * clears any campaign it showed by itself, then starts one by key. The view helpers search the
 * activity's content tree depth-first for overlay views.
 */
package app.overlay

import android.os.SystemClock
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.galsabex.root.platts.MainActivity
import com.galsabex.root.platts.MainApplication
import g.Tooltip
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import testing.AppTestSupport
import testing.OverlayServer

/**
 * Walk-thrus of the stand-in played on MainActivity: 105 ("tour": a tooltip at the Brent price,
 * then a balloon at the WTI price) and 106 ("benchmark": a split step that picks one of them).
 * Their elements are recorded by class and view path, with text ignored as prices change.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = MainApplication::class)
class WalkthroughPlaybackTest {
    private lateinit var activity: MainActivity
    private lateinit var content: ViewGroup
    /**
     * The number of events recorded before this test; events() drops that many.
     */
    private var eventsBefore = 0

    @Before
    fun setUp() {
        AppTestSupport.initWorkManager()
        AppTestSupport.startOverlaySdkOnThisApp()
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        content = activity.findViewById(android.R.id.content)!!
        // The SDK keeps its state across tests: it is pointed at this test's activity.
        AppContext.startSdkFromActivity(activity.getString(com.galsabex.root.platts.R.string.overlay_app_key),
            activity.getString(com.galsabex.root.platts.R.string.overlay_app_code), activity)
        eventsBefore = OverlayServer.recorded("events").size
    }

    @After
    fun tearDown() {
        // Koin is stopped so the next test's app start can start it again.
        stopKoin()
    }

    /** The two price rows the walk-thrus point at, as the app would show them. */
    private fun showPrices(): Pair<TextView, TextView> {
        val brent = TextView(activity).apply { tag = "brent"; text = "Brent 82.10" }
        val wti = TextView(activity).apply { tag = "wti"; text = "WTI 78.40" }
        // Gravity puts the Brent row at the top of the content and the WTI row at the bottom; the
        // top position leaves no room above it for a tooltip.
        content.addView(brent, FrameLayout.LayoutParams(300, 60, Gravity.TOP))
        content.addView(wti, FrameLayout.LayoutParams(300, 60, Gravity.BOTTOM))
        return brent to wti
    }

    private fun trigger(key: String) {
        // The walk-thru must be played on this test's screen, so both the SDK's state and its
        // current activity are awaited.
        AppTestSupport.waitUntil { PromoManager.getInstance().isActive && AppInspector.getInstance().currentActivity === activity }
        // What the loop shows on this screen by itself (the welcome overlay) comes first; it is
        // closed, and the trigger plays next.
        val since = System.currentTimeMillis()
        // The time bound lets the test go on after 2.5 s if nothing is shown automatically.
        AppTestSupport.waitUntil { CampaignManager.getInstance().hasActivePlayer() || System.currentTimeMillis() - since > 2500 }
        CampaignManager.getInstance().destroyAllCampaigns()
        AppContext.triggerCampaign(key, null)
    }

    /**
     * Pre-order listing of a view and all its descendants: content holding brent and wti gives
     * content, then brent and its children, then wti.
     */
    private fun views(v: View = content): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    /**
     * Returns the first view of type T in that order, or null.
     */
    private inline fun <reified T : View> shown(): T? = views().filterIsInstance<T>().firstOrNull()

    private fun tapThrough(overlay: View, target: View) {
        // The tap lands at the centre of the target on screen: for a 300×60 row at (0, 0) that is
        // (150, 30). Only a down event is sent, and it goes to the overlay, not to the row.
        val at = IntArray(2).also { target.getLocationOnScreen(it) }
        val time = SystemClock.uptimeMillis()
        overlay.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, at[0] + target.width / 2f, at[1] + target.height / 2f, 0))
    }

    /**
     * Throws if no TextView has exactly that text, so a missing button fails the test here.
     */
    private fun button(text: String): View = views().first { it is TextView && it.text == text }

    /** The walk-thru's step events since the test began ("step_imp 1": type and step), and its end ("promo_clk abbi://ok"). */
    private fun events(promotionId: String): List<String> =
        OverlayServer.recorded("events").drop(eventsBefore)
            .filter { it.get("promotion_id")?.asString == promotionId && it.get("type").asString != "promo_imp" }
            .map { it.get("type").asString + " " + (it.get("step_idx") ?: it.get("clk_type")).asString }

    /** Waits for the tooltip of a step and returns it with the view it points at. */
    private fun tooltip(): Pair<Tooltip.AnchorableView, View?> {
        // Both the bubble and the overlay's anchor must be present, because the anchor returned
        // comes from the overlay.
        AppTestSupport.waitUntil { shown<Tooltip.AnchorableView>() != null && shown<TooltipOverlayView>()?.anchorView != null }
        return shown<Tooltip.AnchorableView>()!! to shown<TooltipOverlayView>()!!.anchorView
    }

    @Test
    fun aTwoStepWalkThruShowsATooltipAtItsFirstViewMovesToTheSecondOnNextAndEndsOnDone() {
        val (brent, wti) = showPrices()
        trigger("tour")

        val (bubble, anchor) = tooltip()
        assertSame(brent, anchor)
        // No room above the top row: the bubble sits below it, its arrow pointing up at it.
        assertEquals(Tooltip.AnchorSide.BOTTOM, bubble.side)
        // The bubble's top is at or below the bottom of the row it points at.
        assertTrue(bubble.y >= brent.bottom)

        // Next: the user taps the Brent row under the tooltip.
        tapThrough(shown<TooltipOverlayView>()!!, brent)
        // Step 2 is a WalkthroughView at the WTI row, and step 1's tooltip is gone.
        AppTestSupport.waitUntil { shown<WalkthroughView>()?.anchorView === wti && shown<Tooltip.AnchorableView>() == null }
        assertTrue(shown<WalkthroughView>()!!.background is SpotlightDrawable)

        // Back, and Next again.
        button("Back").performClick()
        // Back returns to step 1, again at the Brent row.
        assertSame(brent, tooltip().second)
        tapThrough(shown<TooltipOverlayView>()!!, brent)
        AppTestSupport.waitUntil { shown<WalkthroughView>()?.anchorView === wti }

        button("Done").performClick()
        AppTestSupport.waitUntil { shown<WalkthroughView>() == null && CampaignManager.getWalkthroughPlayer(CampaignManager.getInstance()) == null }
        // Nine events: imp 1, clk 1, imp 2, then Back's clk 2, then imp 1, clk 1, imp 2, and
        // finally Done's clk 2 with the end click.
        AppTestSupport.waitUntil { events("105").size == 9 }
        assertEquals(listOf("step_imp 1", "step_clk 1", "step_imp 2", "step_clk 2", "step_imp 1", "step_clk 1", "step_imp 2"), events("105").take(7))
        // Done's step click and the walk-thru's end go out together, in either order.
        assertEquals(setOf("step_clk 2", "promo_clk abbi://ok"), events("105").drop(7).toSet())
    }

    @Test
    fun aStepWhoseElementIsMissingEndsTheWalkThruWithoutShowingIt() {
        // No price rows on screen this time.
        trigger("tour")
        // The 30 s wait below leaves room for the 40 × 500 ms = 20 s search.
        AppTestSupport.waitUntil { CampaignManager.getWalkthroughPlayer(CampaignManager.getInstance())?.walkthroughId == "105" }

        // The element is looked for 40 times, 500 ms apart, then the walk-thru is dismissed.
        AppTestSupport.waitUntil(30_000) { CampaignManager.getWalkthroughPlayer(CampaignManager.getInstance()) == null }
        assertTrue(shown<Tooltip.AnchorableView>() == null && shown<TooltipOverlayView>() == null)
        // No step was shown, so no step event was sent.
        assertEquals(emptyList<String>(), events("105"))
    }

    @Test
    fun aSplitStepTakesTheBranchItsConditionPicks() {
        val (brent, wti) = showPrices()
        AppContext.setUserAttribute("benchmark", "wti")
        // The attribute must reach the event tracker before the trigger, because the split reads
        // it.
        AppTestSupport.waitUntil { UserData.getInstance().eventTracker.attributes["benchmark"] == "wti" }
        trigger("benchmark")
        // With "wti" the split picks the WTI branch.
        assertSame(wti, tooltip().second)
        // The split step (1) is played and left for step 2.
        AppTestSupport.waitUntil { events("106").size >= 3 }
        // The split step is step 1; it sends its own impression and click before step 2's
        // impression.
        assertEquals(listOf("step_imp 1", "step_clk 1", "step_imp 2"), events("106").take(3))

        AppContext.setUserAttribute("benchmark", "brent")
        AppTestSupport.waitUntil { UserData.getInstance().eventTracker.attributes["benchmark"] == "brent" }
        // The attribute now holds "brent", and the same key played again shows the tooltip at the
        // Brent row.
        AppContext.triggerCampaign("benchmark", null)
        AppTestSupport.waitUntil { shown<TooltipOverlayView>()?.anchorView === brent }
        assertSame(brent, tooltip().second)
    }
}

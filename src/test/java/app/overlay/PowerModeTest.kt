/*
 * Drives the SDK's power mode through the app's activities the way a person would: touch gestures,
 * taps on bubbles and menu labels, dialog buttons and list rows. It then asserts on the dialogs
 * shown, the state object held by FlowManager and what OverlayServer recorded. setUp adds a Search
 * button to MainActivity before it starts and waits for the SDK's PromoController state on that
 * activity. Each test enters through powerModeGesture and a login. Activities that power mode
 * starts are built from its next started intent. MainActivity is paused and stopped around them
 * and restarted afterwards, because Robolectric builds an activity only when asked.
 */
package app.overlay

import abbi.io.abbisdk.powermode.ui.testcampaigns.WMPromotionsActivity
import android.appwidget.AppWidgetManager
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerTabStrip
import androidx.viewpager.widget.ViewPager
import app.model.Promotion
import com.galsabex.root.platts.MainActivity
import com.galsabex.root.platts.MainApplication
import com.galsabex.root.platts.R
import com.galsabex.root.platts.widget.article.ui.ArticlesWidgetConfigurationActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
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
import org.robolectric.shadows.ShadowDialog
import sync.AuthInteractor
import testing.AppTestSupport
import testing.OverlayServer
import java.time.Duration

/**
 * Power mode, the SDK's in-app editor, against the stand-in: the editor enters with the power-mode
 * gesture and a login (MFA when the user has it), captures an element, previews a campaign, picks
 * campaigns and goals to simulate and a captured screen on the pagers' tabs, and leaves. MainActivity shows one button (as the React Native screen would) to capture.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = MainApplication::class)
class PowerModeTest {
    /**
     * The order matters: previewShowsTheChosenCampaign compares it with the rows as listed, and
     * the simulate test clicks rows by their index in it.
     */
    private companion object {
        /** The campaigns the stand-in serves, as power mode lists them. */
        val CAMPAIGNS = listOf("Welcome", "Rate us", "What's new", "Search tip", "Tour", "Your benchmark", "Rate the news")
    }

    /**
     * main is driven step by step, so the target button can be added before the activity starts.
     */
    private lateinit var main: ActivityController<MainActivity>
    private lateinit var target: Button

    @Before
    fun setUp() {
        AppTestSupport.initWorkManager()
        AppTestSupport.startOverlaySdkOnThisApp()
        // the SDK takes up the activity once started (its start would otherwise race the first layout)
        AppTestSupport.waitUntil { AppInspector.getInstance().isStarted && AppInspector.getInstance().configValue != null }
        // Calls create() only, so the button is in the content view before the first layout.
        main = Robolectric.buildActivity(MainActivity::class.java).create()
        target = Button(main.get()).apply { text = "Search" }
        // The button sits at (60,250) with size 200x100, below the y=200 line where the power-mode
        // gesture places its fingers.
        main.get().findViewById<ViewGroup>(android.R.id.content)!!.addView(target, FrameLayout.LayoutParams(200, 100).apply { topMargin = 250; leftMargin = 60 })
        main.start().postCreate(null).resume().visible()
        // Waits for the state exitLeavesTheEditor expects to return to: PromoController, with this
        // activity as the SDK's current one.
        AppTestSupport.waitUntil { state() is PromoController && AppInspector.getInstance().configValue != null && AppInspector.getInstance().currentActivity === main.get() }
    }

    @After
    fun tearDown() {
        (state() as? PowerModeDialogPresenter)?.takeIf { FlowManager.getInstance().hasState() }?.restartLinkedSession()
        // Stops the Koin graph so the next test's application can start its own.
        stopKoin()
    }

    @Test
    fun loginWithAUserOfTheServerEntersTheEditorAndAWrongPasswordShowsTheError() {
        powerModeGesture()
        submitLogin("editor@local.test", "not-the-password")
        // The wrong password shows the error dialog. Its OK button brings back a login dialog with
        // two fields.
        AppTestSupport.waitUntil { texts(dialog()).contains("Failed to Login") }
        assertTrue(texts(dialog()).contains("Wrong username or password"))
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        // OK asks again; this user's login has the MFA step
        AppTestSupport.waitUntil { editTexts(dialog()).size == 2 }
        // This account has MFA, so a further dialog asks for a code before the editor opens.
        submitLogin("admin@local.test", "admin-pass-2")
        AppTestSupport.waitUntil { texts(dialog()).contains("Multi Factor Authentication") }
        editTexts(dialog()).single().setText("246810")
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        val bar = openMenuBar()
        assertTrue(texts(bar).toString(), texts(bar).containsAll(listOf("POWER MODE", "NEW CAPTURE", "CAPTURED ITEMS", "PREVIEW", "SIMULATE", "APP INFO", "EXIT POWER MODE")))
        // The session's account id is the one the server's login returned for this user.
        assertEquals("90210", (state() as PowerModePresenter).controller.userSession.accountId)
    }

    @Test
    fun capturingAnElementSavesItAndUploadsItsScreenshot() {
        // Counts taken before the test, because the server keeps captures and screenshots from
        // earlier tests.
        val captures = OverlayServer.recorded("captures").size
        val screenshots = OverlayServer.recorded("screenshots").size
        enterAsEditor()
        val controller = startCapture()
        // the capture layer takes the tap and marks the button; the bubble then confirms it
        tap(main.get().window.decorView, centerInWindow(target))
        confirmCapture(controller)
        // The saving dialog prefills the name with the marked button's text.
        assertEquals("Search", editTexts(dialog()).single().text.toString())
        editTexts(dialog()).single().setText("Search button on main")
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        // Only the screenshot is waited for. The capture is then read as the single new entry.
        AppTestSupport.waitUntil { OverlayServer.recorded("screenshots").size > screenshots }
        val saved = OverlayServer.recorded("captures").drop(captures).single().getAsJsonObject("data")
        assertEquals("Search button on main", saved.get("name").asString)
        assertEquals("element", saved.get("category").asString)
        val shot = OverlayServer.recorded("screenshots").drop(screenshots).single()
        // The path must name the account id asserted at login and the element category, and end in
        // digits.
        assertTrue(shot.get("path").asString.matches(Regex("private/screenshot/account/90210/apps/4711/element/\\d+")))
        assertEquals("image/jpeg", shot.get("content_type").asString)
        AppTestSupport.waitUntil { state() is PowerModePresenter }
    }

    @Test
    fun capturingAViewInAListRowBecomesConfirmableAndTheMenuBarReopens() {
        AppTestSupport.storeUser()
        // Signs the app's user in before the widget configuration screen opens. That screen's list
        // must then have rows before the test goes on.
        runBlocking { AppTestSupport.koin<AuthInteractor>().signIn(AppTestSupport.EMAIL, AppTestSupport.PASSWORD) }
        // The order follows a real switch: main pauses and loses focus, the configuration activity
        // starts and gains focus, then main stops. The wait below checks that the SDK's current
        // activity moved to the configuration screen.
        main.pause()
        val intent = Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7)
        main.windowFocusChanged(false)
        val configuration = Robolectric.buildActivity(ArticlesWidgetConfigurationActivity::class.java, intent).setup().windowFocusChanged(true)
        main.stop()
        AppTestSupport.waitUntil { AppInspector.getInstance().currentActivity === configuration.get() && (configuration.get().findViewById<RecyclerView>(R.id.itemList)?.childCount ?: 0) > 0 }
        val list = configuration.get().findViewById<RecyclerView>(R.id.itemList)!!
        enterAsEditor()
        val controller = startCapture()
        // Takes the first TextView in a row as that row's title.
        val rowTitle = { row: Int -> views(list.getChildAt(row)).filterIsInstance<TextView>().first() }
        // the first row's title lies under the editor's bubble on this screen, which takes that tap
        tap(configuration.get().window.decorView, centerInWindow(rowTitle(0)))
        // The bubble is still disabled after the tap on row 0, so nothing was marked.
        assertFalse(controller.bubbleView.mainBubbleView.isEnabled)
        tap(configuration.get().window.decorView, centerInWindow(rowTitle(1)))
        confirmCapture(controller)
        // The name is prefilled with the title text of row 1.
        assertEquals("Geography", editTexts(dialog()).single().text.toString())
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppTestSupport.waitUntil { state() is PowerModePresenter }
        openMenuBar()
    }

    @Test
    fun previewShowsTheChosenCampaign() {
        enterAsEditor()
        clickMenu("PREVIEW & EDIT")

        // the promotions activity lists the campaigns; "What's new" belongs to another screen
        val promotions = openPromotions()
        val list = views(promotions.get().window.decorView).filterIsInstance<ListView>().single()
        // Rows are Promotion objects. Their names, in order, must equal CAMPAIGNS.
        val names = (0 until list.adapter.count).map { (list.adapter.getItem(it) as Promotion).name }
        assertEquals(CAMPAIGNS, names)
        clickRow(list, names.indexOf("What's new"))
        // Picking a row finishes the promotions activity. closePromotions checks that and brings
        // main back.
        closePromotions(promotions)

        // The preview shows What's new's texts on main, and the state becomes DiscardEditsAction.
        AppTestSupport.waitUntil { texts(main.get().window.decorView).containsAll(listOf("Prices at a glance", "Watchlists on your home screen")) }
        assertTrue(state() is DiscardEditsAction)
    }

    @Test
    fun simulateSendsTheCampaignsAndGoalsPickedOnTheTabs() {
        enterAsEditor()
        clickMenu("SIMULATE")
        val promotions = openPromotions()
        val pager = pager(promotions)
        // The strip shows only the titles of the pages around the shown one. The CAMPAIGNS tab
        // counts all seven campaigns.
        assertEquals(listOf("CAMPAIGNS (7)", "TRACKED EVENTS"), tabTitles(pager))
        val campaigns = page<CampaignListFragment>(promotions).listView
        // Maps each name to its promotionId by finding its row, so the stored ids can be checked
        // by name later.
        val campaignIds = CAMPAIGNS.associateWith { name -> (0 until campaigns.adapter.count).map { campaigns.adapter.getItem(it) as Promotion }.single { it.name == name }.promotionId }
        // a second click takes a pick back
        listOf("Welcome", "Tour", "Rate us", "Rate us").forEach { clickRow(campaigns, CAMPAIGNS.indexOf(it)) }

        // clickTab idles the looper, so page 1 is attached before its fragment is read.
        clickTab(pager, "TRACKED EVENTS")
        assertEquals(1, pager.currentItem)
        val goals = page<PromoSelectFragment>(promotions).listView
        // Goal rows are EventInfo objects. Picking row 1, "Opened search", adds a count of 1 to
        // that tab's title.
        assertEquals(listOf("Added a price widget", "Opened search"), (0 until goals.adapter.count).map { (goals.adapter.getItem(it) as EventInfo).name })
        clickRow(goals, 1)
        assertEquals(listOf("CAMPAIGNS (7)", "Tracked Events (1)"), tabTitles(pager))
        views(promotions.get().window.decorView).filterIsInstance<Button>().single { it.text == "SIMULATE" }.performClick()
        closePromotions(promotions)

        AppTestSupport.waitUntil { texts(dialog()).contains("Simulate") }
        val store = LanguageMapStore.getInstance()
        // Rate us was clicked twice, so only Welcome and Tour stay picked. Empty pieces from a
        // trailing comma are dropped, so for example "12,34," becomes {12, 34}.
        assertEquals(setOf(campaignIds["Welcome"], campaignIds["Tour"]), store.getWalkMeValue("POWER_MODE_SIMULATE_PROMOTIONS").split(",").filter { it.isNotEmpty() }.toSet())
        // The single picked goal is stored as its id followed by a comma.
        assertEquals("701,", store.getWalkMeValue("POWER_MODE_SIMULATE_GOALS_IDS"))
        // The negative button dismisses the Simulate dialog, and the state goes back to
        // PowerModePresenter.
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        AppTestSupport.waitUntil { state() is PowerModePresenter }
    }

    @Test
    fun capturedItemsListElementsAndScreensOnTheirTabsAndAPickedScreenIsRecaptured() {
        enterAsEditor()
        clickMenu("CAPTURED ITEMS")
        val promotions = openPromotions()
        val pager = pager(promotions)
        assertEquals(listOf("ELEMENTS", "SCREENS"), tabTitles(pager))
        val elements = page<ItemListFragment>(promotions).listView
        // the capture test may have added one, newest first
        val elementNames = (0 until elements.adapter.count).map { (elements.adapter.getItem(it) as EventInfo).name }
        // takeLast(2) ignores any newer rows listed above these two.
        assertEquals(listOf("Price list", "Search button"), elementNames.takeLast(2))

        clickTab(pager, "SCREENS")
        assertEquals(1, pager.currentItem)
        val screens = page<ItemListFragment2>(promotions).listView
        assertEquals(listOf("Price widget setup", "Main screen"), (0 until screens.adapter.count).map { (screens.adapter.getItem(it) as EventInfo).name })
        // Picking the Main screen row recaptures it. The dialog then reads Screen ReCaptured and
        // the state is ScreenCaptureSaver.
        clickRow(screens, 1)
        closePromotions(promotions)

        AppTestSupport.waitUntil { texts(dialog()).contains("Screen ReCaptured") }
        assertTrue(state() is ScreenCaptureSaver)
    }

    @Test
    fun tappingTheBubbleAgainKeepsTheMenuBarOpen() {
        enterAsEditor()
        // enterAsEditor already opened the bar, so this is a second tap on the bubble. After 2 s
        // of main-looper time the bar must still be shown.
        val bar = openMenuBar()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertTrue(bar.isShown)
    }

    @Test
    fun exitLeavesTheEditor() {
        enterAsEditor()
        val session = (state() as PowerModePresenter).controller
        // The bubble's container is kept so the test can check that exiting detaches it from its
        // parent.
        val bubble = session.getOrCreateSession().container
        clickMenu("EXIT POWER MODE")

        AppTestSupport.waitUntil { state() is PromoController && bubble.parent == null }
        // Exiting clears the flow state and the stored user session.
        assertTrue(!FlowManager.getInstance().hasState())
        assertNull(session.userSession.loadStoredSession())
        // the next gesture asks for a login again
        powerModeGesture()
    }

    // ---- as the editor would ----------------------------------------------------------------

    private fun state() = FlowManager.getInstance().state

    /** The configured number of fingers (5) held on the screen for the configured time (3 s). */
    private fun powerModeGesture() {
        // Remembers the current dialog, so the wait can tell the new login dialog apart from it.
        val shown = ShadowDialog.getLatestDialog()
        val n = AppInspector.getInstance().powerModeTapCount
        // Builds n finger pointers with ids 0 to n-1, spaced 50 px apart on y=200. With n=5 they
        // sit at x 40, 90, 140, 190 and 240.
        val properties = Array(n) { i -> MotionEvent.PointerProperties().apply { id = i; toolType = MotionEvent.TOOL_TYPE_FINGER } }
        val coords = Array(n) { i -> MotionEvent.PointerCoords().apply { x = 40f + i * 50; y = 200f } }
        val now = SystemClock.uptimeMillis()
        // Sends one ACTION_MOVE carrying all n pointers to the SDK's current activity. The wait
        // then needs a new dialog with two fields, the login.
        AppInspector.getInstance().currentActivity!!.window.decorView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, n, properties, coords, 0, 0, 1f, 1f, 0, 0, 0, 0))
        AppTestSupport.waitUntil { ShadowDialog.getLatestDialog() !== shown && editTexts(dialog()).size == 2 }
        assertTrue(state() is PowerModeLogin)
    }

    private fun submitLogin(user: String, password: String) {
        // fields[0] is the user and fields[1] is the password, in the order the dialog lays them
        // out.
        val fields = editTexts(dialog())
        fields[0].setText(user)
        fields[1].setText(password)
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    private fun enterAsEditor() {
        // This account's login leads on to PowerModePresenter, which openMenuBar waits for.
        powerModeGesture()
        submitLogin("editor@local.test", "editor-pass-1")
        openMenuBar()
    }

    /** Starts an element capture from the menu bar; its layer is then shown. */
    private fun startCapture(): OverlayController {
        clickMenu("NEW CAPTURE")
        AppTestSupport.waitUntil { texts(dialog()).contains("Capture Element") }
        // Chooses Capture Element. The state is then CaptureOverlay, whose session's capture view
        // must be shown.
        clickItem(dialog(), "Capture Element")
        val controller = (state() as CaptureOverlay).controller.getOrCreateSession()
        AppTestSupport.waitUntil { controller.captureView.isShown }
        return controller
    }

    /** Once a tapped view is marked, the bubble confirms it and the saving dialog opens. */
    private fun confirmCapture(controller: OverlayController) {
        // Waits for the bubble to become enabled, then taps the center of its main view in the
        // bubble's own coordinates.
        AppTestSupport.waitUntil { controller.bubbleView.mainBubbleView.isEnabled }
        tap(controller.bubbleView, center(controller.bubbleView.mainBubbleView))
        AppTestSupport.waitUntil { texts(dialog()).contains("Element Captured") }
    }

    /** Taps the power-mode bubble, which opens the editor's menu bar. */
    private fun openMenuBar(): View {
        // Waits for the presenter and its visible bubble. The menu bar is the presenter's
        // campaignView, which appears after the tap.
        AppTestSupport.waitUntil { state() is PowerModePresenter && (state() as PowerModePresenter).controller.getOrCreateSession().bubbleView?.isShown == true }
        val presenter = state() as PowerModePresenter
        val bubble = presenter.controller.getOrCreateSession().bubbleView
        tap(bubble, center(bubble.mainBubbleView))
        AppTestSupport.waitUntil { presenter.campaignView?.isShown == true }
        return presenter.campaignView!!
    }

    private fun clickMenu(label: String) {
        // Clicks the parent of the first TextView carrying the label, not the TextView itself.
        val bar = (state() as PowerModePresenter).campaignView!!
        (views(bar).filterIsInstance<TextView>().first { it.text == label }.parent as View).performClick()
    }

    /** The promotions activity that power mode started, in front of the app's. */
    private fun openPromotions(): ActivityController<WMPromotionsActivity> {
        var intent: Intent? = null
        // Polls until power mode has started an activity from main, and takes its intent.
        AppTestSupport.waitUntil { intent = shadowOf(main.get()).nextStartedActivity; intent != null }
        main.pause()
        // Built from the SDK's intent between main's pause and stop, the order of a real switch.
        val promotions = Robolectric.buildActivity(WMPromotionsActivity::class.java, intent).setup()
        main.stop()
        return promotions
    }

    /** The pick finished the promotions activity; the app's activity comes back. */
    private fun closePromotions(promotions: ActivityController<WMPromotionsActivity>) {
        // The row click must have finished the activity. main restarts before the promotions
        // activity stops and is destroyed.
        assertTrue(promotions.get().isFinishing)
        promotions.pause()
        main.restart().start().resume()
        promotions.stop().destroy()
    }

    /** The promotions activity's pager, once it has laid out its pages. */
    private fun pager(promotions: ActivityController<WMPromotionsActivity>): ViewPager {
        // Idles the main looper for 100 ms, so the pager's pages are laid out before the search.
        idle()
        return views(promotions.get().window.decorView).filterIsInstance<ViewPager>().single()
    }

    /**
     * Exactly one attached fragment of type T must exist.
     */
    private inline fun <reified T> page(promotions: ActivityController<WMPromotionsActivity>) =
        promotions.get().supportFragmentManager.fragments.filterIsInstance<T>().single()

    /** The tabs' titles the strip shows: the page before the one shown, that page, the page after. */
    private fun tabTitles(pager: ViewPager) =
        views(views(pager).filterIsInstance<PagerTabStrip>().single()).filterIsInstance<TextView>().map { it.text.toString() }.filter { it.isNotEmpty() }

    private fun clickTab(pager: ViewPager, title: String) {
        // Clicks the strip's title TextView. Idling lets the pager switch pages.
        views(views(pager).filterIsInstance<PagerTabStrip>().single()).filterIsInstance<TextView>().single { it.text == title }.performClick()
        idle()
    }

    private fun clickRow(list: ListView, position: Int) =
        list.performItemClick(list.adapter.getView(position, null, list), position, list.adapter.getItemId(position))

    private fun clickItem(dialog: AlertDialog, label: String) {
        val list = dialog.listView
        // Matches each item's toString against the label. first throws if nothing matches.
        val position = (0 until list.adapter.count).first { list.adapter.getItem(it).toString() == label }
        list.performItemClick(list.adapter.getView(position, null, list), position, list.adapter.getItemId(position))
    }

    private fun tap(view: View, at: FloatArray) {
        val now = SystemClock.uptimeMillis()
        // Sends a down and, 50 ms later, an up at the same point, then idles so the click is
        // handled.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0], at[1], 0))
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at[0], at[1], 0))
        idle()
    }

    /**
     * Gives the center in the parent's coordinates. For example, a child at left 10 with width 40
     * gives x 30.
     */
    private fun center(child: View) = floatArrayOf(child.left + child.width / 2f, child.top + child.height / 2f)

    private fun centerInWindow(view: View): FloatArray {
        // Uses window coordinates, because the tap is dispatched to the window's decor view.
        val location = IntArray(2).also { view.getLocationInWindow(it) }
        return floatArrayOf(location[0] + view.width / 2f, location[1] + view.height / 2f)
    }

    /**
     * Runs 100 ms of main-looper time.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    /**
     * Casts the latest dialog to AlertDialog, which throws if the latest dialog is of another
     * kind.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    private fun views(view: View): List<View> =
        if (view is ViewGroup) listOf(view) + (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else listOf(view)

    /**
     * Counts only shown TextViews, so hidden labels never match.
     */
    private fun texts(view: View) = views(view).filterIsInstance<TextView>().filter { it.isShown }.map { it.text.toString() }

    /**
     * Empty once the dialog is dismissed, so waits on its texts keep polling.
     */
    private fun texts(dialog: AlertDialog) = if (dialog.isShowing) texts(dialog.window!!.decorView) else emptyList()

    private fun editTexts(dialog: AlertDialog) = if (dialog.isShowing) views(dialog.window!!.decorView).filterIsInstance<EditText>() else emptyList()
}

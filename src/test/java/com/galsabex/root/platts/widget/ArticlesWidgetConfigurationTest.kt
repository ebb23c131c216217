package com.galsabex.root.platts.widget

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galsabex.root.platts.R
import com.galsabex.root.platts.wear.IAppUserInteractor
import com.galsabex.root.platts.widget.article.ui.ArticlesWidgetConfigurationActivity
import com.galsabex.root.platts.widget.article.ui.FacetsPickingViewModel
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
import sync.AuthInteractor
import testing.AppTestSupport
import testing.AppTestSupport.koin
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ArticlesWidgetConfigurationTest {
    private val widgetId = 7

    @Before
    fun setUp() {
        AppTestSupport.initWorkManager()
        AppTestSupport.storeUser()
        runBlocking { koin<AuthInteractor>().signIn(AppTestSupport.EMAIL, AppTestSupport.PASSWORD) }
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun pickedFacetsAndItemCountAreSavedForTheWidget() {
        val intent = Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
        val activity = Robolectric.buildActivity(ArticlesWidgetConfigurationActivity::class.java, intent).setup().get()
        AppTestSupport.waitUntil { rowTitles(activity).isNotEmpty() }
        assertEquals(listOf("Commodity", "Geography", "Items Count"), rowTitles(activity))

        click(activity, "Commodity")
        click(activity, "Energy")
        press(activity, R.id.backButton)
        click(activity, "Items Count")
        click(activity, "5")
        press(activity, R.id.backButton)
        press(activity, R.id.doneButton)

        val users = koin<IAppUserInteractor>()
        val commodities = users.getArticlesWidgetPickedFacets(widgetId)!!["commodity"]!!
        assertTrue("Energy" in commodities.filter { it.checkStatus == FacetsPickingViewModel.STATUS_CHECKED }.map { it.caption })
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

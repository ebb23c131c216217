/*
 * Tests sign-in and the hand-off of synced watchlists to the widgets, with a stored user who has
 * not signed in yet. WidgetManager turns successive syncs into a unique WidgetWatchListUpdate work
 * item, and its input carries the changed and removed watchlist ids. WatchlistDiffer is tested on
 * its own, as a comparison of two sync results with no Android state involved.
 */
package sync

import app.preferences.PreferenceStore
import app.userconfig.WatchlistData2
import auth.WidgetManager
import android.appwidget.AppWidgetManager
import com.galsabex.root.platts.R
import com.galsabex.root.platts.widget.price.WatchlistsWidget
import androidx.work.impl.WorkManagerImpl
import androidx.work.WorkManager
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.AppTestSupport
import testing.AppTestSupport.koin
import widget.WatchlistDiffer

@RunWith(RobolectricTestRunner::class)
class SyncServiceLayerTest {
    @Before
    fun setUp() {
        AppTestSupport.initWorkManager()
        AppTestSupport.storeUser()
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun aWrongPasswordDoesNotAuthenticate() {
        // A wrong password returns NO_AUTH rather than throwing.
        assertEquals(AuthInteractor.AuthState.NO_AUTH, runBlocking { koin<AuthInteractor>().signIn(AppTestSupport.EMAIL, "wrong") })
    }

    @Test
    fun aChangedOrRemovedWatchlistIsHandedToTheWidgets() {
        shadowOf(AppWidgetManager.getInstance(AppTestSupport.app)).createWidget(WatchlistsWidget::class.java, R.layout.widget_parent_layout)
        // Waits until the placed widget's id has been stored before any watchlists are synced.
        AppTestSupport.waitUntil { koin<PreferenceStore>().containsKey("CACHED_WIDGET_IDS") }
        val widgetManager = koin<WidgetManager>()
        val updates = { WorkManager.getInstance(AppTestSupport.app).getWorkInfosForUniqueWork("WidgetWatchListUpdate").get() }
        widgetManager.onWatchlistsSynced(WatchlistData2(mapOf("wl-energy" to 1.0, "wl-metals" to 2.0),
            mapOf("wl-energy" to mapOf("OILBR01" to 1.0), "wl-metals" to mapOf("ALUEU03" to 1.0))))
        // The first sync only sets the baseline, so no update work is enqueued yet.
        assertTrue(updates().isEmpty())

        // In the second sync, wl-energy's OILBR01 order goes from 1.0 to 2.0 and wl-metals is
        // gone.
        widgetManager.onWatchlistsSynced(WatchlistData2(mapOf("wl-energy" to 1.0),
            mapOf("wl-energy" to mapOf("OILBR01" to 2.0))))

        // WorkInfo does not expose a job's input data, so it is read from the WorkSpec in
        // WorkManager's database; single() also checks that exactly one job was enqueued.
        val input = WorkManagerImpl.getInstance(AppTestSupport.app).workDatabase.workSpecDao()
            .getWorkSpec(updates().single().id.toString())!!.input
        assertEquals(listOf("wl-energy"), input.getStringArray("EXTRA_CHANGED_WATCHLIST_IDS")!!.toList())
        assertEquals(listOf("wl-metals"), input.getStringArray("EXTRA_REMOVED_WATCHLIST_IDS")!!.toList())
    }

    @Test
    fun theDifferReportsChangedAndAddedKeysFirstAndRemovedKeysSecond() {
        // Worked example: B changes from 1.0 to 2.0 and C is added, giving [B, C]; A is dropped,
        // giving [A].
        val old = WatchlistData2(watchlistSymbolsOrder = mapOf("A" to mapOf("x" to 1.0), "B" to mapOf("y" to 1.0)))
        val new = WatchlistData2(watchlistSymbolsOrder = mapOf("B" to mapOf("y" to 2.0), "C" to mapOf("z" to 1.0)))

        assertEquals(listOf("B", "C") to listOf("A"), WatchlistDiffer().diff(old, new))
        // With no earlier data there is nothing to compare against, so both lists are empty.
        assertEquals(emptyList<String>() to emptyList<String>(), WatchlistDiffer().diff(null, new))
    }
}

/*
 * Each batch is first stored locally by its type, then pushed to the watch at once or, while
 * paused, queued in pending. push folds every item into one PutDataMapRequest through
 * WearRequestConvertor. It sends that as a single urgent data item, and a failed put is only
 * logged.
 */
package app.sync

import android.content.Context
import android.util.Log
import app.userconfig.DateSyncData
import app.userconfig.FilterData
import app.userconfig.LmeSession
import app.userconfig.StoredData
import app.userconfig.UserConfigData
import app.userconfig.WatchlistData2
import auth.WidgetManager
import com.galsabex.root.platts.wear.BookmarkStackData
import com.galsabex.root.platts.wear.IAppUserInteractor
import com.galsabex.root.platts.wear.WearRequestConvertor
import com.google.android.gms.wearable.PutDataMapRequest
import com.google.android.gms.wearable.Wearable

/**
 * Keeps what the React side syncs for the widgets and pushes it to the paired watch as the
 * DataMap at /wear_data. While the main screen is paused, pushes wait for its next resume.
 */
class WearSyncService(
    private val context: Context,
    private val appUserInteractor: IAppUserInteractor,
    private val widgetManager: WidgetManager,
) {
    private var isResumed = false
    private val pending = mutableListOf<StoredData>()

    fun onResume() {
        isResumed = true
        // Pushes a copy, then clears. After sendData(A) and sendBatch([B, C]) while paused, one
        // request built from A, B and C goes out here.
        push(pending.toList())
        pending.clear()
    }

    fun onPause() {
        isResumed = false
    }

    fun sendBatch(data: List<StoredData>) {
        data.forEach(::store)
        if (isResumed) push(data) else pending += data
    }

    fun sendData(data: StoredData) = sendBatch(listOf(data))

    private fun store(data: StoredData) {
        // There is no else branch: a StoredData of any other type is not stored locally but is
        // still pushed.
        when (data) {
            is UserConfigData -> appUserInteractor.storeUserConfig(data)
            is DateSyncData -> appUserInteractor.storeDateSync(data)
            is LmeSession -> appUserInteractor.storeLmeSession(data)
            is FilterData -> appUserInteractor.storeNewsFilterData(data)
            is BookmarkStackData -> appUserInteractor.storeBookmarkStack(data)
            is WatchlistData2 -> widgetManager.onWatchlistsSynced(data)
        }
    }

    private fun push(data: List<StoredData>) {
        if (data.isEmpty()) return
        // Each item receives the request built so far and returns the one to carry on with; the
        // empty check above keeps the fold from ending on its null seed.
        val request = data.fold(null as PutDataMapRequest?) { request, item ->
            WearRequestConvertor.convertToWearableRequest(item, request)
        }!!
        Wearable.getDataClient(context).putDataItem(request.asPutDataRequest().setUrgent())
            .addOnFailureListener { Log.w("WearSyncService", "The watch did not get /wear_data", it) }
    }
}

/*
 * Passes changed and removed watchlist ids to the prices delegate, after credentials are restored
 * and callbacks are hooked.
 */
package com.galsabex.root.platts.widget.workers

import android.content.Context
import com.galsabex.root.platts.widget.workers.WorkerUtilsKt.logThread
import androidx.work.WorkerParameters

class WidgetWatchListUpdateWorker(context: Context, parameters: WorkerParameters): BaseWidgetWorker(context, parameters) {
    override suspend fun task() {
        logThread(TAG, "Starting...")

        val changedIds = inputData.getStringArray("EXTRA_CHANGED_WATCHLIST_IDS")?.toList() ?: return
        // If either array is missing, the task ends before credentials are touched. Empty arrays
        // still pass through.
        val removedIds = inputData.getStringArray("EXTRA_REMOVED_WATCHLIST_IDS")?.toList() ?: return

        restoreCredentials()
        listenCallbacks()
        pricesDelegate.onWatchlistChangesList(changedIds, removedIds)
        logThread(TAG, "Ending...")
    }

    companion object {
        private const val TAG = "WidgetWatchListUpdateWorker"
    }
}

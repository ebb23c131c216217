/*
 * Drops every widget's cached data and stops its loader. Keys of widgets with a loader job go
 * first, then those in the stored id list, and the id list itself last.
 */
package com.galsabex.root.platts.widget.workers

import android.content.Context
import com.galsabex.root.platts.widget.workers.WorkerUtilsKt.logThread
import androidx.work.WorkerParameters

class WidgetDeleteAllWorker(context: Context, parameters: WorkerParameters): BaseWidgetWorker(context, parameters) {
    override suspend fun task() {
        logThread(TAG, "Starting...")
        stateHolder.loaderJobs.forEach { (widgetId, job) ->
            val cacheKey = "CACHED_WIDGET_DATA_${widgetId}"
            prefsStore.removeKey(cacheKey)
            job.cancel()
        }
        // The map is emptied once the loop is over, so it is not changed while it is being
        // iterated, and no cancelled job stays listed.
        stateHolder.loaderJobs.clear()
        // Cached widgets with no loader job (after the clean-up, or restored only) lose their data too.
        prefsStore.restoreObject(CACHED_WIDGET_IDS, SerializedWidgetIds::class.java)?.ids?.forEach { prefsStore.removeKey("CACHED_WIDGET_DATA_$it") }
        prefsStore.removeKey("CACHED_WIDGET_IDS")
        logThread(TAG, "Ending...")
    }


    companion object {
        private const val TAG = "WidgetDeleteAllWorker"
    }
}

package com.galsabex.root.platts.widget.workers

import android.content.Context
import com.galsabex.root.platts.widget.workers.WorkerUtilsKt.logThread
import androidx.work.WorkerParameters

class WidgetDeleteAllWorker(context: Context, parameters: WorkerParameters): BaseWidgetWorker(context, parameters) {
    override suspend fun task() {
        logThread(TAG, "Starting...")
        // Cached data keys are derived from loaderJobs entries, so remove them before the map is
        // cleared.
        stateHolder.loaderJobs.forEach { (randomWidgetId, job) ->
            val searchKey = "CACHED_WIDGET_DATA_${randomWidgetId}"
            prefsStore.removeKey(searchKey)
            job.cancel()
        }
        // Cleared after the loop, not inside forEach, to avoid modifying the map while iterating.
        stateHolder.loaderJobs.clear()
        prefsStore.removeKey("CACHED_WIDGET_IDS")
        logThread(TAG, "Ending...")
    }


    companion object {
        private const val TAG = "WidgetDeleteAllWorker"
    }
}

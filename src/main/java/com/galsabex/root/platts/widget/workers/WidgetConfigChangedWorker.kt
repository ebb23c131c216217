package com.galsabex.root.platts.widget.workers

import android.content.Context
import com.galsabex.root.platts.widget.workers.WorkerUtilsKt.logThread
import androidx.work.WorkerParameters

class WidgetConfigChangedWorker(context: Context, parameters: WorkerParameters): BaseWidgetWorker(context, parameters) {

    override suspend fun task() {
        logThread(TAG, "Starting...")
        val appWidgetId = inputData.getInt("EXTRA_WIDGET_ID", -1)
        // -1 is the default for a missing extra; without an id nothing is cleared or refreshed.
        if (appWidgetId != -1) {
            clearWidgetCacheAndRefresh(appWidgetId)
            logThread(TAG, "Ending...")
        }
    }

    companion object {
        private const val TAG = "WidgetConfigChangedWorker"
    }
}

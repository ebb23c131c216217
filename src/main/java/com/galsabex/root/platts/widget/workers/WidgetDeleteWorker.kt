package com.galsabex.root.platts.widget.workers

import android.content.Context
import com.galsabex.root.platts.widget.workers.WorkerUtilsKt.logThread
import androidx.work.WorkerParameters

class WidgetDeleteWorker(context: Context, parameters: WorkerParameters): BaseWidgetWorker(context, parameters) {

    override suspend fun task() {
        logThread(TAG, "Starting...")
        val appWidgetId = inputData.getInt("EXTRA_WIDGET_ID", -1)
        // -1 means the id extra was missing; nothing is cancelled or removed then.
        if (appWidgetId != -1) {
            // Only the job is cancelled; its loaderJobs entry stays.
            stateHolder.loaderJobs[appWidgetId]?.cancel()

            stateHolder.activeWidgets.remove(appWidgetId)
            widgetsCache.removeWidgetFromCachedActiveWidgets(appWidgetId)
            logThread(TAG, "Ending...")
        }
    }

    companion object {
        private const val TAG = "WidgetDeleteWorker"
    }
}

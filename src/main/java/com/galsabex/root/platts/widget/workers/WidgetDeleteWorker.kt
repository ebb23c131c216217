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
            // Cancelling the job cancels a load in flight too; its LOADING state goes with it, so
            // the clean-up does not wait on it. Its loaderJobs entry stays.
            stateHolder.loaderJobs[appWidgetId]?.cancel()
            stateHolder.loaderJobStates.remove(appWidgetId)

            stateHolder.activeWidgets.remove(appWidgetId)
            widgetsCache.removeWidgetFromCachedActiveWidgets(appWidgetId)
            logThread(TAG, "Ending...")
        }
    }

    companion object {
        private const val TAG = "WidgetDeleteWorker"
    }
}

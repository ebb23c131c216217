package com.galsabex.root.platts.widget.workers

import android.content.Context
import com.galsabex.root.platts.widget.workers.WorkerUtilsKt.logThread
import androidx.work.WorkerParameters
import com.galsabex.root.platts.widget.WidgetType

class WidgetConfigChangedWorker(context: Context, parameters: WorkerParameters): BaseWidgetWorker(context, parameters) {

    override suspend fun task() {
        logThread(TAG, "Starting...")
        val appWidgetId = inputData.getInt("EXTRA_WIDGET_ID", -1)
        // -1 is the default for a missing extra; without an id nothing is cleared or refreshed.
        if (appWidgetId != -1) {
            // A widget placed with its configuration screen got no update before it: the app
            // learns of it here, from its provider, and the active widgets come back from the cache.
            WidgetType.values().firstOrNull { it.widgetClass.name == appWidgetManager.getAppWidgetInfo(appWidgetId)?.provider?.className }
                ?.let { widgetsCache.addAllWidgetsToCache(listOf(appWidgetId)); widgetsCache.saveWidgetType(it, appWidgetId) }
            restoreCredentials()
            clearWidgetCacheAndRefresh(appWidgetId)
            logThread(TAG, "Ending...")
        }
    }

    companion object {
        private const val TAG = "WidgetConfigChangedWorker"
    }
}

/*
 * Refreshes the given widgets of one type. It registers and expires their cache, requests data for
 * each widget not yet loaded, and then redraws them all.
 */
package com.galsabex.root.platts.widget.workers

import android.appwidget.AppWidgetManager
import android.content.Context
import com.galsabex.root.platts.widget.workers.WorkerUtilsKt.logThread
import androidx.work.WorkerParameters
import com.galsabex.root.platts.widget.WidgetType
import com.galsabex.root.platts.widget.workers.BaseWidgetWorker.WidgetLoaderJobState.DONE

class WidgetUpdateWorker(context: Context, parameters: WorkerParameters): BaseWidgetWorker(context, parameters) {

    override suspend fun task() {
        logThread(TAG, "Starting...")
        val typeOrdinal = inputData.getInt("WIDGET_TYPE_KEY", -1)
        // A missing or unknown type ordinal ends the task with nothing done.
        val type = WidgetType.fromOrdinal(typeOrdinal) ?: return
        val appWidgetIds = inputData.getIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS)?.toList().orEmpty()

        // Checked before the ids are added, so the restore below depends on the state at the
        // start.
        val isCacheExists = prefsStore.containsKey("CACHED_WIDGET_IDS")

        widgetsCache.addAllWidgetsToCache(appWidgetIds)
        widgetsCache.clearCacheIfExpired(appWidgetIds, type)
        if (!isCacheExists) widgetsCache.tryRestoreCachedWidgetsData()

        for (id in appWidgetIds) {
            widgetsCache.saveWidgetType(type, id)
            // Any state but DONE, including no state at all, triggers a request. For ids 5 (DONE)
            // and 7 (no state), only 7 is requested, yet both are redrawn.
            if (stateHolder.loaderJobStates[id] != DONE) {
                requestWidgetData(type, id)
            }
        }
        updateAllWidgets(appWidgetIds, type)
        logThread(TAG, "Ending...")
    }

    companion object {
        private const val TAG = "WidgetUpdateWorker"
    }
}

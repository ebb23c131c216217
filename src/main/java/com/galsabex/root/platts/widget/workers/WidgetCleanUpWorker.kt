/*
 * Restores widget state after a restart and then schedules its own clean-up. It hooks callbacks,
 * restores credentials and reloads the cached widget data. A delayed job then waits until no
 * loader is LOADING before it clears.
 */
package com.galsabex.root.platts.widget.workers

import android.content.Context
import com.galsabex.root.platts.widget.workers.WorkerUtilsKt.logThread
import androidx.work.WorkerParameters
import com.galsabex.root.platts.widget.tryRestoreCredentials
import com.galsabex.root.platts.widget.workers.BaseWidgetWorker.WidgetLoaderJobState.LOADING
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class WidgetCleanUpWorker(val context: Context, parameters: WorkerParameters): BaseWidgetWorker(context, parameters) {

    private var selfDestroyDelayJob: Job? = null

    override suspend fun task() {
        logThread(TAG, "Starting...")
        listenCallbacks()
        tryRestoreCredentials(authInteractor, featureManager, appUserInteractor)

        widgetsCache.tryRestoreCachedWidgetsData()

        logThread(TAG, "Starting selfDelay...")
        selfDelay()
    }

    private fun selfDelay() {
        // Cancelling the previous job first keeps at most one pending timer. The job runs on the
        // state holder's scope, so task() returns without waiting for it.
        selfDestroyDelayJob?.cancel()
        selfDestroyDelayJob = stateHolder.coroutineScope.launch {
            delay(CLEAN_DELAY)

            val isLoading = stateHolder.loaderJobStates.values.any { it == LOADING }
            if (isLoading) {
                logThread(TAG, "Delaying...")
                // Rechecks after another CLEAN_DELAY. A load still LOADING at 7 s but finished by
                // 14 s leads to a clear at about 14 s.
                selfDelay()
            } else {
                logThread(TAG, "Clearing...")
                clear()
            }
        }
    }

    companion object {
        private const val TAG = "WidgetCleanUpWorker"
        private const val CLEAN_DELAY = 7000L
    }
}

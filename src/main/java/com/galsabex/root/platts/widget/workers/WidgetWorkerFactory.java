/*
 * Lets WorkManager construct the widget workers. createWorker compares the requested class name
 * with five worker classes and builds the matching one from the given context and parameters. For
 * any other name it returns null, which makes WorkManager fall back to its default reflective
 * creation.
 */
package com.galsabex.root.platts.widget.workers;

import android.content.Context;

import androidx.work.CoroutineWorker;
import androidx.work.WorkerFactory;
import androidx.work.WorkerParameters;

import kotlin.jvm.internal.Intrinsics;

public final class WidgetWorkerFactory extends WorkerFactory {

    @Override
    public CoroutineWorker createWorker(Context appContext, String workerClassName, WorkerParameters workerParameters) {
        // Intrinsics.areEqual tolerates null, so a null class name matches nothing and ends at the
        // null return.
        if (Intrinsics.areEqual(workerClassName, WidgetUpdateWorker.class.getName())) {
            return new WidgetUpdateWorker(appContext, workerParameters);
        }
        if (Intrinsics.areEqual(workerClassName, WidgetConfigChangedWorker.class.getName())) {
            return new WidgetConfigChangedWorker(appContext, workerParameters);
        }
        if (Intrinsics.areEqual(workerClassName, WidgetDeleteWorker.class.getName())) {
            return new WidgetDeleteWorker(appContext, workerParameters);
        }
        if (Intrinsics.areEqual(workerClassName, WidgetDeleteAllWorker.class.getName())) {
            return new WidgetDeleteAllWorker(appContext, workerParameters);
        }
        if (Intrinsics.areEqual(workerClassName, WidgetWatchListUpdateWorker.class.getName())) {
            return new WidgetWatchListUpdateWorker(appContext, workerParameters);
        }

        // WidgetCleanUpWorker, which WorkerUtilsKt enqueues, is not matched above, so it is
        // created through this fallback path.
        return null;
    }
}

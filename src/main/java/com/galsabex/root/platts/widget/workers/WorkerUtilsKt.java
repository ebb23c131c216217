/*
 * Schedules the widget workers through WorkManager as unique one-time work. Methods that take
 * arguments pack them into Data through key/value pairs. Each on* method builds an expedited
 * request that falls back to ordinary work when out of quota, then enqueues it under a unique
 * name. The name and ExistingWorkPolicy decide how repeated calls combine: KEEP drops a new
 * request while an unfinished one exists, APPEND queues it behind the existing chain, and REPLACE
 * cancels the old request. A separate pair of methods starts and cancels a placeholder job with a
 * long delay.
 */
package com.galsabex.root.platts.widget.workers;

import android.content.Context;

import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.OutOfQuotaPolicy;
import androidx.work.WorkManager;

import com.galsabex.root.platts.widget.WidgetType;

import kotlin.Pair;
import kotlin.TuplesKt;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class WorkerUtilsKt {

    private static final String TAG = "WORKER_TAG";

    /**
     * These are base names for unique work. The per-widget and per-type methods add "_" plus an id
     * or a type name, so each base must stay distinct to keep the chains apart.
     */
    private static final String WIDGET_DELETE_ALL_WORKER_WORK_NAME = "WidgetsDeleteAll";

    private static final String WIDGET_DELETE_WORKER_WORK_NAME = "WidgetDelete";

    private static final String WIDGET_CONFIG_CHANGED_WORKER_WORK_NAME = "WidgetConfigChanged";

    private static final String WIDGET_UPDATE_WORKER_WORK_NAME = "WidgetUpdate";

    private static final String WIDGET_WATCH_LIST_UPDATE_WORKER_WORK_NAME = "WidgetWatchListUpdate";

    private static final String WIDGET_CLEAN_UP_WORKER_WORK_NAME = "WidgetCleanUp";

    private static final String ALWAYS_PENDING_WORKER_WORK_NAME = "AlwaysPending";

    public static final void logThread(String tag, String message) {
        Thread thread = Thread.currentThread();
        StringBuilder sb = new StringBuilder();
        sb.append(thread);
        sb.append(":").append(tag).append(": ").append(message);
    }

    public final static void onWidgetDeleteAll(Context context) {
        OneTimeWorkRequest request =
                new OneTimeWorkRequest.Builder(WidgetDeleteAllWorker.class)
                        .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
                        .build();
        // One fixed name with KEEP: a delete-all requested while another is still pending or
        // running is dropped.
        WorkManager.getInstance(context).enqueueUniqueWork(WIDGET_DELETE_ALL_WORKER_WORK_NAME, ExistingWorkPolicy.KEEP, request);
    }

    public static final void onWidgetUpdate(Context context, int[] appWidgetIds, WidgetType widgetType) {
        // widgetType must be non-null. Only its ordinal is stored, so the reader must decode it
        // with the same constant order; reordering WidgetType would change the meaning of queued
        // requests.
        Pair[] updateDataPairs = {
                TuplesKt.to("appWidgetIds", appWidgetIds),
                TuplesKt.to("WIDGET_TYPE_KEY", widgetType.ordinal()),
        };

        Data.Builder builder = new Data.Builder();
        for (Pair<String, Object> pair : updateDataPairs) {
            // Data.Builder.put accepts only primitives, Strings and their arrays, such as int[]
            // and Integer here. Any other type throws IllegalArgumentException.
            builder.put((String) pair.getFirst(), pair.getSecond());
        }

        // build() throws IllegalStateException once the serialized data exceeds
        // Data.MAX_DATA_BYTES, which caps how many ids one request can carry.
        Data data = builder.build();

        OneTimeWorkRequest request =
                new OneTimeWorkRequest.Builder(WidgetUpdateWorker.class)
                        .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
                        .setInputData(data)
                        .build();

        // Each widget type gets its own chain; a constant named FOO gives "WidgetUpdate_FOO". With
        // APPEND, updates of one type run one after another, while different types proceed
        // independently. A failed or cancelled link also fails the requests appended after it.
        WorkManager.getInstance(context)
                .enqueueUniqueWork(WIDGET_UPDATE_WORKER_WORK_NAME + "_" + widgetType.name(), ExistingWorkPolicy.APPEND, request);
    }

    public static final void onWidgetDelete(Context context, int appWidgetId) {
        Pair[] updateDataPairs = {
                TuplesKt.to("EXTRA_WIDGET_ID", appWidgetId)
        };

        Data.Builder builder = new Data.Builder();
        for (Pair<String, Object> pair : updateDataPairs) {
            builder.put((String) pair.getFirst(), pair.getSecond());
        }

        Data data = builder.build();

        OneTimeWorkRequest request =
                new OneTimeWorkRequest.Builder(WidgetDeleteWorker.class)
                        .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
                        .setInputData(data)
                        .build();

        // Widget 17 maps to "WidgetDelete_17". KEEP ignores a repeated delete for the same widget
        // while the first is unfinished, but deletes of different widgets never block each other.
        WorkManager.getInstance(context)
                .enqueueUniqueWork(WIDGET_DELETE_WORKER_WORK_NAME + "_" + appWidgetId, ExistingWorkPolicy.KEEP, request);
    }

    public static final void onWidgetConfigChanged(Context context, int appWidgetId) {
        Pair[] updateDataPairs = {
                TuplesKt.to("EXTRA_WIDGET_ID", appWidgetId)
        };

        Data.Builder builder = new Data.Builder();
        for (Pair<String, Object> pair : updateDataPairs) {
            builder.put((String) pair.getFirst(), pair.getSecond());
        }

        Data data = builder.build();

        OneTimeWorkRequest request =
                new OneTimeWorkRequest.Builder(WidgetConfigChangedWorker.class)
                        .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
                        .setInputData(data)
                        .build();

        // APPEND on a name for each widget makes config changes for one widget run in call order.
        WorkManager.getInstance(context)
                .enqueueUniqueWork(WIDGET_CONFIG_CHANGED_WORKER_WORK_NAME + "_" + appWidgetId, ExistingWorkPolicy.APPEND, request);
    }

    /**
     * The first element of changedInfo must be the Collection of changed ids and the second the
     * removed ids. Any other type fails the cast with ClassCastException. A non-String element
     * makes toArray throw ArrayStoreException.
     */
    public static final void onWidgetWatchListUpdate(Context context, Pair changedInfo) {
        Pair[] updateDataPairs = {
                TuplesKt.to("EXTRA_CHANGED_WATCHLIST_IDS", ((Collection<?>) changedInfo.getFirst()).toArray(new String[0])),
                TuplesKt.to("EXTRA_REMOVED_WATCHLIST_IDS", ((Collection<?>) changedInfo.getSecond()).toArray(new String[0])),
        };

        Data.Builder builder = new Data.Builder();
        for (Pair<String, Object> pair : updateDataPairs) {
            builder.put((String) pair.getFirst(), pair.getSecond());
        }

        Data data = builder.build();

        OneTimeWorkRequest request =
                new OneTimeWorkRequest.Builder(WidgetWatchListUpdateWorker.class)
                        .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
                        .setInputData(data)
                        .build();

        // REPLACE cancels an unfinished earlier watch list request, so ids carried only by that
        // request are not merged into this one.
        WorkManager.getInstance(context)
                .enqueueUniqueWork(WIDGET_WATCH_LIST_UPDATE_WORKER_WORK_NAME, ExistingWorkPolicy.REPLACE, request);
    }

    public static final void onWidgetCleanUp(Context context) {
        OneTimeWorkRequest request =
                new OneTimeWorkRequest.Builder(WidgetCleanUpWorker.class)
                        .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
                        .build();
        // One fixed name with KEEP: a clean-up requested while another is unfinished is dropped.
        WorkManager.getInstance(context).enqueueUniqueWork(WIDGET_CLEAN_UP_WORKER_WORK_NAME, ExistingWorkPolicy.KEEP, request);
    }

    public static final void cancelAlwaysPendingWork(Context context) {
        WorkManager workManagerInstance = WorkManager.getInstance(context);
        // Cancelling by the unique name removes the placeholder, so a later startAlwaysPendingWork
        // can enqueue it again.
        workManagerInstance.cancelUniqueWork(ALWAYS_PENDING_WORKER_WORK_NAME);
    }

    public static final void startAlwaysPendingWork(Context context) {
        WorkManager workManagerInstance = WorkManager.getInstance(context);
        // getValue() reads whatever the LiveData holds at this moment, without observing it.
        List workInfoList = workManagerInstance.getWorkInfosForUniqueWorkLiveData(ALWAYS_PENDING_WORKER_WORK_NAME).getValue();
        boolean state = true;
        if (workInfoList != null)
            state = !workInfoList.isEmpty();

        // Traced: a null list keeps state true, a non-empty list gives true, and only a non-null
        // empty list gives false and skips the enqueue.
        if (state) {
            // Register the always-pending worker with a very long initial delay
            TimeUnit timeUnit = TimeUnit.DAYS;
            // 5000 days is about 13.7 years, measured from when the request is enqueued.
            OneTimeWorkRequest request =
                    new OneTimeWorkRequest.Builder(AlwaysPendingWorker.class)
                            .setInitialDelay(
                                    5000L,
                                    timeUnit)
                            .build();
            // KEEP leaves a request that is already pending in place, with its delay running.
            WorkManager.getInstance(context).enqueueUniqueWork(ALWAYS_PENDING_WORKER_WORK_NAME, ExistingWorkPolicy.KEEP, request);
        }
    }
}

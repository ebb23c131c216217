package com.galsabex.root.platts.widget.workers;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

/**
 * Worker that only reports success; it is scheduled with a very long initial delay
 * so that it stays pending.
 * */
public final class AlwaysPendingWorker extends Worker {

    @Override
    public ListenableWorker.Result doWork() {
        ListenableWorker.Result result = ListenableWorker.Result.success();
        return result;
    }

    public AlwaysPendingWorker(Context appContext, WorkerParameters parameters) {
        super(appContext, parameters);
    }
}

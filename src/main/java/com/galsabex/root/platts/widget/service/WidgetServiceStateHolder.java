/*
 * Holds one coroutine scope on the main dispatcher, backed by a SupervisorJob, plus three HashMaps
 * keyed by Integer. The getters hand out the live maps, so callers change the shared state
 * directly. clear() cancels the scope's children and empties the maps, and the holder stays usable
 * afterwards.
 */
package com.galsabex.root.platts.widget.service;

import kotlinx.coroutines.CompletableJob;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;
import kotlinx.coroutines.SupervisorKt;

import com.galsabex.root.platts.widget.WidgetType;
import com.galsabex.root.platts.widget.workers.BaseWidgetWorker;

import java.util.HashMap;

/*
Holds the service state and provides method that are related to the cleaning of the service resources
 */

public final class WidgetServiceStateHolder implements IWidgetServiceStateHolder {

    /**
     * With a SupervisorJob, one failing child coroutine does not cancel its siblings or the scope
     * itself.
     */
    private final CompletableJob supervisorJob = SupervisorKt.SupervisorJob(null);
    private final CoroutineScope coroutineScope;
    /**
     * The maps have no locking; coroutines launched on coroutineScope start on the main thread.
     */
    private final HashMap<Integer, WidgetType> activeWidgets;
    private final HashMap<Integer, BaseWidgetWorker.WidgetLoaderJobState> loaderJobStates;
    private final HashMap<Integer, Job> loaderJobs;

    @Override
    public void clear() {
        // Cancels the running loaders but not the supervisor job, so later loads can still launch
        // on the scope.
        JobKt.cancelChildren(this.supervisorJob, null);
        this.getActiveWidgets().clear();
        this.getLoaderJobStates().clear();
        this.getLoaderJobs().clear();
    }

    @Override
    public CoroutineScope getCoroutineScope() {
        return coroutineScope;
    }

    @Override
    public HashMap<Integer, WidgetType> getActiveWidgets() {
        return activeWidgets;
    }

    @Override
    public HashMap<Integer, BaseWidgetWorker.WidgetLoaderJobState> getLoaderJobStates() {
        return loaderJobStates;
    }

    @Override
    public HashMap<Integer, Job> getLoaderJobs() {
        return loaderJobs;
    }

    public WidgetServiceStateHolder() {
        // Every coroutine launched on this scope becomes a child of supervisorJob, and those
        // children are what clear() cancels.
        this.coroutineScope = CoroutineScopeKt.CoroutineScope(Dispatchers.getMain().plus(this.supervisorJob));
        this.activeWidgets = new HashMap<>();
        this.loaderJobStates = new HashMap<>();
        this.loaderJobs = new HashMap<Integer, Job>();
    }
}

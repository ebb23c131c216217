/*
 * Base for lifecycle observers that run coroutines on the main thread under one job, which is
 * cancelled on ON_DESTROY. It also provides a guard that drops repeated actions.
 */
package com.galsabex.root.platts.core.base

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import app.coroutines.cancelSafely
import app.coroutines.isRunning
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

abstract class BaseComponent : LifecycleObserver, CoroutineScope {

    private val componentJob = Job()
    override val coroutineContext: CoroutineContext =
        Dispatchers.Main + componentJob

    private companion object {
        /**
         * This sits in the companion object, so every subclass instance shares it. An action
         * started in one component blocks the others until it finishes.
         */
        var clickDefJob: Job? = null
    }

    // Ignores further calls while the previous action and the following 500 ms pause are running
    protected fun actionWithDoubleClickDefence(action: suspend () -> Unit) {
        if (clickDefJob.isRunning())
            return
        // Runs in this component's scope, so onDestroy also cancels a running guard.
        clickDefJob = launch {
            action.invoke()
            delay(500)
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    open fun onDestroy() {
        componentJob.cancelSafely()
    }
}

package com.galsabex.root.platts.core.base

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.coroutines.isRunning
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

open class ClickGuardViewModel : ViewModel() {

    /**
     * Companion state is shared by every subclass instance, so one pending action blocks clicks
     * across all view models.
     */
    private companion object {
        var clickDefJob: Job? = null
    }

    // Ignores further calls while the previous action and the following 500 ms pause are running
    protected fun actionWithDoubleClickDefence(action: suspend () -> Unit) {
        if (clickDefJob.isRunning())
            return
        clickDefJob = viewModelScope.launch {
            action.invoke()
            delay(500)
        }
    }
}

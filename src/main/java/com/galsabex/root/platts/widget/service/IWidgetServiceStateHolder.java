/*
 * Contract for the widget service's shared state: a coroutine scope for loader work, plus three
 * maps keyed by Integer id. clear() resets all of it.
 */
package com.galsabex.root.platts.widget.service;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Job;

import com.galsabex.root.platts.widget.WidgetType;
import com.galsabex.root.platts.widget.workers.BaseWidgetWorker;

import java.util.Map;

public interface IWidgetServiceStateHolder {

    CoroutineScope getCoroutineScope();

    Map<Integer, WidgetType> getActiveWidgets();

    Map<Integer, BaseWidgetWorker.WidgetLoaderJobState> getLoaderJobStates();

    Map<Integer, Job> getLoaderJobs();

    void clear();
}

/*
 * Contract for a cache of widget data keyed by widget id. It covers recording widget types,
 * clearing entries by expiry or by widget, restoring cached data, and teardown.
 */
package com.galsabex.root.platts.widget.service;

import com.galsabex.root.platts.widget.WidgetType;

import java.util.List;

public interface IWidgetsCache {

    void onDestroy();

    void saveWidgetType(WidgetType widgetType, int widgetId);

    void addAllWidgetsToCache(List<Integer> appWidgetIds);

    void clearCacheIfExpired(List<Integer> widgetIds, WidgetType widgetType);

    void clearWidgetCache(int widgetId);

    void removeWidgetFromCachedActiveWidgets(int widgetId);

    void tryRestoreCachedWidgetsData();
}

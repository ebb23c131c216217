/*
 * Wraps the RemoteViews constructor that maps sizes to layouts, which exists from API level 31, so
 * the system picks a layout per widget size.
 */
package com.galsabex.root.platts.widget;

import android.widget.RemoteViews;

import java.util.Map;

public abstract class RemoteViewsBuilder {
    public static android.widget.RemoteViews createRemoteViews(
            Map<android.util.SizeF, RemoteViews> sizedViews
    ) {
        return new RemoteViews(sizedViews);
    }
}

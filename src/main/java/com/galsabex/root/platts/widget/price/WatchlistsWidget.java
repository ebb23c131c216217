/*
 * App widget provider for the watchlist type. After the base class handles a broadcast, it reacts
 * to intents carrying the menu-items extra by refreshing the bottom menu and sending an update
 * command for each of this provider's widget instances.
 */
package com.galsabex.root.platts.widget.price;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.os.BaseBundle;

/**
 * App widget of the watchlist type.
 */
public final class WatchlistsWidget extends com.galsabex.root.platts.widget.BaseWidget {
    @org.jetbrains.annotations.NotNull()
    private final com.galsabex.root.platts.widget.WidgetType widgetType = com.galsabex.root.platts.widget.WidgetType.WATCHLIST;
    
    public WatchlistsWidget() {
        super();
    }
    
    @org.jetbrains.annotations.NotNull()
    @java.lang.Override()
    public com.galsabex.root.platts.widget.WidgetType getWidgetType() {
        return widgetType;
    }
    
    @java.lang.Override()
    public void onReceive(@org.jetbrains.annotations.NotNull()
    android.content.Context context, @org.jetbrains.annotations.NotNull()
    android.content.Intent intent) {
        super.onReceive(context, intent);
        // Lists every widget instance registered for this provider class, so the loop reaches all
        // placed watchlist widgets.
        int[] appWidgetIds = AppWidgetManager.getInstance(context)
                .getAppWidgetIds(new ComponentName(context, WatchlistsWidget.class));
        BaseBundle extras = intent.getExtras();
        if (extras != null && extras.containsKey("widget_menu_items_key")) {
            for (int appWidgetId : appWidgetIds) {
                if (extras.containsKey("widget_menu_items_key")) {
                    updateBottomMenuItems(context);
                }
                // The update command is sent one id at a time, wrapped in a single-element array.
                sendUpdateWidgetCommand(context, new int[]{appWidgetId});
            }
        }
    }
}

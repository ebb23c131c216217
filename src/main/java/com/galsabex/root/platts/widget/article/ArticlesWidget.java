/*
 * Home-screen widget provider for the articles widget type. After the base class handles a
 * broadcast, it checks for a menu-items extra. If the extra is present, it refreshes the bottom
 * menu and sends an update command for every placed instance of this widget, one id per command.
 * Broadcasts without that extra get only the base handling.
 */
package com.galsabex.root.platts.widget.article;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;

import com.galsabex.root.platts.widget.BaseWidget;
import com.galsabex.root.platts.widget.WidgetType;

import kotlin.jvm.internal.Intrinsics;

public final class ArticlesWidget extends BaseWidget {
    private final WidgetType widgetType = WidgetType.ARTICLES;

    public WidgetType getWidgetType() {
        return this.widgetType;
    }

    public void onReceive(Context context, Intent intent) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(intent, "intent");
        super.onReceive(context, intent);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, ArticlesWidget.class));
        Intrinsics.checkNotNullExpressionValue(appWidgetIds, "getAppWidgetIds(...)");
        BaseBundle intentExtras = intent.getExtras();
        // Null extras and a missing key both skip the refresh. When no widgets are placed, the id
        // array is empty, so nothing is sent.
        if (intentExtras != null && intentExtras.containsKey("widget_menu_items_key")) {
            for (int widgetId : appWidgetIds) {
                if (intentExtras.containsKey("widget_menu_items_key")) {
                    updateBottomMenuItems(context);
                }
                // Each id gets its own single-element array. Three placed widgets, for example,
                // produce three separate update commands.
                sendUpdateWidgetCommand(context, new int[]{widgetId});
            }
        }
    }
}

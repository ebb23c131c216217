/*
 * Home screen report widget provider that keeps BaseWidget's broadcast handling. When a broadcast
 * carries menu-item extras, it also refreshes the bottom menu and requests an update for each
 * placed instance.
 */
package com.galsabex.root.platts.widget.report;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;

import com.galsabex.root.platts.widget.BaseWidget;
import com.galsabex.root.platts.widget.WidgetType;

import kotlin.jvm.internal.Intrinsics;

/**
 * Provider class for home screen report widget.
 */
public final class ReportsWidget extends BaseWidget {

	/**
	 * Tells BaseWidget that this provider is the REPORTS widget.
	 */
	private final WidgetType widgetType = WidgetType.REPORTS;
	@Override
	public WidgetType getWidgetType() {
		return widgetType;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Intrinsics.checkNotNullParameter(context, "context");
		Intrinsics.checkNotNullParameter(intent, "intent");
		super.onReceive(context, intent);
		int i = 0;
		// Collects every widget id registered to this provider class, so a single broadcast
		// reaches all placed instances.
		int[] appWidgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, ReportsWidget.class));
		Intrinsics.checkNotNullExpressionValue(appWidgetIds, "getAppWidgetIds(...)");
		BaseBundle extras = intent.getExtras();
		// Without extras or the menu key, nothing runs beyond super; with three placed widgets,
		// the menu items are refreshed three times and three single-id update commands go out.
		if (extras != null && extras.containsKey("widget_menu_items_key")) {
			int length = appWidgetIds.length;
			while (i < length) {
				int appWidgetId = appWidgetIds[i];
				if (extras.containsKey("widget_menu_items_key")) {
					updateBottomMenuItems(context);
				}
				sendUpdateWidgetCommand(context, new int[]{appWidgetId});
				i++;
			}
		}
	}
}

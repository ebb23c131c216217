/*
 * Builds and pushes the RemoteViews for the home-screen search widget. System refreshes reach
 * onUpdate and custom broadcasts reach onReceive; both reload the menu list from preferences when
 * needed, then call getFlexSearchWidget for each widget ID. getFlexSearchWidget fills the menu row
 * from the shared defaultNavMenuItems list. On API 31 and above a widget gets a small and a large
 * layout keyed by size; older versions get only the large layout.
 */
package com.galsabex.root.platts.widget.search

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.util.SizeF
import android.widget.RemoteViews
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.galsabex.root.platts.R
import com.galsabex.root.platts.widget.getMenuDrawable
import com.galsabex.root.platts.widget.search.SearchWidgetKt.applyChanges
import storage.PreferencesBuilder
import app.sync.DeepLinkIntents

class SearchWidget : AppWidgetProvider() {

    companion object {
        private const val SELECTED_WIDGET_THEME_KEY = "SELECTED_WIDGET_THEME_KEY"
        private const val DARK = "DARK"
        private const val LIGHT = "LIGHT"
        /**
         * A single process-wide list shared by every widget instance. updateBottomMenuItems
         * rewrites it and getFlexSearchWidget reads it, so a redraw reflects new preferences only
         * if the list was reloaded first.
         */
        var defaultNavMenuItems =
            arrayListOf("news", "watchlist", "alertFeed")

        /**
         * Returns true for a light theme. A stored LIGHT gives true and DARK gives false. Anything
         * else, including the empty default when nothing is stored, follows the system: false in
         * night mode, true otherwise.
         */
        private fun getCurrentTheme(context: Context, key: String): Boolean {
            val preferences = PreferencesBuilder(context).build()
            return when (preferences.getString(key, "")) {
                DARK -> false
                LIGHT -> true
                else -> if (isNightMode(context)) false else true
            }
        }

        /**
         * The lint suppression covers the size-keyed RemoteViews constructor, which runs only
         * behind the SDK_INT check for API 31.
         */
        @SuppressLint("NewApi")
        private fun getFlexSearchWidget(
            context: Context,
            isSessionActive: Boolean,
            widgetId: Int,
            isLightTheme: Boolean
        ): RemoteViews {
            val remoteViews: RemoteViews
            val packageName = context.packageName

            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                val smallView = RemoteViews(packageName, R.layout.layout_widget_search_small)
                applyChanges(smallView, context, isSessionActive, widgetId)

                val bigView = RemoteViews(packageName, R.layout.layout_widget_search_large)
                // Clears any children the large layout already holds in the menu group, so it
                // contains only the items added below.
                bigView.removeAllViews(R.id.appMenuGroup)

                // Only the first character is capitalized, so "alertFeed" becomes "AlertFeed" and
                // "news" becomes "News". These capitalized names are what the label checks,
                // getMenuDrawable and the deep-link intent receive.
                val toUpperMenuItems = defaultNavMenuItems.map { item ->
                    if (item.isNotEmpty()) {
                        "${item[0].titlecase()}${item.substring(1)}"
                    } else {
                        item
                    }
                }
                toUpperMenuItems.forEach {
                    val rv = RemoteViews(context.packageName, R.layout.layout_menu_item)
                    // Two names get a display label that differs from the item name; every other
                    // item shows its capitalized name.
                    rv.setTextViewText(
                        R.id.menuItemTextView,
                        if (it == "AdvancedCharting") "Advanced" else if (it == "Bookmarks") "Saved Items" else it
                    )
                    rv.setTextViewCompoundDrawables(
                        R.id.menuItemTextView,
                        0,
                        getMenuDrawable(it),
                        0,
                        0
                    )
                    // Tapping an entry opens the activity from that item's deep-link intent.
                    // FLAG_IMMUTABLE is required for PendingIntents when targeting API 31 or
                    // above.
                    rv.setOnClickPendingIntent(
                        R.id.menuItemTextView, PendingIntent.getActivity(
                            context,
                            0,
                            DeepLinkIntents.createIntent(context, it),
                            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                        )
                    )
                    bigView.addView(R.id.appMenuGroup, rv)
                }
                applyChanges(bigView, context, isSessionActive, widgetId)

                // The launcher picks the largest entry that fits the widget's size in dp. A
                // 200x120 widget gets the small view and a 300x120 widget gets the large view.
                remoteViews = RemoteViews(
                    mapOf(
                        SizeF(180.0f, 110.0f) to smallView,
                        SizeF(270.0f, 110.0f) to bigView
                    )
                )
                remoteViews
            } else {
                // Below API 31 only the large layout is used, and its menu group is not filled
                // here.
                val largeView = RemoteViews(packageName, R.layout.layout_widget_search_large)
                applyChanges(largeView, context, isSessionActive, widgetId)

                RemoteViews(largeView)
            }
        }

        /**
         * True only for UI_MODE_NIGHT_YES; an undefined night mode counts as not night.
         */
        private fun isNightMode(context: Context): Boolean {
            return when (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
                Configuration.UI_MODE_NIGHT_NO -> {
                    // Night mode is not active, we're using the light theme
                    false
                }
                Configuration.UI_MODE_NIGHT_YES -> {
                    // Night mode is active, we're using dark theme
                    true
                }
                else -> {
                    // Night mode is not active, we're using the light theme
                    false
                }
            }
        }

        /**
         * Redraws one widget with the session treated as active. It uses whatever is currently in
         * defaultNavMenuItems and does not reload it from preferences.
         */
        internal fun updateSearchWidget(context: Context, widgetId: Int) {
            val appWidgetManager = AppWidgetManager.getInstance(context)
            appWidgetManager.updateAppWidget(
                widgetId,
                getFlexSearchWidget(
                    context,
                    true,
                    widgetId,
                    getCurrentTheme(context, "${SELECTED_WIDGET_THEME_KEY}${widgetId}")
                )
            )
        }
    }

    /**
     * Parses the JSON string list stored under "app_menu_items". When nothing is stored, the empty
     * default parses to null and the three built-in items are used. Entries equal to "search" in
     * any case are dropped, so ["news","Search","watchlist"] becomes ["news","watchlist"].
     */
    private fun updateBottomMenuItems(context: Context) {
        val preferences = PreferencesBuilder(context).build()

        val gson = Gson()
        val items = gson.fromJson<ArrayList<String>>(
            preferences.getString(
                "app_menu_items",
                ""
            ),
            TypeToken.getParameterized(
                MutableList::class.java,
                String::class.java
            ).type
        )
        defaultNavMenuItems.apply {
            clear()
            addAll(
                (items ?: arrayListOf(
                    "news",
                    "watchlist",
                    "alertFeed"
                )).filter {
                    !it.equals("search", true)
                })
        }
    }

    /**
     * super.onReceive dispatches the standard widget broadcasts, such as updates that reach
     * onUpdate. An intent whose extras carry either custom key then rebuilds every placed instance
     * of this widget.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        super.onReceive(context, intent)
        val manager = AppWidgetManager.getInstance(context)
        val registeredWidgetsIds = manager.getAppWidgetIds(
            ComponentName(
                context!!,
                SearchWidget::class.java
            )
        )
        intent?.extras?.let {
            if (it.containsKey("app_session_state") || it.containsKey("widget_menu_items_key")) {
                for (widgetId in registeredWidgetsIds) {
                    // A menu change forces the session state to active; otherwise the broadcast's
                    // "app_session_state" boolean decides it.
                    val needBottomMenuUpdate = it.containsKey("widget_menu_items_key")
                    if (needBottomMenuUpdate) {
                        updateBottomMenuItems(context)
                    }
                    val searchWidget = getFlexSearchWidget(
                        context = context,
                        isSessionActive = if (needBottomMenuUpdate) true else it.getBoolean(
                            "app_session_state"
                        ),
                        widgetId = widgetId,
                        isLightTheme = getCurrentTheme(
                            context,
                            "${SELECTED_WIDGET_THEME_KEY}${widgetId}"
                        )
                    )
                    manager.updateAppWidget(widgetId, searchWidget)
                }
            }
        }
    }

    /**
     * Reloads the menu list and redraws each requested widget as session-active, using the theme
     * stored for that widget ID.
     */
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        for (widgetId in appWidgetIds) {
            updateBottomMenuItems(context)

            val searchWidget = getFlexSearchWidget(
                context = context,
                isSessionActive = true,
                widgetId = widgetId,
                isLightTheme = getCurrentTheme(context, "${SELECTED_WIDGET_THEME_KEY}${widgetId}")
            )
            appWidgetManager.updateAppWidget(widgetId, searchWidget)
        }
    }
}

/*
 * Helpers shared by the widgets: picking a tab's icon from its label, deciding whether a widget
 * uses the light theme, and restoring a saved sign-in with its feature flags.
 */
package com.galsabex.root.platts.widget

import app.preferences.MapListener
import app.preferences.ResourceProvider
import sync.AuthInteractor
import com.galsabex.root.platts.R
import com.galsabex.root.platts.wear.IAppUserInteractor

/**
 * Matches labels case-insensitively. Any unknown label gets the default menu icon.
 */
fun getMenuDrawable(menuLabel: String) = when {
    menuLabel.equals("news", true) -> R.drawable.ic_news
    menuLabel.equals("watchlist", true) -> R.drawable.ic_watchlist
    menuLabel.equals("reports", true) -> R.drawable.ic_reports
    menuLabel.equals("Alerts", true) -> R.drawable.ic_alerts
    menuLabel.equals("Bookmarks", true) -> R.drawable.ic_bookmark
    menuLabel.equals("AlertFeed", true) -> R.drawable.ic_alert_feed
    menuLabel.equals("search", true) -> R.drawable.ic_search
    menuLabel.equals("workspace", true) -> R.drawable.ic_settings
    else -> R.drawable.ic_menu_default
}

/**
 * True only when the widget's theme is SYSTEM and the device is not in dark mode. A null theme
 * yields false.
 */
fun isWidgetThemeLight(
    appUserInteractor: IAppUserInteractor, widgetId: Int, resources: ResourceProvider
) = (appUserInteractor.getWidgetTheme(widgetId)?.let {
    when (it) {
        IAppUserInteractor.WidgetThemeConfig.SYSTEM -> !resources.isDarkMode
    }
} == true).also {
    "isWidgetThemeLight($widgetId) = $it".error()
}

/**
 * Does nothing if already authenticated or if no user config is stored. Otherwise it signs in with
 * the stored credentials, then pushes the feature flags. If the flags are not a map, it returns
 * after sign-in without notifying.
 */
suspend fun tryRestoreCredentials(
    syncService: AuthInteractor,
    listener: MapListener,
    appUserInteractor: IAppUserInteractor
) {
    if (syncService.state.value == AuthInteractor.AuthState.AUTHENTICATED) return
    val userConfig = appUserInteractor.userConfig ?: return
    syncService.signIn(userConfig.email, userConfig.password)
    @Suppress("UNCHECKED_CAST")
    listener.onValuesChanged(
        (userConfig.featureFlags as? Map<String, Boolean>) ?: return
    )
}

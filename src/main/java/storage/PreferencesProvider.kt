/*
 * Opens the private preferences file app_preferences. Android caches SharedPreferences by file
 * name, so every PreferencesProvider and PreferencesBuilder in the process gets the same instance.
 */
package storage

import android.content.Context
import android.content.SharedPreferences

/** The app's SharedPreferences file, which PreferenceStore writes. */
class PreferencesProvider(context: Context) {
    val sharedPreferences: SharedPreferences =
        context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE)
}

class PreferencesBuilder(private val context: Context) {
    fun build(): SharedPreferences = PreferencesProvider(context).sharedPreferences
}

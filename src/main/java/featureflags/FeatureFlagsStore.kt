/*
 * Receives changed config values and writes the whole map, serialized as one object, under the
 * FEATURE_FLAGS key of the preference store.
 */
package featureflags

import app.preferences.MapListener
import app.preferences.PreferenceStore
import com.galsabex.root.platts.wear.AppUserInteractor

/** Keeps the feature flags that come with the user's config. */
class FeatureFlagsStore(private val prefsStore: PreferenceStore) : MapListener {
    /**
     * The cast only retypes the map and checks no entry, so whatever values arrive go to the
     * serializer as they are.
     */
    override fun onValuesChanged(values: Map<String, *>) {
        @Suppress("UNCHECKED_CAST")
        prefsStore.storeObject("FEATURE_FLAGS", AppUserInteractor.SerializedFeatureFlags(values as Map<String, Any>))
    }
}

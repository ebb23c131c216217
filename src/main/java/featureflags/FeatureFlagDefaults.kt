/*
 * Returns a new empty map on each call, so no flag has a default value.
 */
package featureflags

/**
 * Feature flags that a stored user config holds until the React side sends the user's own.
 */
object FeatureFlagDefaults {
    fun defaults(): Map<String, Boolean> = emptyMap()
}

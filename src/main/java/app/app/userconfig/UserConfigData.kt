/*
 * Defines an immutable stored record whose every field has a default, so it can be built with no
 * arguments.
 */
package app.userconfig

import featureflags.FeatureFlagDefaults

/**
 * The default time is read at each construction and data-class equality compares it, so two
 * default instances built apart can be unequal.
 */
data class UserConfigData(
    val email: String = "",
    val password: String = "",
    val okta: String = "",
    val oktaToken: String = "",
    val platts: String = "",
    val plattsMenu: String = "",
    val time: Long = System.currentTimeMillis(),
    val keyWebClientWorkflow: String = "",
    val keyOnlineUser: String = "",
    val menuAppKey: String = "",
    val featureFlags: Map<String, Boolean> = FeatureFlagDefaults.defaults()
) : StoredData

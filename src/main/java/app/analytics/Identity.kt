/*
 * Holds an optional user id, device id and user property map, each defaulting to empty.
 */
package app.analytics

data class Identity(
    val userId: String? = null,
    val deviceId: String? = null,
    val userProperties: Map<String, Any?> = emptyMap()
)

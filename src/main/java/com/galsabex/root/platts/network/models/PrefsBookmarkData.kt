/*
 * Holds one stored bookmark record in which payload is the only required field.
 */
package com.galsabex.root.platts.network.models

/**
 * The parentId field stays null unless one is given.
 */
data class PrefsBookmarkData(
    val id: String = "",
    val type: String = "",
    val configKey: ConfigKey = ConfigKey(),
    val payload: PrefsBookmarkPayload,
    val createdAtUtc: String = "",
    val updatedAtUtc: String = "",
    val parentId: String? = null,
)

package com.galsabex.root.platts.network.models

/**
 * This model represents the request to be made for pushing bookmark data to prefs.
 *
 * @property payload the request body containing all bookmark data
 */
data class PrefsBookmarksPushRequest(
    val payload: PrefsBookmarkPayload
)

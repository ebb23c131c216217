package com.galsabex.root.platts.network.models

/**
 * This class is used to represent the full set of bookmark data returned under the metadata
 * from Prefs when fetches are made for bookmarks.
 *
 * @property metadata Metadata associated with the performed request
 * @property results The individual pieces of returned bookmark data
 */
data class PrefsBookmarksResponse(
    val metadata: Metadata,
    val results: List<PrefsBookmarkData> = emptyList()
)

/*
 * Holds the article id of a bookmark item, empty by default.
 */
package com.galsabex.root.platts.network.models

data class PrefsBookmarkItemDetails(
    val articleId: String = "",
)

/*
 * Holds a bookmark entry with a URL, a name and article-id details, all defaulted.
 */
package com.galsabex.root.platts.network.models

data class PrefsBookmarkItem(
    val url: String = "",
    val name: String = "",
    val details: PrefsBookmarkItemDetails =
        PrefsBookmarkItemDetails()
)

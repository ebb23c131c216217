/*
 * Holds a named group of bookmark items whose list may contain nulls.
 */
package com.galsabex.root.platts.network.models

data class PrefsBookmarkCategory(
    val name: String = "",
    var items: List<PrefsBookmarkItem?> = listOf()
)

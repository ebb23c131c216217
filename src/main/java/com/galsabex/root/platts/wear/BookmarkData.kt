/*
 * Bookmark record with a timestamp, bookmark text and optional category, typed as StoredData.
 */
package com.galsabex.root.platts.wear

import app.userconfig.StoredData

data class BookmarkData(
    val timestamp: Double = 0.0,
    val bookmarksData: String = "",
    val bookmarksCategory: String? = null
) : StoredData

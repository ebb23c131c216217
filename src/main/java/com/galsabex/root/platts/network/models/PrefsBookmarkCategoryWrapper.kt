/*
 * Wraps a single bookmark category, which defaults to an empty, unnamed one.
 */
package com.galsabex.root.platts.network.models

data class PrefsBookmarkCategoryWrapper(
    val category: PrefsBookmarkCategory = PrefsBookmarkCategory()
)

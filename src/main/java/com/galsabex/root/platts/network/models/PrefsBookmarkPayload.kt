/*
 * Carries bookmark category wrappers, sent as a push request's payload.
 */
package com.galsabex.root.platts.network.models

data class PrefsBookmarkPayload(var bookmarks: List<PrefsBookmarkCategoryWrapper> = emptyList())

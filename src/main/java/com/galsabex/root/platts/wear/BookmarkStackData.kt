/*
 * Holds the bookmark stack string that AppUserInteractor saves under a fixed preference key.
 */
package com.galsabex.root.platts.wear

import app.userconfig.StoredData

data class BookmarkStackData(
    val stackValue: String = ""
) : StoredData

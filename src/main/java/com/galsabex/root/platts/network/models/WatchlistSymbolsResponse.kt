package com.galsabex.root.platts.network.models

import java.io.Serializable
import x5.c_2

/**
 * Paging counts arrive as strings, so parse them before any numeric comparison.
 */
data class WatchlistSymbolsResponse(
    @c_2("Items")
    val symbols: List<SymbolItem>,
    @c_2("Page")
    val page: String,
    @c_2("PageSize")
    val pageSize: String,
    @c_2("Total")
    val total: String,
    @c_2("TotalRecordCount")
    val totalRecordCount: String
) : Serializable

/*
 * A Gson-mapped page of watchlist symbols. SerializedName binds each property to its capitalized
 * JSON key, and the paging counts arrive as strings, not numbers.
 */
package com.galsabex.root.platts.network.models

import java.io.Serializable
import com.google.gson.annotations.SerializedName

data class WatchlistSymbolsResponse(
    @SerializedName("Items")
    val symbols: List<SymbolItem>,
    @SerializedName("Page")
    val page: String,
    @SerializedName("PageSize")
    val pageSize: String,
    @SerializedName("Total")
    val total: String,
    @SerializedName("TotalRecordCount")
    val totalRecordCount: String
) : Serializable

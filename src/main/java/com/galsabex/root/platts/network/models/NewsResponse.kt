/*
 * Maps one page of news results, with capitalised JSON keys bound through Gson @SerializedName.
 */
package com.galsabex.root.platts.network.models

import com.google.gson.annotations.SerializedName

/**
 * Kotlin defaults give an empty page, with no items and zero counts, and item entries may be null.
 */
data class NewsResponse(
    @SerializedName("Items")
    var items: List<ArticleResponseItem?> = listOf(),

    @SerializedName("TotalPages")
    val totalPages: Int = 0,

    @SerializedName("TotalRecordCount")
    val totalRecordCount: Int = 0,

    @SerializedName("Page")
    val page: Int = 0,

    @SerializedName("PageSize")
    val pageSize: Int = 0,
)

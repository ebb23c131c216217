package com.galsabex.root.platts.network.models

import x5.c_2

/**
 * Every field has a default, so this can be built with no arguments; items may contain null
 * entries.
 */
data class NewsResponse(
    @c_2("Items")
    var items: List<ArticleResponseItem?> = listOf(),

    @c_2("TotalPages")
    val totalPages: Int = 0,

    @c_2("TotalRecordCount")
    val totalRecordCount: Int = 0,

    @c_2("Page")
    val page: Int = 0,

    @c_2("PageSize")
    val pageSize: Int = 0,
)

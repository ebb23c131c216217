package com.galsabex.root.platts.network.models

import x5.c_2

/**
 * Every field has a default, so absent values become an empty list or zero.
 */
data class ReportsResponse (
    @c_2("Items")
    val items: List<ReportResponseItem> = emptyList(),
    @c_2("TotalPages")
    val totalPages: Int = 0,
    @c_2("TotalRecordCount")
    val totalRecordCount: Int = 0,
    @c_2("Page")
    val page: Int = 0,
    @c_2("PageSize")
    val pageSize: Int = 0
)

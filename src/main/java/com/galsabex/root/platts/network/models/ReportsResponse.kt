/*
 * Describes one page of report results; Gson maps the capitalized JSON keys onto the properties.
 */
package com.galsabex.root.platts.network.models

import com.google.gson.annotations.SerializedName

/**
 * Every property has a default, so a no-argument constructor exists and keys missing from the JSON
 * stay empty or zero.
 */
data class ReportsResponse (
    @SerializedName("Items")
    val items: List<ReportResponseItem> = emptyList(),
    @SerializedName("TotalPages")
    val totalPages: Int = 0,
    @SerializedName("TotalRecordCount")
    val totalRecordCount: Int = 0,
    @SerializedName("Page")
    val page: Int = 0,
    @SerializedName("PageSize")
    val pageSize: Int = 0
)

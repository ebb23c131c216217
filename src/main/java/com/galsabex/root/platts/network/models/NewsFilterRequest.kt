/*
 * Holds news search criteria as filter lists, a query string and a from/to date range.
 */
package com.galsabex.root.platts.network.models

/**
 * No field has a default, so callers must supply every filter.
 */
data class NewsFilterRequest(
    val commodity: List<String>,
    val contentType: List<String>,
    val fromDate: String,
    val geography: List<String>,
    val language: List<String>,
    val query: String,
    val sector: List<String>,
    val subject: List<String>,
    val toDate: String
)

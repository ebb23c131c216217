/*
 * Bundles the reports search filters: category lists, from and to dates and a query; isArchived
 * defaults to false, groupBy to publication.
 */
package com.galsabex.root.platts.network.models

data class  ReportsFilterRequest (
    val commodity: List<String>,
    val contentType: List<String>,
    val fromDate: String,
    val geography: List<String>,
    val isArchived: Boolean? = false,
    val groupBy: String? ="publication",
    val query: String,
    val sector: List<String>,
    val publication: List<String>,
    val toDate: String
)

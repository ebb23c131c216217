package com.galsabex.root.platts.network.models

import x5.c_2

import java.io.Serializable

/**
 * Only publicationGrouping and reportName may be null. Commodity and geography default to empty
 * lists, and every other field is required.
 */
data class ReportResponseItem(
    @c_2("Commodity") val commodity: List<String> = emptyList(),
    @c_2("ContentType") val contentType: String,
    @c_2("CoverDate") val coverDate: String,
    @c_2("Frequency") val frequency: String,
    @c_2("Geography") val geography: List<String> = emptyList(),
    @c_2("PublicationGrouping") val publicationGrouping: List<PublicationGrouping>? = emptyList(),
    @c_2("Id") val id: String,
    @c_2("MimeType") val mimeType: String,
    @c_2("ReportName") val reportName: String?,
    @c_2("ReportTitle") val reportTitle: String,
    @c_2("ReportType") val reportType: String,
    @c_2("Summary") val summary: String,
    @c_2("UpdatedDate") val updatedDate: String
) : Serializable

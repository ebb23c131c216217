/*
 * Describes one report item as Gson reads it from JSON with capitalized key names. Dates stay as
 * raw strings and are not parsed here. The class is Serializable, so an item and its nested
 * publication groupings can be passed on whole.
 */
package com.galsabex.root.platts.network.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Only reportName and publicationGrouping are nullable, so readers must handle null in just those;
 * the three lists default to empty.
 */
data class ReportResponseItem(
    @SerializedName("Commodity") val commodity: List<String> = emptyList(),
    @SerializedName("ContentType") val contentType: String,
    @SerializedName("CoverDate") val coverDate: String,
    @SerializedName("Frequency") val frequency: String,
    @SerializedName("Geography") val geography: List<String> = emptyList(),
    @SerializedName("PublicationGrouping") val publicationGrouping: List<PublicationGrouping>? = emptyList(),
    @SerializedName("Id") val id: String,
    @SerializedName("MimeType") val mimeType: String,
    @SerializedName("ReportName") val reportName: String?,
    @SerializedName("ReportTitle") val reportTitle: String,
    @SerializedName("ReportType") val reportType: String,
    @SerializedName("Summary") val summary: String,
    @SerializedName("UpdatedDate") val updatedDate: String
) : Serializable

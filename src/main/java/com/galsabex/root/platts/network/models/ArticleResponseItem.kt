/*
 * Holds one article that Gson reads from JSON with capitalized keys; being Serializable, it can
 * travel whole inside an Intent or Bundle.
 */
package com.galsabex.root.platts.network.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Not every parameter has a default, so there is no no-argument constructor; Gson then skips the
 * constructor, and a missing list key leaves null, not emptyList.
 */
data class ArticleResponseItem(
    @SerializedName("ContentType") val contentType: String,
    @SerializedName("Content") val content: String,
    @SerializedName("Commodity") val commodity: List<String> = emptyList(),
    @SerializedName("Geography") val geography: List<String> = emptyList(),
    @SerializedName("ImportantStory") val importantStory: String,
    @SerializedName("Author") val author: String,
    @SerializedName("Summary") val summary: String?,
    @SerializedName("LeadContent") val leadContent: String,
    @SerializedName("Body") val body: String,
    @SerializedName("LeadText") val leadText: String,
    @SerializedName("BodyText") val bodyText: String,
    @SerializedName("RtpTimestamp") val rtpTimestamp: String,
    @SerializedName("ServiceLine") val serviceLine: List<String> = emptyList(),
    @SerializedName("PageNumber") val pageNumber: List<String> = emptyList(),
    @SerializedName("Id") val id: String,
    @SerializedName("Headline") val headline: String,
    @SerializedName("UpdatedDate") val updatedDate: String
) : Serializable

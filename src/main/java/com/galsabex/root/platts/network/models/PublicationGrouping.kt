/*
 * Pairs an id with a MIME type, read by Gson from capitalized JSON keys.
 */
package com.galsabex.root.platts.network.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class PublicationGrouping(
    @SerializedName("Id") val id: String,
    @SerializedName("MimeType") val mimeType: String
) : Serializable

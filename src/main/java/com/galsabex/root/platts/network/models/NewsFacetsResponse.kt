/*
 * One named facet and its values, read by Gson from the capitalized Name and Values keys.
 */
package com.galsabex.root.platts.network.models

import com.google.gson.annotations.SerializedName

data class NewsFacetsResponse(
        @SerializedName("Name") val name: String = "",
        @SerializedName("Values") val values: List<NewsFacetsResponseItems> = emptyList()
)

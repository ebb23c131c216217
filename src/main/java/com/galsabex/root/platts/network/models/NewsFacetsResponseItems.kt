/*
 * One facet value and its count; Child nests the same type, so facets form a tree of any depth.
 */
package com.galsabex.root.platts.network.models

import com.google.gson.annotations.SerializedName

data class NewsFacetsResponseItems(
        @SerializedName("Count") val count: Long = 0,
        @SerializedName("Value") val value: String = "",
        @SerializedName("Child") val children: List<NewsFacetsResponseItems> = emptyList()
)

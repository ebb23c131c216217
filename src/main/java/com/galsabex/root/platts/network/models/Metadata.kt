/*
 * Paging details for results; without SerializedName, Gson matches JSON keys to property names
 * exactly.
 */
package com.galsabex.root.platts.network.models

data class Metadata (
    val count: Long = 0,
    val page: Long = 1,
    val pageSize: Int = 20,
    val queryTime: Long = 0
)

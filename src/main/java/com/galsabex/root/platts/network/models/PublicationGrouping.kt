package com.galsabex.root.platts.network.models

import x5.c_2

import java.io.Serializable

/**
 * Implements Serializable because ReportResponseItem holds these and must itself stay
 * Java-serializable.
 */
data class PublicationGrouping(
    @c_2("Id") val id: String,
    @c_2("MimeType") val mimeType: String
) : Serializable

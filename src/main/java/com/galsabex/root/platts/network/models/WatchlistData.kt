/*
 * Carries one watchlist record between Android components as a Parcelable. writeToParcel flattens
 * the fields in a fixed order, and the Parcel constructor, reached through CREATOR, reads them
 * back in that same order.
 */
package com.galsabex.root.platts.network.models

import android.os.Parcel
import android.os.Parcelable
import kotlinx.parcelize.parcelableCreator

data class WatchlistData(
    val id: String = "",
    val type: String = "",
    val configKey: ConfigKey = ConfigKey(),
    val payload: List<String> = listOf(),
    val createdAtUtc: String = "",
    val updatedAtUtc: String = "",
    val parentId: String? = null
) : Parcelable {
    /**
     * Reads must match the writeToParcel order exactly. Every field except parentId is asserted
     * non-null, so a null in any other slot throws NullPointerException.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcelableCreator<ConfigKey>().createFromParcel(parcel),
        parcel.createStringArrayList()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(type)
        // ConfigKey is written inline with no class header, so the constructor rebuilds it
        // directly through ConfigKey's creator.
        configKey.writeToParcel(parcel, flags)
        parcel.writeStringList(payload)
        parcel.writeString(createdAtUtc)
        parcel.writeString(updatedAtUtc)
        parcel.writeString(parentId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<WatchlistData> {
        override fun createFromParcel(parcel: Parcel): WatchlistData {
            return WatchlistData(parcel)
        }

        override fun newArray(size: Int): Array<WatchlistData?> {
            return arrayOfNulls(size)
        }
    }

}

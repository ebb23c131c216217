package com.galsabex.root.platts.network.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Every field is a nullable String, so each one takes exactly one writeString and one readString.
 */
data class SymbolItem(
    @SerializedName("Symbol")
    val symbol: String?,

    @SerializedName("CurrencyAndUOM")
    val currencyAndUOM: String?,

    @SerializedName("Description")
    val description: String?,

    @SerializedName("Currency")
    val currency: String?,

    @SerializedName("UOM")
    val uom: String?,

    @SerializedName("Commodity")
    val commodity: String?,

    @SerializedName("Geography")
    val geography: String?,

    @SerializedName("Date")
    val date: String?,

    @SerializedName("AssessmentDate")
    val assessmentDate: String?,

    @SerializedName("Price")
    val price: String?,

    @SerializedName("DeltaPrice")
    val deltaPrice: String?,

    @SerializedName("DeltaPercent")
    val deltaPercent: String?,

    @SerializedName("Delivery_Region")
    val deliveryRegion: String?,

    @SerializedName("Market_Data_Category")
    val marketDataCategory: String?
): Parcelable{
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SymbolItem> = Creator()
    }

    class Creator : Parcelable.Creator<SymbolItem> {
        /**
         * Create a new instance of the Parcelable class, instantiating it
         * from the given Parcel whose data had previously been written by
         * [Parcelable.writeToParcel].
         *
         * @param parcel The Parcel to read the object's data from.
         * @return Returns a new instance of the Parcelable class.
         */
        override fun createFromParcel(parcel: Parcel): SymbolItem {
            // Reads must follow the exact order that writeToParcel writes; swapping two lines
            // silently shifts values into the wrong properties.
            return SymbolItem(
                symbol = parcel.readString(),
                currencyAndUOM = parcel.readString(),
                description = parcel.readString(),
                currency = parcel.readString(),
                uom = parcel.readString(),
                commodity = parcel.readString(),
                geography = parcel.readString(),
                date = parcel.readString(),
                assessmentDate = parcel.readString(),
                price = parcel.readString(),
                deltaPrice = parcel.readString(),
                deltaPercent = parcel.readString(),
                deliveryRegion = parcel.readString(),
                marketDataCategory = parcel.readString(),
            )
        }

        /**
         * Create a new array of the Parcelable class.
         *
         * @param size Size of the array.
         * @return Returns an array of the Parcelable class, with every entry
         * initialized to null.
         */
        override fun newArray(size: Int): Array<SymbolItem?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Zero, because no file descriptors are written into the Parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Keep this order in step with createFromParcel. A null written here reads back as null.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(symbol)
        out.writeString(currencyAndUOM)
        out.writeString(description)
        out.writeString(currency)
        out.writeString(uom)
        out.writeString(commodity)
        out.writeString(geography)
        out.writeString(date)
        out.writeString(assessmentDate)
        out.writeString(price)
        out.writeString(deltaPrice)
        out.writeString(deltaPercent)
        out.writeString(deliveryRegion)
        out.writeString(marketDataCategory)
    }
}

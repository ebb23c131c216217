package com.galsabex.root.platts.network.models

import android.os.Parcel
import android.os.Parcelable
import x5.c_2

/**
 * Every field is a nullable String, so each one takes exactly one writeString and one readString.
 */
data class SymbolItem(
    @c_2("Symbol")
    val symbol: String?,

    @c_2("CurrencyAndUOM")
    val currencyAndUOM: String?,

    @c_2("Description")
    val description: String?,

    @c_2("Currency")
    val currency: String?,

    @c_2("UOM")
    val uom: String?,

    @c_2("Commodity")
    val commodity: String?,

    @c_2("Geography")
    val geography: String?,

    @c_2("Date")
    val date: String?,

    @c_2("AssessmentDate")
    val assessmentDate: String?,

    @c_2("Price")
    val price: String?,

    @c_2("DeltaPrice")
    val deltaPrice: String?,

    @c_2("DeltaPercent")
    val deltaPercent: String?,

    @c_2("Delivery_Region")
    val deliveryRegion: String?,

    @c_2("Market_Data_Category")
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

/*
 * Rebuilds a WebIconParcelable from a safe-parcel by reading tagged fields until the object's end
 * offset and dispatching on their ids.
 */
package wearable;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * WebIconParcelable's creator: reads the layout its writeToParcel writes, id 1 the url, id 2 the
 * width and id 3 the height.
 */
public final class PromoGroup implements Parcelable.Creator<WebIconParcelable> {
    @Override
    public final WebIconParcelable createFromParcel(Parcel parcel) {
        // x is the end of this object's data, taken from the size the writer stored in the header.
        int x = SafeParcelReader.validateObjectHeader(parcel);
        String url = null;
        int width = 0;
        int height = 0;
        while (parcel.dataPosition() < x) {
            int q = SafeParcelReader.readHeader(parcel);
            // Fields may come in any order. A missing width or height stays 0 and a missing url
            // stays null. Ids other than 1 to 3 are skipped by their size.
            switch (SafeParcelReader.getFieldId(q)) {
                case 1:
                    url = SafeParcelReader.createString(parcel, q);
                    break;
                case 2:
                    width = SafeParcelReader.readInt(parcel, q);
                    break;
                case 3:
                    height = SafeParcelReader.readInt(parcel, q);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, q);
                    break;
            }
        }
        // Fails the read unless the fields end exactly at x.
        SafeParcelReader.ensureAtEnd(parcel, x);
        return new WebIconParcelable(url, width, height);
    }

    @Override
    public final WebIconParcelable[] newArray(int size) {
        return new WebIconParcelable[size];
    }
}

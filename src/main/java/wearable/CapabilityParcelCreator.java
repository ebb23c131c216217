/*
 * Rebuilds a CapabilityParcel by reading tagged fields up to the end offset given by the object
 * header. It keeps the last value seen for ids 2 and 3 and skips any other id. For example, a
 * parcel carrying only field 2 with value 7 yields CapabilityParcel(7, null).
 */
package wearable;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class CapabilityParcelCreator
    implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel)
    {
        int i = SafeParcelReader.validateObjectHeader(parcel);
        int j = 0;
        CapabilityInfoParcelable capabilityinfo = null;
        do
        {
            if(parcel.dataPosition() >= i)
                break;
            int k = SafeParcelReader.readHeader(parcel);
            switch(SafeParcelReader.getFieldId(k))
            {
            default:
                SafeParcelReader.skipUnknownField(parcel, k);
                break;

            case 2: // '\002'
                j = SafeParcelReader.readInt(parcel, k);
                break;

            case 3: // '\003'
                capabilityinfo = (CapabilityInfoParcelable)SafeParcelReader.createParcelable(parcel, k, CapabilityInfoParcelable.CREATOR);
                break;
            }
        } while(true);
        // Throws if reading stopped anywhere but the object's end, which catches a field whose
        // length ran past the header.
        SafeParcelReader.ensureAtEnd(parcel, i);
        return new CapabilityParcel(j, capabilityinfo);
    }

    @Override
    public final Object[] newArray(int i)
    {
        return new CapabilityParcel[i];
    }
}

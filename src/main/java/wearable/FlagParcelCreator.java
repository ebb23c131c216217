/*
 * Rebuilds a FlagParcel from tagged fields read up to the header's end, taking id 1 as the int and
 * id 2 as the boolean and skipping any other id.
 */
package wearable;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class FlagParcelCreator
    implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel)
    {
        int i = SafeParcelReader.validateObjectHeader(parcel);
        int j = 0;
        boolean flag = false;
        do
        {
            if(parcel.dataPosition() >= i)
                break;
            int k = SafeParcelReader.readHeader(parcel);
            switch(SafeParcelReader.getFieldId(k))
            {
            default:
                // Skipping by the length in header k keeps the read position aligned on the next
                // field.
                SafeParcelReader.skipUnknownField(parcel, k);
                break;

            case 1: // '\001'
                j = SafeParcelReader.readInt(parcel, k);
                break;

            case 2: // '\002'
                flag = SafeParcelReader.readBoolean(parcel, k);
                break;
            }
        } while(true);
        SafeParcelReader.ensureAtEnd(parcel, i);
        // Missing fields default to 0 and false, so a parcel holding only field 2 set to true
        // gives FlagParcel(0, true).
        return new FlagParcel(j, flag);
    }

    @Override
    public final Object[] newArray(int i)
    {
        return new FlagParcel[i];
    }
}

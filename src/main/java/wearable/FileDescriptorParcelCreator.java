/*
 * Reads a FileDescriptorParcel back from its safe-parcel form, looping over tagged fields until
 * the header's end offset and skipping ids other than 2 and 3.
 */
package wearable;

import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class FileDescriptorParcelCreator
    implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel)
    {
        int i = SafeParcelReader.validateObjectHeader(parcel);
        int j = 0;
        ParcelFileDescriptor parcelfiledescriptor = null;
        do
        {
            // i is an absolute end position, so the loop stops at this object's boundary even when
            // more data follows in the parcel.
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
                parcelfiledescriptor = (ParcelFileDescriptor)SafeParcelReader.createParcelable(parcel, k, ParcelFileDescriptor.CREATOR);
                break;
            }
        } while(true);
        SafeParcelReader.ensureAtEnd(parcel, i);
        // Fields never seen keep their defaults, so an empty object gives version 0 and a null
        // descriptor.
        return new FileDescriptorParcel(j, parcelfiledescriptor);
    }

    @Override
    public final Object[] newArray(int i)
    {
        return new FileDescriptorParcel[i];
    }
}

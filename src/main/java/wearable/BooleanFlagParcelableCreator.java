/*
 * Rebuilds a BooleanFlagParcelable from a safe-parcel object by reading field headers until the
 * object's end offset, keeping field 2 as the index and field 3 as the flag.
 */
package wearable;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class BooleanFlagParcelableCreator
        implements Parcelable.Creator<BooleanFlagParcelable> {
    @Override
    public final BooleanFlagParcelable createFromParcel(Parcel parcel) {
        int x = SafeParcelReader.validateObjectHeader(parcel);
        // Fields absent from the parcel keep these defaults, so a missing index reads as 0 and a
        // missing flag as false.
        int i = 0;
        boolean z = false;
        while (parcel.dataPosition() < x) {
            int q = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(q)) {
                case 2:
                    i = SafeParcelReader.readInt(parcel, q);
                    break;
                case 3:
                    z = SafeParcelReader.readBoolean(parcel, q);
                    break;
                default:
                    // Unknown field ids are skipped by their recorded size, so a writer that adds
                    // fields can still be read.
                    SafeParcelReader.skipUnknownField(parcel, q);
                    break;
            }
        }
        // Checks that reading stopped exactly at the object's end; a mismatch throws instead of
        // returning a partly read object.
        SafeParcelReader.ensureAtEnd(parcel, x);
        return new BooleanFlagParcelable(i, z);
    }

    @Override
    public final BooleanFlagParcelable[] newArray(int size) {
        return new BooleanFlagParcelable[size];
    }
}

package wearable;

import android.os.Parcel;
import android.os.Parcelable;

import parcel.ParcelReader;

/**
 * Reads the layout written by BooleanFlagParcelable: id 2 is the index and id 3 the flag.
 */
public final class BooleanFlagParcelableCreator
        implements Parcelable.Creator<BooleanFlagParcelable> {
    @Override
    public final BooleanFlagParcelable createFromParcel(Parcel parcel) {
        int x = ParcelReader.validateObjectHeader(parcel);
        int i = 0;
        boolean z = false;
        // Fields may come in any order, and unknown ids are skipped. Absent fields default to 0
        // and false.
        while (parcel.dataPosition() < x) {
            int q = ParcelReader.readHeader(parcel);
            switch (ParcelReader.getFieldId(q)) {
                case 2:
                    i = ParcelReader.readInt(parcel, q);
                    break;
                case 3:
                    z = ParcelReader.readBoolean(parcel, q);
                    break;
                default:
                    ParcelReader.skipUnknownField(parcel, q);
                    break;
            }
        }
        // Checks that reading stopped exactly at the end given by the header.
        ParcelReader.ensureAtEnd(parcel, x);
        return new BooleanFlagParcelable(i, z);
    }

    @Override
    public final BooleanFlagParcelable[] newArray(int size) {
        return new BooleanFlagParcelable[size];
    }
}

package wearable;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import parcel.ParcelReader;

/**
 * Reads the layout written by CapabilityInfoParcelable: id 2 is the name and id 3 a list of
 * CapabilityNode.
 */
public final class CapabilityInfoCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel p) {
        int x = ParcelReader.validateObjectHeader(p);
        String str = null;
        ArrayList arrayList = null;
        // Unknown ids are skipped, so extra fields from a newer writer do not break the read.
        while (p.dataPosition() < x) {
            int q = ParcelReader.readHeader(p);
            int k = ParcelReader.getFieldId(q);
            if (k != 2) {
                if (k != 3) {
                    ParcelReader.skipUnknownField(p, q);
                } else {
                    arrayList = ParcelReader.createTypedList(p, q, CapabilityNode.CREATOR);
                }
            } else {
                str = ParcelReader.createString(p, q);
            }
        }
        ParcelReader.ensureAtEnd(p, x);
        // An absent name or list stays null and reaches the constructor's null checks.
        return new CapabilityInfoParcelable(str, arrayList);
    }

    @Override
    public final Object[] newArray(int size) {
        return new CapabilityInfoParcelable[size];
    }
}

/*
 * Reads a CapabilityInfoParcelable from a safe parcel, taking field 2 as the capability name and
 * field 3 as a typed list of CapabilityNode entries, and skipping any other field.
 */
package wearable;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class CapabilityInfoCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel p) {
        int x = SafeParcelReader.validateObjectHeader(p);
        // Both stay null if their field is absent, and the constructor's not-null checks then
        // throw, so a parcel missing either field cannot be read.
        String str = null;
        ArrayList arrayList = null;
        while (p.dataPosition() < x) {
            int q = SafeParcelReader.readHeader(p);
            int k = SafeParcelReader.getFieldId(q);
            if (k != 2) {
                if (k != 3) {
                    SafeParcelReader.skipUnknownField(p, q);
                } else {
                    arrayList = SafeParcelReader.createTypedList(p, q, CapabilityNode.CREATOR);
                }
            } else {
                str = SafeParcelReader.createString(p, q);
            }
        }
        SafeParcelReader.ensureAtEnd(p, x);
        return new CapabilityInfoParcelable(str, arrayList);
    }

    @Override
    public final Object[] newArray(int size) {
        return new CapabilityInfoParcelable[size];
    }
}

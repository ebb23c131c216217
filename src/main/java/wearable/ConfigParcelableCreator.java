/*
 * Turns a safe-parcel object back into a ConfigParcelable by scanning field headers up to the
 * object's end. Id 2 fills the index, 3 the enabled flag and 4 the visible flag; other ids are
 * skipped.
 */
package wearable;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ConfigParcelableCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel p) {
        int x = SafeParcelReader.validateObjectHeader(p);
        // Absent fields keep these defaults: an index of 0 and both flags false.
        int index = 0;
        boolean enabled = false;
        boolean visible = false;
        // Fields may arrive in any order, and each matching id overwrites its variable, so a
        // repeated id keeps its last value.
        while (p.dataPosition() < x) {
            int q = SafeParcelReader.readHeader(p);
            switch (SafeParcelReader.getFieldId(q)) {
                case 2:
                    index = SafeParcelReader.readInt(p, q);
                    break;
                case 3:
                    enabled = SafeParcelReader.readBoolean(p, q);
                    break;
                case 4:
                    visible = SafeParcelReader.readBoolean(p, q);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(p, q);
                    break;
            }
        }
        SafeParcelReader.ensureAtEnd(p, x);
        // The argument order is index, enabled, visible. Swapping enabled and visible would flip
        // the two flags without any error.
        return new ConfigParcelable(index, enabled, visible);
    }

    @Override
    public final Object[] newArray(int size) {
        return new ConfigParcelable[size];
    }
}

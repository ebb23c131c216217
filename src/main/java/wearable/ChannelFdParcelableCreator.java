/*
 * Rebuilds a ChannelFdParcelable from a safe parcel, reading field 2 as the index and field 3 as a
 * nested ParcelFileDescriptor, and skipping any other id.
 */
package wearable;

import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ChannelFdParcelableCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel p) {
        int x = SafeParcelReader.validateObjectHeader(p);
        // A missing descriptor field leaves f null and a missing index leaves 0, and both are
        // passed to the constructor unchecked.
        ParcelFileDescriptor f = null;
        int i = 0;
        while (p.dataPosition() < x) {
            int q = SafeParcelReader.readHeader(p);
            switch (SafeParcelReader.getFieldId(q)) {
                case 2:
                    i = SafeParcelReader.readInt(p, q);
                    // Each continue returns straight to the loop test; since nothing follows the
                    // switch, it acts the same as a break would here.
                    continue;
                case 3:
                    f = (ParcelFileDescriptor) SafeParcelReader.createParcelable(p, q, ParcelFileDescriptor.CREATOR);
                    continue;
                default:
                    SafeParcelReader.skipUnknownField(p, q);
                    continue;
            }
        }
        // Fails if the read position does not land exactly on the object's end offset x.
        SafeParcelReader.ensureAtEnd(p, x);
        return new ChannelFdParcelable(i, f);
    }

    @Override
    public final Object[] newArray(int size) {
        return new ChannelFdParcelable[size];
    }
}

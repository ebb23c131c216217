package wearable;

import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

import parcel.ParcelReader;

/**
 * Reads the layout written by ChannelFdParcelable: id 2 is the index and id 3 the descriptor.
 */
public final class ChannelFdParcelableCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel p) {
        int x = ParcelReader.validateObjectHeader(p);
        ParcelFileDescriptor f = null;
        int i = 0;
        // Fields may arrive in any order, and unknown ids are skipped. Absent fields leave the
        // index at 0 and the descriptor null.
        while (p.dataPosition() < x) {
            int q = ParcelReader.readHeader(p);
            switch (ParcelReader.getFieldId(q)) {
                case 2:
                    i = ParcelReader.readInt(p, q);
                    continue;
                case 3:
                    f = (ParcelFileDescriptor) ParcelReader.createParcelable(p, q, ParcelFileDescriptor.CREATOR);
                    continue;
                default:
                    ParcelReader.skipUnknownField(p, q);
                    continue;
            }
        }
        // Checks that reading stopped exactly at the end given by the header.
        ParcelReader.ensureAtEnd(p, x);
        return new ChannelFdParcelable(i, f);
    }

    @Override
    public final Object[] newArray(int size) {
        return new ChannelFdParcelable[size];
    }
}

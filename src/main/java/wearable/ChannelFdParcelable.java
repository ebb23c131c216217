package wearable;

import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

import parcel.BaseParcelable;
import parcel.ParcelWriter;

/**
 * Carries an index together with a file descriptor so both can cross a process boundary in one
 * parcel.
 */
public final class ChannelFdParcelable extends BaseParcelable {
    public static final Parcelable.Creator<ChannelFdParcelable> CREATOR = new ChannelFdParcelableCreator();
    public final ParcelFileDescriptor descriptor;
    public final int index;

    public ChannelFdParcelable(int index, ParcelFileDescriptor descriptor) {
        this.index = index;
        this.descriptor = descriptor;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // Field ids 2 and 3 must match the ids ChannelFdParcelableCreator reads. Changing one side
        // alone loses the value on read.
        int q = ParcelWriter.beginObject(parcel);
        ParcelWriter.writeInt(parcel, 2, index);
        ParcelWriter.writeParcelable(parcel, 3, descriptor, i, false);
        ParcelWriter.finishObject(parcel, q);
    }
}

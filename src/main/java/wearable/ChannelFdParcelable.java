/*
 * Pairs an int index with a ParcelFileDescriptor and writes them as a safe parcel, the index under
 * field 2 and the descriptor under field 3; ChannelFdParcelableCreator reads them back.
 */
package wearable;

import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class ChannelFdParcelable extends AbstractSafeParcelable {
    public static final Parcelable.Creator<ChannelFdParcelable> CREATOR = new ChannelFdParcelableCreator();
    public final ParcelFileDescriptor descriptor;
    public final int index;

    public ChannelFdParcelable(int index, ParcelFileDescriptor descriptor) {
        this.index = index;
        this.descriptor = descriptor;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        int q = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 2, index);
        // The caller's write flags pass through to the nested descriptor, and the final false
        // omits a null descriptor rather than writing a null field.
        SafeParcelWriter.writeParcelable(parcel, 3, descriptor, i, false);
        SafeParcelWriter.finishObjectHeader(parcel, q);
    }
}

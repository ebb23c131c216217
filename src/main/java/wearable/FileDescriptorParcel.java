/*
 * Safe-parcel carrier for an int version and a ParcelFileDescriptor, written under field ids 2 and
 * 3, which FileDescriptorParcelCreator reads back in the same layout.
 */
package wearable;

import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class FileDescriptorParcel extends AbstractSafeParcelable {

    public static final Parcelable.Creator<FileDescriptorParcel> CREATOR = new FileDescriptorParcelCreator();
    public final int version;
    public final ParcelFileDescriptor descriptor;

    public FileDescriptorParcel(int i, ParcelFileDescriptor parcelfiledescriptor)
    {
        version = i;
        descriptor = parcelfiledescriptor;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i)
    {
        int j = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 2, version);
        // The flags in i are passed on to the descriptor's own writeToParcel; a null descriptor
        // writes nothing because writeNull is false.
        SafeParcelWriter.writeParcelable(parcel, 3, descriptor, i, false);
        SafeParcelWriter.finishObjectHeader(parcel, j);
    }

}

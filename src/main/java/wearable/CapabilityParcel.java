/*
 * Safe-parcel form of a capability update: an int code and a CapabilityInfoParcelable, written
 * under field ids 2 and 3, which CapabilityParcelCreator reads back.
 */
package wearable;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class CapabilityParcel extends AbstractSafeParcelable {

    public static final Parcelable.Creator<CapabilityParcel> CREATOR = new CapabilityParcelCreator();
    public final int code;
    public final CapabilityInfoParcelable capability;

    public CapabilityParcel(int i, CapabilityInfoParcelable capabilityinfo)
    {
        code = i;
        capability = capabilityinfo;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i)
    {
        // j marks where the header starts, so finishObjectHeader can fill in the object's length
        // once the fields are written.
        int j = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 2, code);
        // With writeNull false, a null capability writes no field at all, and the reader then
        // leaves it null.
        SafeParcelWriter.writeParcelable(parcel, 3, capability, i, false);
        SafeParcelWriter.finishObjectHeader(parcel, j);
    }

}

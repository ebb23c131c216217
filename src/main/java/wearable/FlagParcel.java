/*
 * Safe-parcel pair of an int value and a boolean flag. Unlike the neighbouring parcels it uses
 * field ids 1 and 2, which FlagParcelCreator must match.
 */
package wearable;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class FlagParcel extends AbstractSafeParcelable {

    public static final Parcelable.Creator<FlagParcel> CREATOR = new FlagParcelCreator();
    public final int value;
    public final boolean flag;

    public FlagParcel(int i, boolean flag1)
    {
        value = i;
        flag = flag1;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i)
    {
        // j is the header position that finishObjectHeader needs in order to record the total
        // length.
        int j = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, value);
        SafeParcelWriter.writeBoolean(parcel, 2, flag);
        SafeParcelWriter.finishObjectHeader(parcel, j);
    }
}

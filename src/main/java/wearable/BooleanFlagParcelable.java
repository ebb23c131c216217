/*
 * Holds an int index and a boolean flag and writes them as a safe-parcel object, the index under
 * field id 2 and the flag under field id 3; BooleanFlagParcelableCreator reads the same ids back.
 */
package wearable;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class BooleanFlagParcelable extends AbstractSafeParcelable {
    public static final Parcelable.Creator<BooleanFlagParcelable> CREATOR = new BooleanFlagParcelableCreator();
    public final boolean enabled;
    public final int index;

    public BooleanFlagParcelable(int index, boolean enabled) {
        this.index = index;
        this.enabled = enabled;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // The offset returned by beginObjectHeader must be handed to finishObjectHeader so the
        // object's length can be recorded after its fields.
        int q = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 2, this.index);
        SafeParcelWriter.writeBoolean(parcel, 3, this.enabled);
        SafeParcelWriter.finishObjectHeader(parcel, q);
    }
}

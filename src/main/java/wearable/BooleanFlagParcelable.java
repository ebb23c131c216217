package wearable;

import android.os.Parcel;
import android.os.Parcelable;

import parcel.BaseParcelable;
import parcel.ParcelWriter;

/**
 * An index and one flag. Field ids 2 and 3 must match those BooleanFlagParcelableCreator reads.
 */
public final class BooleanFlagParcelable extends BaseParcelable {
    public static final Parcelable.Creator<BooleanFlagParcelable> CREATOR = new BooleanFlagParcelableCreator();
    public final boolean enabled;
    public final int index;

    public BooleanFlagParcelable(int index, boolean enabled) {
        this.index = index;
        this.enabled = enabled;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int q = ParcelWriter.beginObject(parcel);
        ParcelWriter.writeInt(parcel, 2, this.index);
        ParcelWriter.writeBoolean(parcel, 3, this.enabled);
        ParcelWriter.finishObject(parcel, q);
    }
}

/*
 * Carries an index and two independent flags, enabled and visible, written as safe-parcel fields
 * 2, 3 and 4 in that order; ConfigParcelableCreator maps the same ids back.
 */
package wearable;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class ConfigParcelable extends AbstractSafeParcelable {
    public static final Parcelable.Creator<ConfigParcelable> CREATOR = new ConfigParcelableCreator();
    public final boolean enabled;
    public final int index;
    public final boolean visible;

    public ConfigParcelable(int index, boolean enabled, boolean visible) {
        this.index = index;
        this.enabled = enabled;
        this.visible = visible;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int q = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 2, this.index);
        SafeParcelWriter.writeBoolean(parcel, 3, this.enabled);
        // Fields 3 and 4 are both booleans, so reading depends only on the ids, and changing an id
        // here without changing the creator moves the value into the other flag.
        SafeParcelWriter.writeBoolean(parcel, 4, this.visible);
        SafeParcelWriter.finishObjectHeader(parcel, q);
    }
}

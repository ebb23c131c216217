package wearable;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;
import java.util.Set;

import parcel.BaseParcelable;
import parcel.ParcelWriter;
import util.ServiceGuard;

/**
 * A capability name and the list of nodes that offer it. Both must be non-null when constructed.
 */
public final class CapabilityInfoParcelable extends BaseParcelable implements com.google.android.gms.wearable.c_2 {
    public static final Parcelable.Creator<CapabilityInfoParcelable> CREATOR = new CapabilityInfoCreator();
    private final Object lock = new Object();
    private final String name;
    private final List nodes;
    private Set nodeSet;

    public CapabilityInfoParcelable(String name, List nodes) {
        this.name = name;
        this.nodes = nodes;
        this.nodeSet = null;
        // The checks run after the fields are assigned, but a null still throws before the object
        // is returned.
        ServiceGuard.checkNotNull(name);
        ServiceGuard.checkNotNull(nodes);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || CapabilityInfoParcelable.class != obj.getClass()) {
            return false;
        }
        CapabilityInfoParcelable capabilityInfo = (CapabilityInfoParcelable) obj;
        String str = this.name;
        if (str == null ? capabilityInfo.name != null : !str.equals(capabilityInfo.name)) {
            return false;
        }
        List nodeParcelables = this.nodes;
        List list = capabilityInfo.nodes;
        // Node lists are compared with List.equals, so the same nodes in a different order are not
        // equal.
        if (nodeParcelables != null ? !nodeParcelables.equals(list) : list != null) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        String str = this.name;
        int i = 0;
        List nodeParcelables = this.nodes;
        if (nodeParcelables != null) {
            i = nodeParcelables.hashCode();
        }
        // For example, a name hash of 1 and a list hash of 2 give (1 + 31) * 31 + 2 = 994.
        return (((str != null ? str.hashCode() : 0) + 31) * 31) + i;
    }

    @Override
    public final String toString() {
        return "CapabilityInfo{" + this.name + ", " + nodes + "}";
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        int q = ParcelWriter.beginObject(dest);
        // Ids 2 and 3 must match what CapabilityInfoCreator reads.
        ParcelWriter.writeString(dest, 2, this.name, false);
        ParcelWriter.writeTypedList(dest, 3, this.nodes, false);
        ParcelWriter.finishObject(dest, q);
    }
}

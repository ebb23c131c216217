/*
 * Describes one capability as a name and the list of nodes that offer it, both required to be
 * non-null. It crosses processes as a safe parcel (name in field 2, node list in field 3) and is
 * rebuilt by CapabilityInfoCreator. Equality and hashing use the name and the list, while getNodes
 * exposes the nodes as a set built lazily under a private lock.
 */
package wearable;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.Node;

public final class CapabilityInfoParcelable extends AbstractSafeParcelable implements CapabilityInfo {
    public static final Parcelable.Creator<CapabilityInfoParcelable> CREATOR = new CapabilityInfoCreator();
    /**
     * Guards the lazy build of nodeSet, so concurrent getNodes calls create the set only once and
     * all receive the same instance.
     */
    private final Object lock = new Object();
    private final String name;
    private final List nodes;
    private Set nodeSet;

    /**
     * The fields are assigned before the null checks, but the checks still throw, so no instance
     * with a null name or node list is ever returned.
     */
    public CapabilityInfoParcelable(String name, List nodes) {
        this.name = name;
        this.nodes = nodes;
        this.nodeSet = null;
        Preconditions.checkNotNull(name);
        Preconditions.checkNotNull(nodes);
    }

    @Override
    public final String getName() {
        return this.name;
    }

    /** The nodes as a set, made from the list on the first call and kept. */
    @Override
    public final Set<Node> getNodes() {
        synchronized (this.lock) {
            if (this.nodeSet == null) {
                // Duplicate nodes collapse here, so the set can hold fewer entries than the list,
                // while equality still compares the list.
                this.nodeSet = new HashSet(this.nodes);
            }
            return this.nodeSet;
        }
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
        // Lists compare by order as well as content, so two infos holding the same nodes in a
        // different order are not equal.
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
        // A name hash h and a list hash L give (h + 31) * 31 + L; with both hashes 0 the result is
        // 961.
        return (((str != null ? str.hashCode() : 0) + 31) * 31) + i;
    }

    @Override
    public final String toString() {
        return "CapabilityInfo{" + this.name + ", " + nodes + "}";
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        int q = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeString(dest, 2, this.name, false);
        SafeParcelWriter.writeTypedList(dest, 3, this.nodes, false);
        SafeParcelWriter.finishObjectHeader(dest, q);
    }
}

/*
 * Carries a node's id, display name and nearby flag across a Parcel in the safe-parcel layout and
 * exposes them through the Node interface. writeToParcel writes a sized object header followed by
 * one tagged field per value. CREATOR walks those tagged fields up to the header's end offset, so
 * the fields can arrive in any order. The reader and writer must keep the same ids for the same
 * fields, or a value lands in the wrong field or keeps its default.
 */
package wearable;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.wearable.Node;

/**
 * A node as CapabilityInfoParcelable lists it: id 2 is its id, id 3 its display name and id 4
 * whether it is nearby.
 */
public final class CapabilityNode extends AbstractSafeParcelable implements Node {
    /**
     * Android rebuilds instances through this static CREATOR. It reads back only the three ids
     * that writeToParcel writes.
     */
    public static final Parcelable.Creator<CapabilityNode> CREATOR = new Parcelable.Creator<CapabilityNode>() {
        @Override
        public CapabilityNode createFromParcel(Parcel parcel) {
            // x is the end offset of this object's data. The loop stops there, so fields that
            // belong to whatever follows in the parcel are never consumed.
            int x = SafeParcelReader.validateObjectHeader(parcel);
            String id = null;
            String displayName = null;
            boolean nearby = false;
            while (parcel.dataPosition() < x) {
                int q = SafeParcelReader.readHeader(parcel);
                // Each header packs a field id and a size. Unknown ids are skipped by their size,
                // so extra fields do no harm. A field that never arrives keeps its default: null,
                // null or false.
                switch (SafeParcelReader.getFieldId(q)) {
                    case 2:
                        id = SafeParcelReader.createString(parcel, q);
                        break;
                    case 3:
                        displayName = SafeParcelReader.createString(parcel, q);
                        break;
                    case 4:
                        nearby = SafeParcelReader.readBoolean(parcel, q);
                        break;
                    default:
                        SafeParcelReader.skipUnknownField(parcel, q);
                        break;
                }
            }
            // Fails the read unless the position lands exactly on x, for example when a field's
            // stated size ran past the object's end.
            SafeParcelReader.ensureAtEnd(parcel, x);
            return new CapabilityNode(id, displayName, nearby);
        }

        @Override
        public CapabilityNode[] newArray(int size) {
            return new CapabilityNode[size];
        }
    };
    private final String id;
    private final String displayName;
    private final boolean nearby;

    public CapabilityNode(String id, String displayName, boolean nearby) {
        this.id = id;
        this.displayName = displayName;
        this.nearby = nearby;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public boolean isNearby() {
        return nearby;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // beginObjectHeader reserves the length slot and returns its position. finishObjectHeader
        // later fills in the size, which validateObjectHeader reads back as the end offset.
        int q = SafeParcelWriter.beginObjectHeader(parcel);
        // With false as the last argument, a null string writes no field at all, and the reader
        // then leaves that value null.
        SafeParcelWriter.writeString(parcel, 2, id, false);
        SafeParcelWriter.writeString(parcel, 3, displayName, false);
        SafeParcelWriter.writeBoolean(parcel, 4, nearby);
        SafeParcelWriter.finishObjectHeader(parcel, q);
    }
}

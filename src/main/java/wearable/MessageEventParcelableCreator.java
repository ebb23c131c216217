/*
 * Rebuilds a MessageEventParcelable from a safe parcel. It reads id 2 as the request id, 3 as the
 * path, 4 as the payload bytes and 5 as the source node id, and skips any other id.
 */
package wearable;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class MessageEventParcelableCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel p) {
        int x = SafeParcelReader.validateObjectHeader(p);
        // Missing fields stay null, or 0 for the request id, and are passed on without checks.
        String path = null;
        String sourceNodeId = null;
        int i = 0;
        byte[] bArr = null;
        while (p.dataPosition() < x) {
            int q = SafeParcelReader.readHeader(p);
            switch (SafeParcelReader.getFieldId(q)) {
                case 2:
                    i = SafeParcelReader.readInt(p, q);
                    // Each continue jumps back to the loop test, so reading ends once the position
                    // reaches the object's end offset x.
                    continue;
                case 3:
                    path = SafeParcelReader.createString(p, q);
                    continue;
                case 4:
                    bArr = SafeParcelReader.createByteArray(p, q);
                    continue;
                case 5:
                    sourceNodeId = SafeParcelReader.createString(p, q);
                    continue;
                default:
                    SafeParcelReader.skipUnknownField(p, q);
                    continue;
            }
        }
        SafeParcelReader.ensureAtEnd(p, x);
        // The constructor order is id, path, data, source node.
        return new MessageEventParcelable(i, path, bArr, sourceNodeId);
    }

    @Override
    public final Object[] newArray(int size) {
        return new MessageEventParcelable[size];
    }
}

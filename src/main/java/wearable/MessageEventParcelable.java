/*
 * Holds one received message: its request id, path, payload bytes and the sending node's id. It is
 * written as safe-parcel fields 2 to 5 in that order and rebuilt by MessageEventParcelableCreator.
 * toString shows the payload size rather than its bytes.
 */
package wearable;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class MessageEventParcelable extends AbstractSafeParcelable implements com.google.android.gms.wearable.MessageEvent {
    public static final Parcelable.Creator<MessageEventParcelable> CREATOR = new MessageEventParcelableCreator();
    private final int id;
    private final String path;
    private final byte[] data;
    private final String sourceNodeId;

    public MessageEventParcelable(int id, String path, byte[] data, String sourceNodeId) {
        this.id = id;
        this.path = path;
        this.data = data;
        this.sourceNodeId = sourceNodeId;
    }

    /**
     * Returns the stored array itself, so changes made by a caller show up in this event.
     */
    public final byte[] getData() {
        return this.data;
    }

    public final String getSourceNodeId() {
        return this.sourceNodeId;
    }

    @Override
    public final String getPath() {
        return this.path;
    }

    @Override
    public final int getRequestId() {
        return this.id;
    }

    @Override
    public final String toString() {
        int i = this.id;
        String str = this.path;
        byte[] bArr = this.data;
        // Starts as the text null and becomes the payload length when data exists; request 7 with
        // path /ping and a 5-byte payload prints as MessageEventParcelable[7,/ping, size=5],
        // omitting the source node id.
        Object str2 = "null";
        if (bArr != null) {
            str2 = Integer.valueOf(bArr.length);
        }
        return "MessageEventParcelable[" + i + "," + str + ", size=" + str2.toString() + "]";
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int q = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 2, id);
        // The false arguments leave a null path, payload or source id out of the parcel instead of
        // writing it, so the reader sees the field as missing and keeps null.
        SafeParcelWriter.writeString(parcel, 3, path, false);
        SafeParcelWriter.writeByteArray(parcel, 4, data, false);
        SafeParcelWriter.writeString(parcel, 5, sourceNodeId, false);
        SafeParcelWriter.finishObjectHeader(parcel, q);
    }
}

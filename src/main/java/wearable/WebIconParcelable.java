/*
 * Describes a web icon by URL, width and height. Value equality covers all three fields and agrees
 * with hashCode. It is written as safe-parcel fields 1 to 3 (url, width, height), and its CREATOR
 * is a PromoGroup instance.
 */
package wearable;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.Locale;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class WebIconParcelable extends AbstractSafeParcelable {
    public static final Parcelable.Creator<WebIconParcelable> CREATOR = new PromoGroup();
    public final int height;
    public final int width;
    public final String url;

    public WebIconParcelable(String url, int width, int height) {
        this.url = url;
        this.width = width;
        this.height = height;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (other == null || getClass() != other.getClass()) return false;
        WebIconParcelable that = (WebIconParcelable) other;
        // Sizes are compared first, so equal URLs with different sizes are unequal; the URL check
        // then treats two null URLs as equal.
        if (!(this.width == that.width && this.height == that.height)) {
            return false;
        }
        String str = this.url;
        String str2 = that.url;
        return str == str2 || (str != null && str.equals(str2));
    }

    @Override
    public final int hashCode() {
        // Hashes the same three fields that equals compares, so equal icons always share a hash; a
        // null URL contributes 0 inside Arrays.hashCode.
        return Arrays.hashCode(new Object[]{this.url, Integer.valueOf(this.width), Integer.valueOf(this.height)});
    }

    @Override
    public final String toString() {
        // Locale.US keeps the digits in ASCII regardless of the device locale; width 48, height 32
        // and URL icon.png print as WebIconParcelable{48x32 - icon.png}.
        Locale locale = Locale.US;
        int i = this.width;
        int i2 = this.height;
        return String.format(locale, "WebIconParcelable{%dx%d - %s}", Integer.valueOf(i), Integer.valueOf(i2), url);
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int q = SafeParcelWriter.beginObjectHeader(parcel);
        // Field ids start at 1 here, unlike the other parcelables in this package, which start at
        // 2, and whatever creator reads this object must use the same ids.
        SafeParcelWriter.writeString(parcel, 1, url, false);
        SafeParcelWriter.writeInt(parcel, 2, width);
        SafeParcelWriter.writeInt(parcel, 3, height);
        SafeParcelWriter.finishObjectHeader(parcel, q);
    }
}

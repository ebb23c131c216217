/*
 * Reads a safe-parcel object into a ThemeConfig, taking field 2 as an int and field 3 as an
 * AppTheme and skipping any other id until the header's end offset.
 */
package wearable;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.wearable.AppTheme;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ThemeCreator
    implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel)
    {
        int i = SafeParcelReader.validateObjectHeader(parcel);
        int j = 0;
        AppTheme appTheme = null;
        do
        {
            if(parcel.dataPosition() >= i)
                break;
            int k = SafeParcelReader.readHeader(parcel);
            switch(SafeParcelReader.getFieldId(k))
            {
            default:
                SafeParcelReader.skipUnknownField(parcel, k);
                break;

            case 2: // '\002'
                j = SafeParcelReader.readInt(parcel, k);
                break;

            case 3: // '\003'
                // createParcelable applies AppTheme.CREATOR to this field's bytes; the cast only
                // narrows the type of its result.
                appTheme = (AppTheme)SafeParcelReader.createParcelable(parcel, k, AppTheme.CREATOR);
                break;
            }
        } while(true);
        SafeParcelReader.ensureAtEnd(parcel, i);
        // For example, an object with only field 2, set to 3, yields ThemeConfig(3, null).
        return new ThemeConfig(j, appTheme);
    }

    @Override
    public final Object[] newArray(int i)
    {
        return new ThemeConfig[i];
    }
}

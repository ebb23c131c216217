/*
 * Holds the int from field 2 and the AppTheme from field 3, both fixed when the object is
 * constructed.
 */
package wearable;

import com.google.android.gms.wearable.AppTheme;

/**
 * What ThemeCreator rebuilds from a safe-parcel: field 2's int and field 3's AppTheme.
 */
public final class ThemeConfig {
    public final int code;
    public final AppTheme appTheme;

    public ThemeConfig(int code, AppTheme appTheme) {
        this.code = code;
        this.appTheme = appTheme;
    }
}

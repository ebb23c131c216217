/*
 * Implements ResourceProvider by reading colors, strings and the night-mode flag from the Context
 * given to the constructor, fresh on every call.
 */
package app.preferences;

import android.content.Context;
import android.content.res.Configuration;

import androidx.core.content.ContextCompat;

import kotlin.jvm.internal.Intrinsics;

public final class AndroidResourceProvider implements ResourceProvider {
    private final Context context;

    public AndroidResourceProvider(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
    }

    @Override 
    public int getColor(int colorRes) {
        // On API 23 and later, ContextCompat resolves the color with the context's theme.
        return ContextCompat.getColor(this.context, colorRes);
    }

    @Override 
    public boolean isDarkMode() {
        // Only UI_MODE_NIGHT_YES counts as dark. UI_MODE_NIGHT_UNDEFINED and UI_MODE_NIGHT_NO
        // count as light.
        int nightMode = this.context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return nightMode != Configuration.UI_MODE_NIGHT_UNDEFINED && nightMode != Configuration.UI_MODE_NIGHT_NO && nightMode == Configuration.UI_MODE_NIGHT_YES;
    }

    @Override 
    public String getString(int resId) {
        // Throws Resources.NotFoundException when resId names no string resource.
        String text = this.context.getResources().getString(resId);
        Intrinsics.checkNotNullExpressionValue(text, "getString(...)");
        return text;
    }
}

package app.preferences;

import android.content.Context;

import androidx.core.content.ContextCompat;

import kotlin.jvm.internal.Intrinsics;

public final class AndroidResourceProvider implements ResourceProvider {
    private final Context context;

    public AndroidResourceProvider(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
    }

    @Override 
    public int getColor(int aid) {
        return ContextCompat.getColor(this.context, aid);
    }

    @Override 
    public boolean isDarkMode() {
        // 48 is Configuration.UI_MODE_NIGHT_MASK. Only UI_MODE_NIGHT_YES (32) counts as dark.
        // Undefined (0) and UI_MODE_NIGHT_NO (16) count as light.
        int n = this.context.getResources().getConfiguration().uiMode & 48;
        return n != 0 && n != 16 && n == 32;
    }

    @Override 
    public String getString(int resource_id) {
        String text = this.context.getResources().getString(resource_id);
        Intrinsics.checkNotNullExpressionValue(text, "getString(...)");
        return text;
    }
}

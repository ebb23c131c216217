/*
 * Builds a Context for a view that applies the materialThemeOverlay style found in its attributes
 * or default style, then lays any theme the view sets through android:theme or the app theme
 * attribute over that overlay. wrapWithStyle is the entry point and calls the two resolvers in
 * order: the style first, the explicit theme second.
 */
package app.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

public abstract class ThemeContextHelper {

    private static final int[] themeAttrs = { android.R.attr.theme, com.google.android.material.R.attr.theme };
    private static final int[] styleAttrs = { com.google.android.material.R.attr.materialThemeOverlay };

    /**
     * Index 0 is android:theme and index 1 is the app theme attribute, matching the order in
     * themeAttrs; android:theme wins when both are set, and 0 means neither is set.
     */
    private static int resolveThemeOverlayId(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, themeAttrs);
        int themeId = array.getResourceId(0, 0);
        int themeOverlayId = array.getResourceId(1, 0);
        array.recycle();
        return themeId == 0 ? themeOverlayId : themeId;
    }

    private static int resolveStyleResource(Context context, AttributeSet attrs, int styleAttr, int defStyleRes) {
        TypedArray array = context.obtainStyledAttributes(attrs, styleAttrs, styleAttr, defStyleRes);
        int styleId = array.getResourceId(0, 0);
        array.recycle();
        return styleId;
    }

    public static Context wrapWithStyle(Context context, AttributeSet attrs, int styleAttr, int defStyleRes) {
        int styleId = resolveStyleResource(context, attrs, styleAttr, defStyleRes);

        // Only wrap when a style is set and the context does not already carry it.
        boolean alreadyHasStyle = (context instanceof ContextThemeWrapper)
                && ((ContextThemeWrapper) context).getThemeResId() == styleId;
        if (styleId == 0 || alreadyHasStyle) {
            return context;
        }

        Context wrapped = new ContextThemeWrapper(context, styleId);
        int themeOverlayId = resolveThemeOverlayId(context, attrs);
        if (themeOverlayId != 0) {
            // Forcing the explicit theme over the overlay keeps the view's own theme attribute
            // above the overlay's values.
            wrapped.getTheme().applyStyle(themeOverlayId, true);
        }
        return wrapped;
    }
}

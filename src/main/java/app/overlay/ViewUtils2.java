package app.overlay;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;

import java.lang.ref.WeakReference;

public abstract class ViewUtils2 {
    /**
     * Each RGB channel becomes 255 minus itself and alpha is unchanged, so red (255,0,0) becomes
     * (0,255,255).
     */
    public static final float[] INVERT_MATRIX = new float[]{
            -1.0f, 0.0f, 0.0f, 0.0f, 255f,
            0.0f, -1.0f, 0.0f, 0.0f, 255f,
            0.0f, 0.0f, -1.0f, 0.0f, 255f,
            0.0f, 0.0f, 0.0f, 1.0f, 0.0f
    };

    /**
     * Returns 0 when there are no children or every elevation is 0 or negative, since only values
     * above the starting 0 replace it.
     */
    public static float getMaxChildElevation(ViewGroup viewGroup) {
        float maxElevation = 0;
        for (int childViewIndex = 0; childViewIndex < viewGroup.getChildCount(); childViewIndex++) {
            View childView = viewGroup.getChildAt(childViewIndex);
            if (ViewCompat.w(childView) > maxElevation) {
                maxElevation = ViewCompat.w(childView);
            }
        }
        return maxElevation;
    }

    /**
     * Util method, use to apply and style to the given context
     *
     * @param context The context to wrap with the given style
     * @return Themed context
     */
    public static Context wrapThemedContext(Context context) {
        Resources.Theme theme = context.getResources().newTheme();
        // force is true, so DEFAULT_THEME values override attributes already present in the new
        // theme.
        theme.applyStyle(theme.Styles.DEFAULT_THEME, true);
        return new androidx.appcompat.view.ContextThemeWrapper(context, theme);
    }

    /**
     * Should be called on the view that wants to calculate visibility
     *
     * @return the visibility rectangle object
     */
    public static Rect getVisibleRect(View view) {
        Rect rect = new Rect();
        try {
            // If the call throws, the exception is logged and the rect is returned as it stands,
            // empty if nothing was written.
            view.getGlobalVisibleRect(rect);
        } catch (Exception e) {
            Logger.i(e.getMessage());
        }
        return rect;
    }

    public static void applyInvertFilter(Drawable d) {
        d.setColorFilter(new ColorMatrixColorFilter(INVERT_MATRIX));
    }

    public static Rect getWindowVisibleFrame(View view) {
        Rect result = new Rect();
        try {
            view.getWindowVisibleDisplayFrame(result);
            Point screenSize = ViewUtils3.getScreenSize();
            // Clamps the frame to the screen: a negative left becomes 0, a negative top becomes
            // the status bar height rather than 0, and right and bottom are capped at the screen
            // size. After an exception, the rect is returned with whatever adjustments were
            // already made.
            if (result.left < 0) {
                result.left = 0;
            }

            if (result.top < 0) {
                result.top = ViewUtils3.getStatusBarHeight(view.getContext());
            }

            if (result.right > screenSize.x) {
                result.right = screenSize.x;
            }

            if (result.bottom > screenSize.y) {
                result.bottom = screenSize.y;
            }
        } catch (Exception e) {
            Logger.i(e.getMessage());
        }
        return result;
    }

    /**
     * Gets whether a view is attached to a view tree
     *
     * @param view - the view
     * @return true if it's attached
     */
    public static boolean isViewAttached(View view) {
        // A null view yields false instead of throwing.
        if (view == null) {
            return false;
        }
        return view.isAttachedToWindow();
    }

    /**
     * Gets the location of the view inside it's window
     *
     * @param view the view
     * @return the x, y location
     */
    public static int[] getLocationInWindow(View view) {
        // result[0] is x and result[1] is y, relative to the window.
        int result[] = new int[2];
        view.getLocationInWindow(result);
        return result;
    }

    public static int[] getWindowLocationOf(WeakReference<View> weakReference) {
        // A null reference or a collected view yields {0, 0}, which callers cannot tell apart from
        // a view at the window origin.
        int result[] = new int[]{0, 0};
        if (weakReference != null && weakReference.get() != null) {
            result = ViewUtils2.getLocationInWindow(weakReference.get());
        }
        return result;
    }

    /**
     * Gets the location of the view in the screen coordinates
     *
     * @param view the view to get the location from
     * @return the x, y location
     */
    public static int[] getLocationOnScreen(View view) {
        int result[] = new int[2];
        view.getLocationOnScreen(result);
        return result;
    }
}

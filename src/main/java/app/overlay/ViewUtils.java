/*
 * Static helpers for an on-screen overlay layer. They find the app's foreground activity and its
 * window root views, partly by reflecting on framework fields the public API does not expose. They
 * also convert between dp, pixels and screen percentages, capture and annotate screenshots, read
 * or replace view listeners and window callbacks, build small input and border views, and pull
 * readable text or labels out of view trees. Root-view lookups go through getRootViews, which
 * filters the window manager's view list; getTopRootView, getFrontRootView, getFrontPopupView and
 * isPopupOrSmallRoot build on it. Sizing helpers rely on getDisplaySize and the current activity
 * reported by AppInspector. Many methods catch exceptions, log them and return null, zero, an
 * empty value or false instead of throwing.
 */
package app.overlay;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Insets;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.PixelCopy;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Declared abstract and holding only static members plus one nested holder class, so it acts as a
 * static helper namespace that cannot itself be instantiated.
 */
@SuppressWarnings({"unused"})
public abstract class ViewUtils {

    // Makes a mutable copy in the source's own pixel config, or in ARGB_8888 when getConfig
    // reports none. If copying throws, the original bitmap is returned unchanged, so the result is
    // not guaranteed to be mutable or distinct from the input.
    public static Bitmap makeMutableCopy(Bitmap source) {
        try {
            Bitmap.Config config = source.getConfig();
            if (config == null) {
                config = Bitmap.Config.ARGB_8888;
            }
            return source.copy(config, true);
        } catch (Exception ex) {
            Logger.i(ex.getMessage());
        }
        return source;
    }

    // Walks the framework's activity records by reflection and returns the first one whose paused
    // flag is false and whose activity field is set. When several records are unpaused, the map's
    // iteration order decides which one wins. Any reflection failure is logged and gives null.
    public static Activity getCurrentActivity() {
        Activity currentActivity = null;
        Object activityThread;
        try {
            // Get an instance of the ActivityThread by calling the static
            // "currentActivityThread()" method with reflection.
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            Method getActivityThread = activityThreadClass.getMethod("currentActivityThread");

            // The method is static, so it is invoked with a null receiver.
            activityThread = getActivityThread.invoke(null);

            // Read the hidden "mActivities" map of activity records.
            Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);

            Map<?, ?> activities = (Map<?, ?>) activitiesField.get(activityThread);
            for (Object activityRecord : activities.values()) {
                Class<?> activityRecordClass = activityRecord.getClass();
                // Fields are looked up on each record's runtime class, so a record class without
                // "paused" or "activity" aborts the whole scan through the catch below.
                Field pausedField = activityRecordClass.getDeclaredField("paused");
                pausedField.setAccessible(true);
                if (!pausedField.getBoolean(activityRecord)) {
                    Field activityField = activityRecordClass.getDeclaredField("activity");
                    activityField.setAccessible(true);
                    currentActivity = (Activity) activityField.get(activityRecord);

                    if (currentActivity != null) {
                        Logger.e("===getActivity  , activity found :" + currentActivity);
                        break;
                    }
                }
            }

        } catch (Exception ex) {
            Logger.e("===ERR Failed getActivity  , msg : " + ex.getLocalizedMessage());
        }
        return currentActivity;
    }

    // Produces 128 lowercase hex characters, or null if hashing fails, including on null input.
    // The string is encoded with the platform default charset, so non-ASCII input hashes
    // differently on platforms whose default charset differs.
    public static String sha512Hex(String string) {
        String sha512Hex = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-512");
            byte[] hash = digest.digest(string.getBytes(Charset.defaultCharset()));

            // Convert the byte array to a hex string
            StringBuilder stringBuilder = new StringBuilder();
            for (byte byteValue : hash) {
                // Adding 0x100 forces a three-digit hex string whose first digit is dropped, so
                // every byte yields exactly two digits. For example, byte 0x0A gives 10+256=266,
                // which is "10a" and becomes "0a"; byte -1 gives 255+256=511, which is "1ff" and
                // becomes "ff".
                stringBuilder.append(Integer.toString((byteValue & 0xff) + 0x100, 16).substring(1));
            }
            sha512Hex = stringBuilder.toString();

        } catch (Exception ex) {
            Logger.i("failed to generate sha512 " + ex.getMessage());
        }
        return sha512Hex;
    }

    public static String encodeUrlWithoutQuery(String url) {
        if (url == null) {
            return null;
        }
        String finalUrl;
        try {
            // Find the index of the "?" character in the URL string
            int index = url.indexOf("?");

            // If the "?" character is found, remove everything after it
            finalUrl = (index != -1) ? url.substring(0, index) : url;
            finalUrl = URLEncoder.encode(finalUrl, "utf-8");
        } catch (Exception ex) {
            Logger.i("getScreenNameFromURL: error parsing webview url" + ex.getMessage());
            return url;
        }
        return finalUrl;
    }

    // Checks whether the string looks like a Java numeric literal. Accepted forms are an optional
    // leading '-', a hex number with a lowercase "0x" prefix, decimals with at most one point
    // before any exponent, an exponent with an optional sign, and a trailing d/D/f/F suffix, or
    // l/L when there is no exponent. For example, "-0x1F", "1.5e-3", "2f" and "10L" pass, while
    // "1.", "1e+" and "" fail.
    public static boolean isNumeric(String value) {
        if ("".equals(value)) {
            return false;
        }
        char[] str = value.toCharArray();
        int pos = 0;

        int length = str.length;
        if (str[0] == '-') {
            pos++;
        }

        // Hex branch. Every character after "0x" must be a hex digit of either case; "0x" or "-0x"
        // on its own is rejected.
        if (length > pos + 1 && str[pos] == '0' && str[pos + 1] == 'x') {
            pos += 2;
            if (pos == length) return false; // str == "-0x"

            for (; pos < str.length; pos++) {
                char c = str[pos];
                if (c >= '0' && c <= '9' || c >= 'a' && c <= 'f' || c >= 'A' && c <= 'F')
                    continue;

                return false;
            }
            return true;
        }
        // The main loop stops one character early so that the final character can be checked
        // separately below, where a type suffix is allowed.
        length--;
        boolean isDecimalPointSeen = false;
        boolean isExponentSeen = false;
        boolean isDigitSeen = false;
        boolean exponentAdded = false;
        // Tracks state for the exponent: after 'e', isDigitSeen is forced true so the 'e' cannot
        // be repeated, and exponentAdded allows exactly one sign right after it. For "1e+5", '1'
        // sets isDigitSeen, 'e' sets exponentAdded, and '+' clears both flags so the final '5'
        // must be a digit.
        for (; pos < length || pos < str.length && exponentAdded && !isDigitSeen; pos++) {
            char c = str[pos];
            if (c >= '0' && c <= '9') {
                isDigitSeen = true;
                exponentAdded = false;
                continue;
            }
            if (c == '.') {
                if (isDecimalPointSeen) return false;

                if (isExponentSeen) return false;

                isDecimalPointSeen = true;
                continue;
            }
            if (c == 'e' || c == 'E') {
                if (isExponentSeen) return false;

                if (!isDigitSeen) return false;

                isExponentSeen = true;
                isDigitSeen = true;
                exponentAdded = true;
                continue;
            }
            if ((c == '+') || (c == '-')) {
                if (!exponentAdded) return false;

                exponentAdded = false;
                isDigitSeen = false;
                continue;
            }
            return false;
        }

        // Rules for the final character: a digit always passes, 'e' never does, and a suffix is
        // accepted only when the exponent is not waiting for a sign or digit. For "1e+", the
        // trailing '+' reaches here with exponentAdded true and is rejected.
        if (pos < str.length) {
            char c = str[pos];
            if (c >= '0' && c <= '9') {
                return true;
            }
            if (c == 'e' || c == 'E') {
                return false;
            }
            if (!exponentAdded) {
                if ((c == 'd') || (c == 'D') || (c == 'f') || (c == 'F')) {
                    return isDigitSeen;
                }
                if ((c == 'l') || (c == 'L')) {
                    return isDigitSeen && !isExponentSeen;
                }
            }
            return false;
        }
        // Reached only when the loop consumed every character, as with a lone "-", which fails
        // because no digit was seen.
        return !exponentAdded && isDigitSeen;
    }

    // Treats the value as a percentage of the display width for "x" or height for "y"; any other
    // axis name returns the value truncated to an int. For example, 50 on a 1080-pixel-wide
    // display gives 540. Without a current activity the display size is 0, so the result is 0.
    public static int percentToPixels(float valuePercent, String xOrY) {
        if (xOrY.equals("x")) {
            return (int) (valuePercent * ViewUtils.getDisplaySize().x / 100.0f);
        }
        if (xOrY.equals("y")) {
            return (int) (valuePercent * ViewUtils.getDisplaySize().y / 100.0f);
        }
        return (int) valuePercent;
    }

    // Resolves a recorded element path to a live view. A path whose first node matches the root id
    // yields the root, and an id-based first node delegates the lookup to that node. Otherwise the
    // walk starts at the root and steps down by child index from path entry
    // getIndexOfListInPath()-1 to entry 1; entry 0 is never used as a step. For example, an index
    // of 3 uses nodes 2 then 1. Each step casts to ViewGroup unchecked, so the path must match the
    // current hierarchy.
    public static View findViewAtPath(View rootView, ContentData elementDescription) {
        if (elementDescription != null && elementDescription.getPath() != null) {
            ViewPathNode firstNode = (ViewPathNode) elementDescription.getPath().get(0);

            if (firstNode.matchesId(rootView.getId())) {
                Logger.e("Item has no sons.");
                return rootView;
            } else if (firstNode.isIdBased()) {
                return firstNode.findMappedView(rootView);
            } else {
                View currentLeaf = rootView;
                int listSize = elementDescription.getIndexOfListInPath();

                for (int counter = listSize - 1; counter > 0; --counter) {
                    ViewPathNode currentNode = (ViewPathNode) elementDescription.getPath().get(counter);
                    currentLeaf = ((ViewGroup) currentLeaf).getChildAt(currentNode.getIndexOfChild());
                }

                return currentLeaf;
            }
        } else {
            return null;
        }
    }

    // When the content view is a group, its last direct BubbleContainer child (or the content view
    // itself if there is none) is numbered for accessibility from startId. The method returns the
    // last view numbered there, which is null when nothing focusable was found. A non-numeric
    // startId is caught, and the chosen container is returned instead.
    public static View findAccessibilityFocusView(View contentView, String startId) {
        View focusView = contentView;
        try {
            if (contentView instanceof ViewGroup) {
                // Iterate through the child views of the content view
                for (int i = 0; i < ((ViewGroup) contentView).getChildCount(); i++) {
                    View childView = ((ViewGroup) contentView).getChildAt(i);
                    if (childView instanceof BubbleContainer) {
                        focusView = childView;
                    }
                }
                // Set the accessibility order for the focus view
                return assignAccessibilityOrder((ViewGroup) focusView, Integer.parseInt(startId));
            }
        } catch (Exception ex) {
            Logger.i("failed to get Accessibility View To Focus " + ex.getMessage());
        }
        return focusView;
    }

    // Gives each focusable view, in child order, consecutive ids starting at startId. Each newly
    // numbered view is marked to be traversed before the previously numbered one. For example,
    // three focusable children with startId 100 become 100, 101 and 102, with 101 before 100 and
    // 102 before 101. Non-focusable groups are numbered recursively, continuing the same sequence.
    // Existing view ids are overwritten, so lookups by the old ids stop finding these views.
    public static View assignAccessibilityOrder(ViewGroup parentView, int startId) {
        View lastChild = null;
        try {
            int childCount = parentView.getChildCount();

            for (int i = 0; i < childCount; i++) {
                View childView = parentView.getChildAt(i);
                // ignore close icons
                if (childView instanceof CtaImageView && ((CtaImageView) childView).getCtaId() == -1) {
                    continue;
                }

                if (childView.isFocusable()) {
                    // if first child
                    if (lastChild == null) {
                        childView.setId(startId);
                    }
                    // otherwise continue numbering after the previous focusable view
                    else {
                        childView.setId(lastChild.getId() + 1);
                        childView.setAccessibilityTraversalBefore(lastChild.getId());
                    }
                    lastChild = childView;
                } else if (childView instanceof ViewGroup) {
                    // Recursively assign accessibility order for child ViewGroups
                    lastChild = assignAccessibilityOrderRecursive((ViewGroup) childView, lastChild != null ? lastChild.getId() : startId, lastChild);
                }
            }
        } catch (Exception ex) {
            Logger.i("failed to setAccessibilityOrder " + ex.getMessage());
        }
        return lastChild;
    }

    // Same numbering as assignAccessibilityOrder, but it walks the children from last to first and
    // does not skip close icons. Because lastChild is threaded through, numbering continues from
    // the caller's last view rather than restarting at startId.
    public static View assignAccessibilityOrderRecursive(ViewGroup parentView, int startId, View lastChild) {
        try {
            for (int i = parentView.getChildCount() - 1; i >= 0; i--) {
                View childView = parentView.getChildAt(i);
                if (childView.isFocusable()) {
                    if (lastChild == null) {
                        childView.setId(startId);
                    }
                    // otherwise continue numbering after the previous focusable view
                    else {
                        childView.setId(lastChild.getId() + 1);
                        childView.setAccessibilityTraversalBefore(lastChild.getId());
                    }
                    lastChild = childView;
                } else if (childView instanceof ViewGroup) {
                    lastChild = assignAccessibilityOrderRecursive((ViewGroup) childView, lastChild != null ? lastChild.getId() : startId, lastChild);
                }
            }
        } catch (Exception ex) {
            Logger.i("failed to set Accessibility Order " + ex.getMessage());
        }
        return lastChild;
    }

    public static ImageButton createImageButton(final int padding, String imageUrl, Context context) {
        ImageButton imageButton = new ImageButton(context);
        BitmapTarget target = new BitmapTarget(imageButton) {
            @Override
            public void onBitmapReady(Bitmap bitmap) {
                ImageView taget = (ImageView) getTarget();
                if (taget != null) {
                    taget.setImageBitmap(bitmap);
                }
            }
        };
        // The image arrives asynchronously through the cache. The callback re-reads its target and
        // drops the bitmap when getTarget returns null. The button is returned at once, with
        // padding but no image yet.
        ImageCache.getInstance().loadImage(imageUrl, target);
        // padding
        imageButton.setPadding(padding, padding, padding, padding);
        return imageButton;
    }

    public static InputLayout createInputField(Context context, String hint, String initalText) {
        // Create a LinearLayout to hold the EditText
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        int border_color = Color.parseColor(Theme.COLOR_BORDER);
        // Create an EditText
        EditText editText = new EditText(context);
        editText.setMaxLines(1);
        editText.setSingleLine();
        LinearLayout.MarginLayoutParams margins = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margins of 16, 8, 16 and 0 in Theme units, left-top-right-bottom, inset the field from
        // the container edges.
        margins.setMargins(Theme.PADDING_16, Theme.PADDING_8, Theme.PADDING_16, 0);
        editText.setLayoutParams(margins);

        // Set hint text
        editText.setHint(hint);
        // set preset value
        if (!TextUtils.isEmpty(initalText)) {
            editText.setText(initalText);
            // Places the cursor after the preset text so typing appends to it.
            editText.setSelection(initalText.length());
        }
        // Set the text and hint colors
        editText.setTextColor(Color.parseColor(Theme.COLOR_TEXT_DARK));
        editText.setHintTextColor(border_color);
        editText.setPadding(Theme.PADDING_4, Theme.PADDING_4, Theme.PADDING_4, Theme.PADDING_4);


        editText.setBackgroundColor(Color.WHITE);
        // Focus is requested before the field is attached to any window.
        editText.requestFocus();
        // Create a shape drawable for the GradientDrawable
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setStroke(1, border_color); // 1px border in the border color
        shape.setCornerRadius(2); //  rounded corners on the background
        ViewUtils.setBackgroundDrawable(editText, shape); // Set as background

        // Add EditText to the LinearLayout
        linearLayout.addView(editText);
        return new InputLayout(linearLayout, editText);
    }

    // Pairs the container, which callers add to their layout, with the EditText inside it, which
    // they read; both are also reachable through public fields.
    public static class InputLayout {
        public LinearLayout layout;
        public EditText editText;

        public InputLayout(LinearLayout layout, EditText editText) {
            this.layout = layout;
            this.editText = editText;
        }

        public EditText getEditText() {
            return editText;
        }

        public LinearLayout getLayout() {
            return layout;
        }
    }

    // Base64-decodes the token with DEFAULT flags, reads it as UTF-8 and parses a JSON object. A
    // null token, bad Base64, or text that is not a JSON object all yield null, with nothing
    // logged.
    public static JSONObject decodeBase64Json(String validationToken) {
        JSONObject jsonObject = null;
        try {
            byte[] bytes = Base64.decode(validationToken.getBytes(Charset.defaultCharset()), Base64.DEFAULT);
            String decodedValue = new String(bytes, "UTF-8");
            jsonObject = new JSONObject(decodedValue);
        } catch (Exception ex) {
        }
        return jsonObject;
    }

    // Converts a CSS-like length into pixels. A "px" value is treated as dp and scaled by density
    // for the position, size and fontSize names; for example, "12px" for "top" at density 2 gives
    // 24. A "%" value is scaled against parentDimension for x/width and y/height; for example,
    // "50%" of 400 gives 200. Other names keep the raw percentage number. Null gives 0, a value
    // with neither suffix gives -1, and a non-numeric body throws.
    public static int parseDimension(String name, String cssString, int parentDimension) {
        if (cssString == null) {
            return 0;
        }
        double value = -1;
        // replace removes every "px" occurrence, not just the suffix, before parsing.
        if (cssString.endsWith("px")) {
            cssString = cssString.replace("px", "");
            value = Double.parseDouble(cssString);
            if (name.equals("x") || name.equals("y") || name.equals("width") || name.equals("height") || name.equals("top") || name
                    .equals("bottom") || name.equals("left") || name.equals("right") || name.equals("fontSize")) {
                value = ViewUtils.dpToPx(value);
            }
        }
        // Checked after the px branch on the possibly rewritten string, so a value ending in "px"
        // never reaches this branch.
        if (cssString.endsWith("%")) {
            cssString = cssString.replace("%", "");
            value = Double.parseDouble(cssString);
            if (name.equals("x") || name.equals("width")) {
                value = (value * (double) parentDimension) / 100.0;
            }
            if (name.equals("y") || name.equals("height")) {
                value = (value * (double) parentDimension) / 100.0;
            }
        }
        // The fractional part is truncated, so 33.3% of 100 gives 33.
        return (int) value;
    }

    public static void loadImageIntoView(final int padding, String imageUrl, ImageView imageView) {
        BitmapTarget target = new BitmapTarget(imageView) {
            @Override
            public void onBitmapReady(Bitmap bitmap) {
                ImageView taget = (ImageView) getTarget();
                if (taget != null) {
                    taget.setImageBitmap(bitmap);
                }
            }
        };
        // Loads asynchronously in the same way as createImageButton; padding is applied
        // immediately, before the bitmap arrives.
        ImageCache.getInstance().loadImage(imageUrl, target);
        // padding
        imageView.setPadding(padding, padding, padding, padding);
    }

    // Thin alias for drawDimmedView; screenCanvas is drawn on in place.
    public static void drawViewOverlay(Canvas screenCanvas, Bitmap tempBitmap, View croppedSubview) {
        drawDimmedView(/* input /output */screenCanvas, tempBitmap, croppedSubview);
    }

    // Thin alias for drawRedRect.
    public static void drawHighlight(Canvas highlightCanvas, RectF mHighlightRect) {
        drawRedRect(highlightCanvas, mHighlightRect);
    }

    // Receives JPEG bytes from captureScreenshot, or null on any failure path in that method.
    public interface ScreenshotCallback {
        void onCaptured(byte[] screenshot);
    }

    // Asynchronous capture. It pauses the flow manager, waits 200 ms, then tries the ElementFinder
    // capture, then PixelCopy on API 26 and above, and finally draws the decor view directly on
    // older versions. Each path resumes the flow before invoking the callback. With no current
    // activity, the callback gets null synchronously and nothing is paused.
    public static void captureScreenshot(final RectF highlightRect, final ScreenshotCallback callback) {
        try {
            final Activity activity = AppInspector.getInstance().getCurrentActivity();
            if (activity == null) {
                callback.onCaptured(null);
                return;
            }
            // Paused here and resumed inside each branch of the delayed task, so every exit path
            // of the runnable must keep a resume call.
            FlowManager.getInstance().pause();
            // new Handler() binds to the calling thread's Looper, so this method must be called
            // from a thread that has one, such as the main thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        View rootView = activity.getWindow().peekDecorView();
                        // If the ElementFinder capture returns null, execution falls through to
                        // the PixelCopy or direct-draw path below.
                        if (ElementFinder.getInstance().isSupported()) {
                            Bitmap viewCapture = ElementFinder.getInstance().captureView(rootView);
                            FlowManager.getInstance().resume();
                            if (viewCapture != null) {
                                Bitmap currentBitmap = ViewUtils.copyBitmap(viewCapture);
                                Canvas screenCanvas = new Canvas(currentBitmap);
                                ViewUtils.drawHighlight(screenCanvas, highlightRect);
                                byte[] imageByteArray = ViewUtils.toJpegBytes(currentBitmap);
                                callback.onCaptured(imageByteArray);
                                return;
                            }
                        }
                        // use PixelCopy if api>=26 (Android O) otherwise draw the view directly
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            // SDK >= Android O
                            Bitmap bitmap = Bitmap.createBitmap(rootView.getWidth(), rootView.getHeight(), Bitmap.Config.ARGB_8888);
                            // The copy rectangle is the decor view's bounds in window coordinates,
                            // matching what PixelCopy reads from the window surface.
                            final int[] location = new int[2];
                            rootView.getLocationInWindow(location);
                            android.graphics.Rect rect = new Rect(location[0], location[1], location[0] + rootView.getWidth(), location[1] + rootView.getHeight());
                            PixelCopy.request(activity.getWindow(), rect, bitmap, new PixelCopy.OnPixelCopyFinishedListener() {
                                @Override
                                public void onPixelCopyFinished(int pixelCopyRequestStatus) {
                                    try {
                                        FlowManager.getInstance().resume();
                                        if (pixelCopyRequestStatus == PixelCopy.SUCCESS) {
                                            Bitmap currentBitmap = ViewUtils.copyBitmap(bitmap);
                                            Canvas screenCanvas = new Canvas(currentBitmap);
                                            // croppedSubview is the first child of the top
                                            // non-popup root. When it differs from the captured
                                            // decor view, the screen is dimmed and that child is
                                            // redrawn on top at its on-screen position.
                                            View croppedSubview = ((ViewGroup) ViewUtils.getRootView2(activity)).getChildAt(0);
                                            if (rootView != croppedSubview) {
                                                Bitmap tempBitmap = Bitmap.createBitmap(croppedSubview.getWidth(), croppedSubview.getHeight(), Bitmap.Config.ARGB_8888);
                                                drawViewOverlay(/* input /output */screenCanvas, tempBitmap, croppedSubview);
                                            }
                                            drawHighlight(screenCanvas, highlightRect);
                                            byte[] imageByteArray = ViewUtils.toJpegBytes(currentBitmap);
                                            callback.onCaptured(imageByteArray);
                                        } else {
                                            callback.onCaptured(null);
                                        }
                                    } catch (Exception ex) {
                                        callback.onCaptured(null);
                                    }
                                }
                            }, new Handler(Looper.getMainLooper()));
                        } else {
                            // SDK <= Android N
                            Bitmap bitmap = Bitmap.createBitmap(rootView.getWidth(), rootView.getHeight(), Bitmap.Config.RGB_565);
                            // Below API 26 the hierarchy is drawn straight into an RGB_565 bitmap,
                            // and no highlight rectangle is drawn on this path.
                            Canvas canvas = new Canvas(bitmap);
                            rootView.draw(canvas);
                            // Detach the bitmap from the canvas
                            canvas.setBitmap(null);
                            FlowManager.getInstance().resume();
                            byte[] imagebyteArray = ViewUtils.toJpegBytes(bitmap);
                            callback.onCaptured(imagebyteArray);
                        }
                    } catch (Exception ex) {
                        Logger.i(ex.getMessage());
                        FlowManager.getInstance().resume();
                        callback.onCaptured(null);
                    }
                }
            }, 200);
        } catch (Exception ex) {
            Logger.i(ex.getMessage());
            callback.onCaptured(null);
        }
    }

    // With a framework ActionBar present, the result is true only when that bar has no custom
    // view. For AppCompat activities, it is true when a support action bar exists. Any other
    // activity class is probed by reflection for a getSupportActionBar method returning non-null.
    // Null activities and all failures give false.
    public static boolean isActionBarActivity(Activity activity) {
        if (activity == null) {
            return false;
        }

        try {
            if (activity.getActionBar() != null) {
                return activity.getActionBar().getCustomView() == null;
            }
            if (activity instanceof AppCompatActivity) {
                return ((AppCompatActivity) activity).getSupportActionBar() != null;
            }
        } catch (Exception ex) {
            Logger.i("==ERR isActionBarActivity " + ex.getLocalizedMessage());
            return false;
        }
        /* for unknown implementation */
        try {
            // Check if the activity class has a method named "getSupportActionBar"
            Method method = activity.getClass().getMethod("getSupportActionBar");
            // Invoke the method on the activity and check if it's not null
            return (method != null && method.invoke(activity) != null);
        } catch (Throwable ex) {
        }
        return false;
    }

    // Thin alias for makeMutableCopy, with the same fallback to the original bitmap.
    public static Bitmap copyBitmap(Bitmap viewCapture) {
        return ViewUtils.makeMutableCopy(viewCapture);
    }

    // inSampleSize 2 halves each dimension, so a 1080x1920 image decodes to 540x960, a quarter of
    // the pixels. Null input gives null, and undecodable bytes also come back as null from
    // BitmapFactory.
    public static Bitmap decodeSampledBitmap(byte[] data) {
        if (data != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 2;
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        }
        return null;
    }


    public static boolean hasPermission(Context context, String permission) {
        boolean hasPermission = false;
        try {
            // Asks PackageManager about this app's own package; any exception counts as not
            // granted.
            int res = context.getPackageManager().checkPermission(permission
                    , context.getPackageName());

            hasPermission = (res == PackageManager.PERMISSION_GRANTED);
        } catch (Exception ex) {
            Logger.i("Failed to check permissions [" + permission + "] , " + ex.getMessage());
        }
        return hasPermission;
    }


    // Synchronous counterpart of captureScreenshot. It returns null when there is no config,
    // screenshot mode is "off", or there is no activity or decor view. It prefers the
    // ElementFinder capture. Otherwise it draws the decor's first child over white and, when the
    // top root's content differs from it, dims the screen and overlays that content. In both cases
    // a 10px red stroke marks highlightRect before the image is compressed to JPEG.
    public static byte[] captureHighlightedScreenshot(RectF highlightRect) {
        byte[] imagebyteArray = null;
        try {
            // check if we even need an image
            AppConfig configValue = AppInspector.getInstance().getConfigValue();
            if (configValue == null || configValue.getScreenshotMode().equals("off")) {
                return null;
            }
            final Activity activity = AppInspector.getInstance().getCurrentActivity();

            if (activity != null) {
                // Get the root view (decor view) of the activity
                View rootView = activity.getWindow().peekDecorView();
                if (rootView == null) {
                    return null;
                }

                // Capture the entire screen

                Bitmap currentBitmap = null;
                Canvas screenCanvas = null;
                // render from view
                Bitmap viewCapture = ElementFinder.getInstance().captureView(rootView);
                if (viewCapture != null) {
                    currentBitmap = ViewUtils.makeMutableCopy(viewCapture);
                    screenCanvas = new Canvas(currentBitmap);
                } else {

                    // The bitmap is sized to the first child of the decor's root, so regions
                    // outside that child are not captured.
                    View rootContainerView = ((ViewGroup) rootView.getRootView()).getChildAt(0);
                    View croppedSubview = ((ViewGroup) ViewUtils.getRootView2(activity)).getChildAt(0);
                    Bitmap screenCaptureDimmedBackground = Bitmap.createBitmap(rootContainerView.getWidth(), rootContainerView.getHeight(), Bitmap.Config.ARGB_8888);
                    Bitmap tempBitmap = null;
                    if (rootContainerView != croppedSubview) {
                        tempBitmap = Bitmap.createBitmap(croppedSubview.getWidth(), croppedSubview.getHeight(), Bitmap.Config.ARGB_8888);
                    }
                    currentBitmap = ViewUtils.makeMutableCopy(screenCaptureDimmedBackground);
                    screenCanvas = new Canvas(currentBitmap);
                    // draw with white background
                    screenCanvas.drawColor(Color.WHITE);
                    rootContainerView.draw(screenCanvas);
                    // dim the screen and draw the cropped subview on top
                    if (tempBitmap != null) {
                        drawDimmedView(/* input /output */screenCanvas, tempBitmap, croppedSubview);

                    }

                }

                // draw red rectangle to highlight the selection
                Paint prop = new Paint(Paint.ANTI_ALIAS_FLAG);
                prop.setColor(Color.RED);
                prop.setStrokeWidth(10);
                prop.setStyle(Paint.Style.STROKE);

                // Uses the same paint settings as drawRedRect, so both capture paths mark the
                // selection the same way.
                screenCanvas.drawRect(highlightRect, prop);

                imagebyteArray = compressToJpeg(currentBitmap);
            }
        } catch (Exception ex) {
            Logger.i("failed to take a screenshot " + ex.getMessage());
        }
        return imagebyteArray;
    }

    // Renders the subview into a mutable copy of tempBitmap, then darkens the whole screen canvas
    // with 0xffcccccc in DARKEN mode. That caps every opaque channel at 0xcc: a white pixel
    // becomes 204, while black stays 0. Finally it pastes the subview bitmap back at full
    // brightness. Any failure is logged, and the canvas may then be partly drawn.
    public static void drawDimmedView(Canvas screenCanvas, Bitmap tempBitmap , View croppedSubview ){
        try {
            // draw on a mutable copy of the bitmap
            Bitmap.Config config = tempBitmap.getConfig();
            Bitmap subviewBitmap = tempBitmap.copy(config == null ? Bitmap.Config.ARGB_8888 : config, true);
            Canvas tempBitmapCanvas = new Canvas(subviewBitmap);
            tempBitmapCanvas.drawColor(Color.WHITE, PorterDuff.Mode.DARKEN);
            // draw the screne
            croppedSubview.draw(tempBitmapCanvas);
            // get the x y position of the subview
            screenCanvas.drawColor( 0xffcccccc  , PorterDuff.Mode.DARKEN);
            // Screen coordinates are used directly as canvas coordinates, which assumes the canvas
            // origin is the screen origin.
            int[] svLocationOnScreen   = ViewUtils.getLocationOnScreen(croppedSubview);
            // draw the image
            screenCanvas.drawBitmap(subviewBitmap, svLocationOnScreen[0], svLocationOnScreen[1], null);
        }
        catch (Exception ex ){
            Logger.i("failed to add dialog to screen "+ex.getMessage() );
        }


    }

    // The 10px stroke is centred on the rectangle edges, so half of it falls outside rect.
    public static void drawRedRect(Canvas canvas, RectF rect  ){
        Paint prop = new Paint(Paint.ANTI_ALIAS_FLAG);
        prop.setColor(Color.RED);
        prop.setStrokeWidth(10);
        prop.setStyle(Paint.Style.STROKE);

        canvas.drawRect(rect, prop);
    }

    public static byte[] toJpegBytes(Bitmap bitmap) {
        return compressToJpeg(bitmap);
    }

    public static byte[] compressToJpeg(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Quality 100 keeps maximum detail; JPEG carries no alpha, so transparent pixels lose
        // their transparency.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        return stream.toByteArray();
    }

    public static float pxToPercent(float value, String xOry) {
        try {
            if (xOry.equals("x")) {
                // Inverse of percentToPixels: 540 px on a 1080-pixel-wide display gives 50.
                // Without an activity the size is 0, and float division then gives Infinity or NaN
                // instead of throwing. Axis names other than "x" or "y" return the value
                // unchanged.
                value = (value * 100.0f) / (float) ViewUtils.getDisplaySize().x; // device.widthPixels;
            }
            if (xOry.equals("y")) {
                value = (value * 100.0f) / (float) ViewUtils.getDisplaySize().y; // device.heightPixels;
            }
        } catch (Exception ex) {
            Logger.i("Failed to convert px to % " + ex.getMessage());
        }
        return value;
    }

    public static String base64Encode(String s_struct) {
        String base64_encoded_string = null;
        try {
            // DEFAULT flags wrap the output with line breaks and end it with a newline. Null input
            // is caught and gives null.
            base64_encoded_string = Base64.encodeToString(
                s_struct.getBytes("UTF-8"),
                Base64.DEFAULT);
        } catch (Exception e) {
            Logger.i("base64encode Exception: " + e);
        }

        return base64_encoded_string;
    }

    // Collects the text between "ACTION(" and the first ')' after it, grouped by action in the
    // fixed order below rather than in expression order. Duplicates are kept. A null or empty
    // expression gives an empty list.
    public static List extractInteractedElements(String expression) {
        List interactedElements = new ArrayList();
        String actions[] = {"ELEMENT_WAS_INTERACTED", "ELEMENT_WAS_NOT_INTERACTED",
            "ELEMENT_IS_INTERACTED"};
        for (String action : actions) {
            // Regex pattern to match the tags of this action
            if (TextUtils.isEmpty(expression) || !expression.contains(action)) {
                continue;
            }

            // The lazy group stops at the first ')', so nested parentheses are cut short. For
            // example, "ELEMENT_IS_INTERACTED(7) && ELEMENT_WAS_INTERACTED(3)" yields ["3", "7"]
            // because the actions are scanned in array order.
            String regex = action + "\\((.*?)\\)";
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(expression);
            // Find and extract matches
            while (matcher.find()) {
                String elementId = matcher.group(1);
                interactedElements.add(elementId);
            }
        }
        return interactedElements;
    }

    // 4x5 color matrix that maps each RGB channel to 255 minus its value and leaves alpha as it
    // is. For example, (200, 10, 0) becomes (55, 245, 255).
    public static final float[] INVERT_MATRIX = new float[]{
            -1.0f, 0.0f, 0.0f, 0.0f, 255f,
            0.0f, -1.0f, 0.0f, 0.0f, 255f,
            0.0f, 0.0f, -1.0f, 0.0f, 255f,
            0.0f, 0.0f, 0.0f, 1.0f, 0.0f
    };

    public static float getMaxChildElevation(ViewGroup viewGroup) {
        float maxElevation = 0;
        for (int childViewIndex = 0; childViewIndex < viewGroup.getChildCount(); childViewIndex++) {
            View childView = viewGroup.getChildAt(childViewIndex);
            // Only direct children are compared. Because the maximum starts at 0, negative
            // elevations are ignored and an empty group returns 0.
            if (ViewCompat.getElevation(childView) > maxElevation) {
                maxElevation = ViewCompat.getElevation(childView);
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
        // The style is applied with force true onto a fresh Theme, so the base context's own theme
        // is left untouched and only the returned wrapper sees AppCompat Light.
        theme.applyStyle(androidx.appcompat.R.style.Theme_AppCompat_Light, true);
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
            // The boolean visibility result is not returned. On an exception the rect stays at all
            // zeros.
            view.getGlobalVisibleRect(rect);
        } catch (Exception e) {
            Logger.i(e.getMessage());
        }
        return rect;
    }

    public static void applyInvertFilter(Drawable d) {
        // Replaces any color filter already on the drawable.
        d.setColorFilter(new ColorMatrixColorFilter(INVERT_MATRIX));
    }

    public static Rect getWindowVisibleFrame(View view) {
        Rect result = new Rect();
        try {
            // The window's visible frame is clamped to the real screen size. For example, a frame
            // (-5, -10, 1100, 2000) on a 1080x2340 screen with a 63px status bar becomes (0, 63,
            // 1080, 2000).
            view.getWindowVisibleDisplayFrame(result);
            Point screenSize = ViewUtils.getScreenSize();
            if (result.left < 0) {
                result.left = 0;
            }

            if (result.top < 0) {
                // A negative top is replaced by the status bar height rather than 0.
                result.top = ViewUtils.getStatusBarHeight(view.getContext());
            }

            // Without a current activity getScreenSize returns (0, 0), so right and bottom are
            // clamped to 0 here.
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
        int result[] = new int[2];
        view.getLocationInWindow(result);
        return result;
    }

    public static int[] getWindowLocationOf(WeakReference<? extends View> weakReference) {
        int result[] = new int[]{0, 0};
        // A null or cleared reference gives {0, 0}.
        if (weakReference != null && weakReference.get() != null) {
            result = ViewUtils.getLocationInWindow(weakReference.get());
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

    // Mutable shared cap on the text that getTextFromViewTreeLimited collects; changing it affects
    // every later call.
    public static int maxTextLength = 300;

    public static void setTouchListener(View v, View.OnTouchListener listener) {
        try{
            // When the view already has listener info, the touch listener is written straight into
            // its mOnTouchListener field. Otherwise the public setter is used, which creates that
            // info. Any Throwable during reflection, including linkage errors, falls back to the
            // public setter.
            Object listenerInfo = getListenerInfo(v);
            if (listenerInfo != null) {
                Class listenerInfoClass = Class.forName("android.view.View$ListenerInfo");
                Field viewListener = listenerInfoClass.getDeclaredField("mOnTouchListener");
                if (viewListener != null) {
                    viewListener.setAccessible(true);
                    viewListener.set(listenerInfo, listener);
                }
            } else
                v.setOnTouchListener(listener);
        }catch (Throwable t) {
            Logger.i(t.getMessage());
            try{
                v.setOnTouchListener(listener);
            }catch (Exception e) {
                Logger.i(e.getMessage());
            }
        }
    }

    // Returns the view's mListenerInfo object. It is null when no listener has ever been set or
    // when reflection fails. The field is looked up on View itself, so this works for any
    // subclass.
    public static Object getListenerInfo(View v) {
        try{
            Class viewClass = Class.forName("android.view.View");
            Field field = viewClass.getDeclaredField("mListenerInfo");
            if (field != null) {
                field.setAccessible(true);
                return field.get(v);
            }
        }catch (Exception e){
            Logger.i(e.getMessage());
        }
        return null;
    }

    public static Window.Callback getWindowCallback(View view) {
        try{
            // getDeclaredField searches only the view's exact runtime class, not its superclasses.
            // Views whose class does not declare mWindow return null, and the NoSuchFieldException
            // is left unlogged to keep that common case quiet.
            Field mWindowField = view.getClass().getDeclaredField("mWindow");
            mWindowField.setAccessible(true);
            Window mWindowValue = (Window) mWindowField.get(view);
            if (mWindowValue != null) {
                return mWindowValue.getCallback();
            }
        } catch (Exception e){
            if (!(e instanceof NoSuchFieldException)) {
                Logger.i(e.getMessage());
            }
        }
        return null;
    }

    public static void setWindowCallback(View view, Window.Callback callback) {
        try{
            // Same exact-class field lookup as getWindowCallback, but here every failure is
            // logged, including a missing field.
            Field mWindowField = view.getClass().getDeclaredField("mWindow");
            mWindowField.setAccessible(true);

            Window mWindow = (Window) mWindowField.get(view);
            if (mWindow != null) {
                mWindow.setCallback(callback);
            }
        } catch (Exception e){
            Logger.i(e.getMessage());
        }
    }

    // Compares strings by integer value, so "10" sorts after "9", unlike string order. Null,
    // non-numeric or out-of-int-range strings throw NumberFormatException from compare.
    public static Comparator numericStringComparator() {
        return new Comparator() {
            public int compareNumeric(String s1, String s2) {
                int num1 = Integer.parseInt(s1);
                int num2 = Integer.parseInt(s2);
                if (num1 == num2) {
                    return 0;
                } else if (num1 > num2) {
                    return 1;
                } else {
                    return -1;
                }
            }

            public int compare(Object o1, Object o2) {
                return compareNumeric((String) o1, (String) o2);
            }
        };
    }

    public static void evaluateJavascript(WebView webView, String script) {
        // The script's result is discarded because no callback is passed.
        webView.evaluateJavascript(script, null);
    }

    public static void setCursorColor(EditText input, @ColorInt int color) {
        try {
            // Reads the cursor drawable resource id from TextView, tints that drawable with
            // SRC_IN, and stores a two-element array holding the same drawable instance in the
            // editor's mCursorDrawable. Every failure is swallowed silently, so when those fields
            // are absent the cursor keeps its default look.
            Field fCursorDrawableRes =
                    TextView.class.getDeclaredField("mCursorDrawableRes");
            fCursorDrawableRes.setAccessible(true);
            int mCursorDrawableRes = fCursorDrawableRes.getInt(input);
            Field fEditor = TextView.class.getDeclaredField("mEditor");
            fEditor.setAccessible(true);
            Object editor = fEditor.get(input);
            Drawable drawable = ContextCompat.getDrawable(input.getContext(), mCursorDrawableRes);
            if (drawable != null) {
                drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }
            Drawable[] drawables = {drawable, drawable};
            Field fCursorDrawable = editor.getClass().getDeclaredField("mCursorDrawable");
            fCursorDrawable.setAccessible(true);
            fCursorDrawable.set(editor, drawables);
        } catch (Exception e) {}
    }

    public static boolean hasFreeMemory(double threshold) {
        try{
            Runtime runtime = Runtime.getRuntime();
            // Headroom is the maximum heap minus used heap, where used is totalMemory minus
            // freeMemory. For example, a 256 MB max with 100 MB total and 20 MB free leaves 176
            // MB. The threshold is in bytes and must be strictly exceeded.
            return (float) runtime.maxMemory() - (runtime.totalMemory() - runtime.freeMemory()) > threshold;
        }catch (Exception e) {
            Logger.i(e.getMessage());
            return false;
        }
    }

    public static boolean containsText(View view, String s) {
        if (view == null) return false;
        String text = "";
        boolean added = false;
        // EditText is tested first because it is a TextView subclass; its hint is compared rather
        // than its typed text. Other TextViews compare their text, falling back to the content
        // description. The comparison is an exact, case-sensitive equality.
        if (view instanceof EditText){
            text = getHintText((EditText)view);
            added = true;
        }else if (view instanceof TextView){
            text = getTextOrDescription((TextView) view);
            added = true;
        }else if (view instanceof ViewGroup){
            for (int j=0 ; j < ((ViewGroup)view).getChildCount() ; j++){
                View child = ((ViewGroup) view).getChildAt(j);
                if (child != null){
                    // A group matches only through a descendant; it never matches by itself,
                    // because added stays false.
                    if (containsText(child, s)) return true;
                }
            }
        }
        if (!added) return false;
        return text.equals(s);
    }

    public static boolean deleteRecursively(File dir) {
        try{
            if (dir.isDirectory()) {
                // Depth-first deletion that stops at the first failure, leaving the remaining
                // entries in place. A path that does not exist returns false from delete.
                String[] children = dir.list();
                if (null != children) {
                    for (String child : children) {
                        boolean success = deleteRecursively(new File(dir, child));
                        if (!success) {
                            return false;
                        }
                    }
                }
            }
            // Only an empty directory can be deleted, so this runs after the children have been
            // removed.
            return dir.delete();
        }catch (Exception e) {
            Logger.i("failed to delete dir "+e.getMessage());
            return false;
        }
    }

    public static boolean isDescendant(WeakReference ancestor, WeakReference descendant) {
        try{
            if (ancestor.get() != null && descendant.get() != null) {
                // The walk starts at the descendant's parent, so a view is not its own descendant.
                // The walk ends at the first parent that is not a View. Both references must still
                // be set; non-View referents throw a ClassCastException, which is caught and gives
                // false.
                WeakReference<View> viewRef = new WeakReference<>((View)descendant.get());
                while (viewRef.get() != null && viewRef.get().getParent() instanceof View) {
                    viewRef = new WeakReference<>((View) viewRef.get().getParent());
                    if (viewRef.get() != null && viewRef.get().equals(ancestor.get())) {
                        return true;
                    }
                }
            }
        }catch (Exception e) {
            Logger.i(e.getMessage());
        }
        return false;
    }

    public static int[] paddingForRotation(int degree, int width, int height) {
        // Returns a four-element array with width and/or height placed in particular slots for
        // each multiple of 45 degrees from 0 to 315. Any other angle, including 360 or negative
        // values, gets the same result as 270.
        switch (degree){
            case 0:
                return new int[] {0, 0, width, 0};
            case 45:
                return new int[] {0, 0, width, height};
            case 90:
                return new int[] {0, 0, 0, height};
            case 135:
                return new int[] {width, 0, 0, height};
            case 180:
                return new int[] {width, 0, 0, 0};
            case 225:
                return new int[] {width, height, 0, 0};
            case 270:
                return new int[] {0, height, 0, 0};
            case 315:
                return new int[] {0, height, width, 0};
            default:
                return new int[] {0, height, 0, 0};
        }
    }

    public static int[] coordinatesForPosition(String position, int drawableWidth, int drawableHeight) {
        switch (position){
            case "top-left":
                return new int[] {0, 0};
            case "top-right":
                return new int[] {drawableWidth, 0};
            case "bottom-left":
                return new int[] {0, drawableHeight};
            case "bottom-right":
                return new int[] {drawableWidth, drawableHeight};
            case "center":
            default:
                // Unknown positions fall back to the centre, using integer division: a 101x50
                // drawable gives (50, 25).
                return new int[] {drawableWidth / 2, drawableHeight / 2};
        }
    }

    public static int dpToPx(double dp) {
        // Uses the system-wide density rather than any context's own configuration, and truncates
        // toward zero. For example, 12.5 dp at density 2.75 is 34.375, which becomes 34.
        double density = Resources.getSystem().getDisplayMetrics().density;
        return (int)(dp * density);
    }

    public static int pxToDpInt(int px) {
        // The division runs in float before truncation; the double cast does not round. For
        // example, 100 px at density 2.75 gives 36.
        return (int) (double) (px / Resources.getSystem().getDisplayMetrics().density);
    }

    public static int pxToDp(double px) {
        double density = Resources.getSystem().getDisplayMetrics().density;
        // Truncates toward zero, so 5 px at density 2.75 gives 1.
        return (int) (px / density);
    }

    @ColorInt public static int darkenColor(@ColorInt int color, float factor) {
        final int alpha = Color.alpha(color);
        // Scales each RGB channel by factor with rounding, caps it at 255 and keeps alpha. For
        // example, (200, 100, 50) with 0.5 becomes (100, 50, 25). A factor above 1 lightens the
        // color up to the cap.
        int red = Math.round(Color.red(color) * factor);
        int green = Math.round(Color.green(color) * factor);
        int blue = Math.round(Color.blue(color) * factor);
        return Color.argb(
                alpha,
                Math.min(red, 255),
                Math.min(green, 255),
                Math.min(blue, 255));
    }

    public static int getNavigationBarHeight(Context context) {
        if (context == null) {
            return 0;
        } else {
            Resources resources = context.getApplicationContext().getResources();
            // Reads the platform's navigation_bar_height dimension through the application
            // resources. The value reflects that resource, not whether a bar is actually shown,
            // and it is 0 when the resource is absent.
            int resourceId = resources.getIdentifier("navigation_bar_height",
                    "dimen", "android");
            if (resourceId > 0){
                return resources.getDimensionPixelSize(resourceId);
            }
            return 0;
        }
    }

    public static View getRootView2(Activity activity) {
        // Top root without popups; see getTopRootView.
        return getTopRootView(activity, false);
    }

    public static ViewGroup getRootViewGroup() {
        ViewGroup rootView = null;
        try{
            // The result is null when there is no front root or no current activity, because
            // getContentRootView needs that activity.
            View decorView = getFrontRootView();
            rootView = getContentRootView(decorView);
        }catch (Exception e) {
            Logger.i(e.getMessage());
        }
        return rootView;
    }

    public static TextView.OnEditorActionListener getOnEditorActionListener2(EditText v) {
        TextView.OnEditorActionListener listener = null;
        try{
            // Follows the chain TextView.mEditor, then Editor.mInputContentType, then its
            // onEditorActionListener. The result is null while the input content type has not been
            // created. Reflection exceptions and Errors are caught and logged.
            Class<?> textViewClass = Class.forName("android.widget.TextView");
            Field editorField = textViewClass.getDeclaredField("mEditor");
            Object editor = null;
            if (editorField != null)
            {
                editorField.setAccessible(true);
                editor = editorField.get(v);
            }
            Field inputField = Class.forName("android.widget.Editor").getDeclaredField("mInputContentType");
            Object input = null;
            if (inputField != null)
            {
                inputField.setAccessible(true);
                input = inputField.get(editor);
            }
            Field listenerField = Class.forName("android.widget.Editor$InputContentType").getDeclaredField("onEditorActionListener");
            if (listenerField != null && input != null) {
                listenerField.setAccessible(true);
                listener = (TextView.OnEditorActionListener) listenerField.get(input);
            }
        }catch (NoSuchFieldException e) {
            Logger.i("getOnEditorActionListener() No Such Field. " + e.getMessage());
        } catch (IllegalAccessException e) {
            Logger.i("getOnEditorActionListener() Illegal Access. " + e.getMessage());
        } catch (ClassNotFoundException e) {
            Logger.i("getOnEditorActionListener() Class Not Found. " + e.getMessage());
        }catch (Error e) {
            Logger.i("getOnEditorActionListener error " + e.getMessage());
        }
        return listener;
    }

    public static String getViewLabel(View v) {
        WeakReference<View> viewRef = new WeakReference<>(v);
        String res = getTextFromViewTree(viewRef);
        // Falls back to the view's id or class name when the tree has no text, and never returns
        // null for a non-null view.
        if (TextUtils.isEmpty(res)){
            res = getViewName(v);
        }
        if (res == null) {
            res = "";
        }
        return res;
    }

    public static String getTextFromViewTree(WeakReference viewRef) {
        String result = "";
        if (viewRef.get() == null) return result;
        try{
            if (viewRef.get() instanceof ViewGroup){
                // Depth-first: the first child subtree with non-empty text wins, and its text is
                // cut to 128 characters. For example, a layout holding an ImageView and then a
                // TextView "Buy" yields "Buy". The reference is re-checked on every iteration in
                // case the view is collected mid-walk.
                for (int i=0; viewRef.get() != null && i<((ViewGroup)viewRef.get()).getChildCount(); i++) {
                    View child = ((ViewGroup) viewRef.get()).getChildAt(i);
                    result = getTextFromViewTree(new WeakReference<>(child));
                    if (!TextUtils.isEmpty(result))
                        break;
                }
            } else {
                result = getSimpleViewText(viewRef);
            }
            return result.length() > 128 ? result.substring(0,128) : result;
        }catch (Exception e) {
            Logger.i(e.toString());
        }
        return result;
    }

    public static int getDecorTop(Activity activity) {
        if (activity == null) return 0;
        int top = 0;
        try{
            Rect frame = new Rect();
            Window window = activity.getWindow();
            if (null != window) {
                View decorView = window.peekDecorView();
                if (decorView != null) {
                    // The clamped visible frame is used, so a negative top has already been
                    // replaced by the status bar height. Missing window or decor, and any failure,
                    // give 0.
                    frame = ViewUtils.getWindowVisibleFrame(decorView);
                    top = frame.top;
                }
            }
            if (top < 0)
                top = 0;
        }catch (Exception ignored) {}

        return top;
    }

    public static int getStatusBarHeight(Context context) {
        int result = 0;
        final String STATUS_BAR_HEIGHT_RES_NAME = "status_bar_height";

        // Reads the platform status_bar_height dimension through the given context's resources; it
        // is 0 when the resource is absent.
        int res_id = context.getResources().getIdentifier(STATUS_BAR_HEIGHT_RES_NAME, "dimen", "android");
        if (res_id > 0) {
            result = context.getResources().getDimensionPixelSize(res_id);
        }

        return result;
    }

    public static Context getCurrentContext() {
        Context currentContext = null;
        // Prefers the current activity, then the application context, and gives null when neither
        // exists.
        Activity activity = AppInspector.getInstance().getCurrentActivity();
        if (activity != null) {
            currentContext = activity;
        }else {
            Context appContext = AppContext.getApplicationInstance();
            if (appContext != null)
                currentContext = appContext.getApplicationContext();
        }
        return  currentContext;
    }

    public static String getTextFromViewTreeLimited(WeakReference viewRef) {
        String result = "";
        if (viewRef.get() == null) return result;
        try{
            if (viewRef.get() instanceof ViewGroup){
                StringBuilder textBuilder = new StringBuilder();
                // Unlike getTextFromViewTree, this concatenates the text of all child subtrees in
                // order, with no separator. It stops once maxTextLength is reached. For example,
                // children "Hello" and "World" give "HelloWorld".
                for (int i=0; viewRef.get() != null && i<((ViewGroup)viewRef.get()).getChildCount(); i++) {
                    View child = ((ViewGroup) viewRef.get()).getChildAt(i);
                    String childText = getTextFromViewTreeLimited(new WeakReference<>(child));
                    if (!TextUtils.isEmpty(childText)) {
                        textBuilder.append(childText);
                        if (textBuilder.length() >= maxTextLength)
                            break;
                    }
                }
                result = textBuilder.toString();
            } else {
                result = getSimpleViewText(viewRef);
            }
            // Applies the cap again because the last appended chunk can push the builder past
            // maxTextLength.
            return result.length() > maxTextLength ? result.substring(0,maxTextLength) : result;
        }catch (Exception e) {
            Logger.i(e.toString());
        }
        return result;
    }

    public static int getStatusBarHeightLandscape(Context context) {
        final String LANDSCAPE_STATUS_BAR_HEIGHT_RES_NAME = "status_bar_height_landscape";

        // Try to get the landscape value, if none, get the default value.
        int res_id = context.getResources().getIdentifier(LANDSCAPE_STATUS_BAR_HEIGHT_RES_NAME, "dimen","android");
        // Falls back to the general status bar height when the platform has no landscape-specific
        // resource.
        if(res_id > 0) {
            return context.getResources().getDimensionPixelSize(res_id);
        } else {
            return getStatusBarHeight(context);
        }
    }

    @ColorInt public static int scaleAlpha(@ColorInt int color, float factor) {
        // Only alpha is scaled, with rounding. For example, alpha 255 at factor 0.5 gives 127.5,
        // which rounds to 128, while RGB is unchanged.
        int alpha = Math.round(Color.alpha(color) * factor);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        return Color.argb(alpha, red, green, blue);
    }

    public static int dpToPxInt(int dp) {
        // Multiplies in float and then truncates: 10 dp at density 2.625 gives 26.
        return (int) (double) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static View findDialogLayout(WeakReference viewRef) {
        View dialogLayout = null;
        try{
            // Matches on Class.toString, which includes the full class name, so any class whose
            // name contains "DialogLayout" qualifies. The search is depth-first and returns the
            // first match, or null.
            if (viewRef.get() != null && ((View)viewRef.get()).getClass().toString().contains("DialogLayout")) {
                return (View) viewRef.get();
            }
            if (viewRef.get() instanceof ViewGroup) {
                for (int i=0; viewRef.get() != null && i<((ViewGroup)viewRef.get()).getChildCount(); i++) {
                    dialogLayout = findDialogLayout(new WeakReference<>(((ViewGroup) viewRef.get()).getChildAt(i)));
                    if (dialogLayout != null) return dialogLayout;
                }
                return dialogLayout;
            }
        }catch (Exception e) {
            Logger.i(e.getMessage());
        }
        return dialogLayout;
    }

    public static ViewGroup getContentRootView(View decorView) {
        ViewGroup rootView = null;
        if (decorView != null) {
            Activity currentActivity = AppInspector.getInstance().getCurrentActivity();
            if (currentActivity != null) {
                // Activities without an action bar use the content frame. Action-bar activities,
                // or decors without a content frame, use the decor itself. With no current
                // activity the result is null even when decorView is given.
                if (!ViewUtils.isActionBarActivity(currentActivity)) {
                    rootView = decorView.findViewById(android.R.id.content);
                }
                if (rootView == null) {
                    rootView = (ViewGroup)decorView;
                }
            }
        }
        return rootView;
    }


    public static String getDensityBucket() {
        String result="xhdpi";
        try{
            Context context = AppContext.getApplicationInstance();
            Context applicationContext = context != null ? context.getApplicationContext() : null;
            if (applicationContext != null) {
                int currentDisplay = applicationContext.getResources().getDisplayMetrics().densityDpi;
                // Maps densityDpi to a bucket name. For example, 420 gives "xxhdpi" and 213 gives
                // "hdpi". The values 280 and 320, any unlisted density, and a missing application
                // context all give "xhdpi".
                switch (currentDisplay) {
                    case 160:
                        return "mdpi";
                    case 240:
                    case 213:
                        return "hdpi";
                    case 360:
                    case 400:
                    case 420:
                    case 480:
                        return "xxhdpi";
                    case 560:
                    case 640:
                        return "xxxhdpi";
                    case 280:
                    case 320:
                        break;
                    default:
                        return result;
                }
                return result;
            }
        }catch (Exception e) {
            Logger.i(e.toString());
        }
        return result;
    }

    public static long currentTimeSeconds() {
        // Whole seconds since the epoch, truncated.
        return System.currentTimeMillis() / 1000;
    }

    public static int getNavigationBarHeightForRotation(Context context) {
        if (context == null) return 0;
        try {
            Display display;
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                display = context.getDisplay();
            }else {
                display = ((WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            }
            // Only rotation 270 returns the navigation bar height; every other rotation, and any
            // failure, gives 0.
            if (display != null && display.getRotation() == Surface.ROTATION_270){
                return getNavigationBarHeight(context);
            }
        }catch (Exception ignored) {}
        return 0;
    }

    public static boolean isActivityReady(Activity activity) {
        try{
            // The activity counts as ready once its decor view exists, or, for AppCompat
            // activities, once its lifecycle has reached at least CREATED. A null activity throws
            // inside the try and gives false.
            if ((activity.getWindow() != null && activity.getWindow().peekDecorView() != null) || (activity instanceof AppCompatActivity && ((AppCompatActivity)activity).getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.CREATED)))
                return true;
            return false;
        }catch (Throwable t) {
            Logger.i(t.getMessage());
        }
        return false;
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = null;

        try {
            // Drawables with no intrinsic size report -1, which makes createBitmap throw; that is
            // logged and gives null.
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // Overwrites the drawable's bounds to fill the new bitmap.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }catch (Exception e) {
            Logger.i(e.getMessage());
        }
        return bitmap;
    }

    public static int getStatusBarHeightPortrait(Context context) {
        final String PORTRAIT_STATUS_BAR_HEIGHT_RES_NAME = "status_bar_height_portrait";

        // Try to get the portrait value, if none, get the default value.
        int res_id = context.getResources().getIdentifier(PORTRAIT_STATUS_BAR_HEIGHT_RES_NAME, "dimen","android");
        if(res_id > 0) {
            return context.getResources().getDimensionPixelSize(res_id);
        } else {
            return getStatusBarHeight(context);
        }
    }

    public static Point getScreenPointInContent(int x, int y) {
        Point screenPoint = new Point();
        try{
            Activity currentActivity = AppInspector.getInstance().getCurrentActivity();
            if (currentActivity == null) return screenPoint;
            // Converts raw screen touch coordinates into coordinates relative to the content area
            // of the front root, falling back to the activity's decor. Action-bar activities
            // measure from the root itself. Without an activity or root the result is (0, 0).
            boolean isActionBarActivity = ViewUtils.isActionBarActivity(currentActivity);
            View rootView = getFrontRootView();
            if (rootView == null) {
                View decorView = currentActivity.getWindow().peekDecorView();
                if (null != decorView) {
                    rootView = decorView;
                }
            }
            if (rootView == null) return screenPoint;
            View contentView = isActionBarActivity ? rootView : rootView.findViewById(android.R.id.content);
            if (contentView == null){
                contentView = rootView;
            }
            screenPoint = pointRelativeToView(contentView, x, y);
        }catch (Exception e) {
            Logger.i(e.getMessage());
        }
        return screenPoint;
    }

    public static Activity getActivity(View view) {
        Context context = view.getContext();
        // Unwraps the ContextWrapper chain until an Activity appears; it returns null when the
        // chain holds none.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity)context;
            }
            context = ((ContextWrapper)context).getBaseContext();
        }
        return null;
    }

    public static Point adjustPointForView(Point point, View view) {
        int x = point.x;
        int y = point.y;
        int viewWidth = view.getWidth();
        int viewHeight = view.getHeight();
        // A bar that is narrower than it is tall is treated as a side bar, and its width is taken
        // from x; otherwise its height is taken from y. A result of 0 or below keeps the original
        // value. For example, (1080, 2340) with a 1080x63 status bar becomes (1080, 2277).
        if (viewWidth < viewHeight) {
            x = x - viewWidth;
            if (x<=0){
                x = point.x;
            }
        }else {
            y = y - viewHeight;
            if (y<=0){
                y = point.y;
            }
        }
        return new Point(x,y);
    }

    public static View getFrontPopupView() {
        Activity currentActivity = AppInspector.getInstance().getCurrentActivity();
        View popupRootView = null;
        if (currentActivity != null){
            popupRootView = getTopRootView(currentActivity, true);
            if (popupRootView == null) return null;
            // The top root, popups included, is returned when it is a popup decor, a small dialog
            // root, or contains a DialogLayout.
            if (popupRootView.getClass().toString().contains("PopupDecorView") || (isSmallView(popupRootView) && isDialogView(popupRootView))) return popupRootView;
            if (null != findDialogLayout(new WeakReference<>(popupRootView)) ) return popupRootView;
            View childAt = ((ViewGroup) popupRootView).getChildAt(0);
            Context context = null;
            if (childAt != null){
                context = childAt.getContext();
                // Otherwise the root counts as a popup only when its first child's context is
                // neither an Activity nor a wrapper directly around one.
                if (context instanceof Activity)
                {
                    context = null;
                }
                else if (context instanceof ContextWrapper)
                {
                    context = ((ContextWrapper) childAt.getContext()).getBaseContext();
                    if (context instanceof Activity)
                    {
                        context = null;
                    }else {
                        context = childAt.getContext();
                    }
                }
            }
            if (context != null){
                return popupRootView;
            }
        }
        return null;
    }

    public static Point pointRelativeToView(View view, int touchX, int touchY) {
        Point point = new Point();
        try{
            int[] finalPosition = new int[2];
            AppConfig configValue = AppInspector.getInstance().getConfigValue();
            // Screen coordinates are used only when the config asks for them and no popup or small
            // root is in front; otherwise window coordinates are used. For example, a touch at
            // (500, 800) on a view at (0, 63) gives (500, 737).
            if (configValue != null && configValue.isUseLocationOnScreen() && !isPopupOrSmallRoot()) {
                view.getLocationOnScreen(finalPosition);
            } else {
                view.getLocationInWindow(finalPosition);
            }
            point.x = touchX - finalPosition[0];
            point.y = touchY - finalPosition[1];
        }catch (Exception e) {
            Logger.i(e.getMessage());
        }
        return point;
    }

    public static View getFrontRootView() {
        try{
            List rootViews = getRootViews();
            if (!rootViews.isEmpty()) {
                // Takes the last root in getRootViews' filtered list, or null when the list is
                // empty.
                return (View)rootViews.get(rootViews.size() - 1);
            }
            return null;
        }catch (Exception e) {
            Logger.i("failed to getFrontRootView "+e.getMessage());
            return null;
        }
    }

    public static View getVisibleChild(int i, AdapterView adapterView) {
        int first = adapterView.getFirstVisiblePosition();
        // Maps an adapter position to its on-screen child. For example, with first visible
        // position 10 and 5 children, positions 10 to 14 are valid and 12 gives child 2. Positions
        // outside that range give null.
        int last = (adapterView.getChildCount() + first) - 1;
        if (i < first || i > last) {
            return null;
        }
        return adapterView.getChildAt(i - first);
    }

    public static View getTopmostChildView(View view) {
        // Climbs until the parent is a decor view, the view is a DialogLayout, or there is no
        // parent, and returns the view directly below the decor. A parent that is not a View ends
        // the climb through the cast exception.
        while (view.getParent() != null && !view.getParent().getClass().toString().contains("DecorView") && !view.getClass().toString().contains("DialogLayout")) {
            try{
                View parent = (View) view.getParent();
                if (parent == null) {
                    return view;
                }
                view = parent;
            }catch (Exception e){
                // the parent is not a view (e.g. the window root), so this is the topmost view
                return view;
            }
        }
        return view;
    }

    // Scans roots from last to first and returns the first one that is a popup decor (only when
    // getPopup is set) or a dialog fragment's root. It also returns a non-popup decor whose first
    // child belongs to a focused, non-finishing activity, or to a non-activity context when the
    // decor lacks a specific string tag. If none qualifies, it falls back to the activity's own
    // decor, which can be null.
    @Nullable
    public static View getTopRootView(Activity activity, boolean getPopup) {
        List rootViews = getRootViews();
        for (int i = rootViews.size() - 1; i >= 0; i--) {
            View view = (View) rootViews.get(i);
            if (getPopup && view.getClass().toString().contains("PopupDecorView")) {
                return view;
            }
            if (isDialogView(view)){
                return view;
            }
            if (view.getClass().toString().contains("DecorView") && !view.getClass().toString().contains("PopupDecorView")) {
                View childAt = ((ViewGroup) view).getChildAt(0);
                if (childAt != null && childAt.getContext() != null) {
                    if (childAt.getContext() instanceof Activity) {
                        if (((Activity)childAt.getContext()).hasWindowFocus() && !((Activity)childAt.getContext()).isFinishing()){
                            return view;
                        }
                    } else if (!(childAt.getContext() instanceof Activity) && (view.getTag() == null || !view.getTag().equals("WALKME_VIEW"))){
                        return view;
                    }
                }
            }
        }

        return activity.getWindow().peekDecorView();
    }

    public static boolean isLandscape(Context context) {
        // A null context counts as not landscape.
        if (context != null && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            return true;
        else
            return false;
    }

    public static View findAncestorOfType(View v, Class... classes) {
        try{
            // Returns the nearest ancestor that is an instance of any given class. It returns null
            // when none matches, when no classes are given, or when the matching parent is not a
            // View and the cast fails.
            ViewParent parent = v.getParent();
            boolean isParentTarget = false;
            while (parent != null && !isParentTarget){
                for (Class clazz : classes) {
                    isParentTarget = clazz.isInstance(parent);
                    if (isParentTarget)
                        break;
                }
                if (isParentTarget)
                    break;
                parent = parent.getParent();
            }
            return (View) parent;
        }catch (Exception e) {
            return null;
        }
    }

    public static Point getScreenSize(){
        Point screenSize = new Point();
        try{
            Activity currentActivity = AppInspector.getInstance().getCurrentActivity();
            if (currentActivity != null) {
                WindowManager wm = (WindowManager) currentActivity.getSystemService(Context.WINDOW_SERVICE);
                Display d = wm.getDefaultDisplay();
                // Real size includes the system bars, unlike getDisplaySize; both are (0, 0)
                // without a current activity.
                d.getRealSize(screenSize);
            }
        }catch (Exception e) {
            Logger.i("Can't get screen size: " + e.getLocalizedMessage());
        }
        return screenSize;
    }

    public static View findViewOfType(Class type, View view) {
        if (view == null) return null;
        try{
            // Pre-order search: the view itself is tested before its children, and the first match
            // in child order wins.
            if (type.isInstance(view)) return view;
            if (view instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) view;
                for (int i = 0; i < vg.getChildCount(); i++) {
                    View child = vg.getChildAt(i);
                    View res = findViewOfType(type, child);
                    if (res != null) return res;
                }
            }
        }catch (Exception e) {
            Logger.i(e.getMessage());
        }
        return null;
    }

    public static View.OnFocusChangeListener getOnFocusChangeListener(View v) {
        try{
            Object listenerInfo = getListenerInfo(v);
            if (listenerInfo != null) {
                // Reads the focus listener from the view's listener info; null when none was set
                // or reflection fails.
                Field focusChangeListener = listenerInfo.getClass().getDeclaredField("mOnFocusChangeListener");
                focusChangeListener.setAccessible(true);
                return (View.OnFocusChangeListener) focusChangeListener.get(listenerInfo);
            }
        }catch (Exception e) {
            Logger.i(e.getMessage());
        }
        return null;
    }

    public static View findViewByText(String text, ViewGroup root){
        if (text == null || root == null) return null;
        // Only direct children are returned, but each is matched through containsText against its
        // whole subtree. The child containing the text is returned, not the text view itself.
        for (int i=0; i<root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (containsText(child, text)) return child;
        }
        return null;
    }

    public static View.OnTouchListener getOnTouchListener2(View view) {
        try{
            Object mListenerInfoValue = getListenerInfo(view);
            // Same reflective read as setTouchListener's write path; null when no listener info
            // exists.
            Field field = Class.forName("android.view.View$ListenerInfo").getDeclaredField("mOnTouchListener");

            if (field != null && mListenerInfoValue != null) {
                field.setAccessible(true);
                return (View.OnTouchListener) field.get(mListenerInfoValue);
            }
        }catch (NoSuchFieldException e) {
            Logger.i("getOnTouchListener() No Such Field. " + e.getMessage());
        } catch (IllegalAccessException e) {
            Logger.i("getOnTouchListener() Illegal Access. " + e.getMessage());
        } catch (ClassNotFoundException e) {
            Logger.i("getOnTouchListener() Class Not Found. " + e.getMessage());
        }
        return null;
    }

    public static ViewGroup getWindowDecorView(Activity baseActivity) {
        ViewGroup view = null;
        if (baseActivity != null && baseActivity.getWindow() != null) {
            // peekDecorView does not create the decor, so this is null before the activity's
            // content is set up.
            view = (ViewGroup) baseActivity.getWindow().peekDecorView();
        }
        return view;
    }

    public static List getRootViews() {
        List<View> viewsList = null;
        try{
            // Reads the framework's list of window root views by reflection and filters it. Roots
            // whose first child belongs to a finishing activity are skipped. The rest must be
            // larger than a minimum share of the display in at least one dimension (20% each by
            // default, or the config's values). On versions above M they must also have a window
            // attached.
            Class<?> wmgCls = Class.forName("android.view.WindowManagerGlobal");
            Method getWindowManager = wmgCls.getMethod("getInstance");
            Object wmgObj = getWindowManager.invoke(null);
            viewsList = getViewsList(wmgCls, wmgObj);
        }catch (Exception e){
            Logger.i(e.toString());
        }
        final ArrayList arrayList = new ArrayList();

        if (viewsList != null) {
            boolean checkWindow = Build.VERSION.SDK_INT > Build.VERSION_CODES.M;
            int minWidthPercent = 20;
            int minHeightPercent = 20;
            AppConfig configValue = AppInspector.getInstance().getConfigValue();
            if (configValue != null){
                minWidthPercent = configValue.getMinWidthPercent();
                minHeightPercent = configValue.getMinHeightPercent();
            }
            Point displaySize = getDisplaySize();
            // For example, a 1080x2280 display at 20% gives thresholds of 216 and 456. A 200x400
            // root is dropped, while a 1080x300 root is kept because its width alone exceeds 216.
            int decorMinWidth = (displaySize.x*minWidthPercent)/100;
            int decorMinHeight = (displaySize.y*minHeightPercent)/100;
            for (View view : viewsList) {
                try {
                    if (view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0) {
                        View firstChild = ((ViewGroup) view).getChildAt(0);
                        if ((firstChild.getContext() instanceof Activity) && ((Activity) firstChild.getContext()).isFinishing()){
                            continue;
                        }
                    }
                    if (view.getWidth() > decorMinWidth || view.getHeight() > decorMinHeight){
                        if (checkWindow) {
                            // The mWindow field is looked up on the root's exact class; a class
                            // without it throws and is handled by the catch below.
                            Field mWindowField = view.getClass().getDeclaredField("mWindow");
                            mWindowField.setAccessible(true);
                            if ((Window)mWindowField.get(view) != null)
                            {
                                arrayList.add(view);
                            }
                        }else {
                            arrayList.add(view);
                        }
                    }
                } catch (Exception e) {
                    // A root that throws during the checks above is kept only when its first
                    // child's class name contains "PopupBackgroundView".
                    try {
                        if (view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0) {
                            Class<?> clazz = ((ViewGroup) view).getChildAt(0).getClass();
                            if (clazz.toString().contains("PopupBackgroundView")) {
                                arrayList.add(view);
                            }
                        }
                    } catch (Exception e2) {
                        Logger.i("Failed to get root "+e2.getMessage());
                    }
                }
            }
        }
        try {
            Activity currentActivity = AppInspector.getInstance().getCurrentActivity();
            // When nothing survives the filter, the current activity's decor is used, so callers
            // get at least one root whenever a live activity has a decor.
            if (arrayList.isEmpty() && currentActivity != null && !currentActivity.isFinishing()) {
                View currentDecorView = currentActivity.getWindow().peekDecorView();
                if (null != currentDecorView) {
                    arrayList.add(currentDecorView);
                }
            }
        }catch (Exception e) {
            Logger.i("failed to add decorView "+e.getMessage());
        }
        return arrayList;
    }

    public static RelativeLayout createBorderLayout(final RectF rect, final int color, final int strokeWidth){
        if (rect == null) return null;
        Activity currentActivity = AppInspector.getInstance().getCurrentActivity();
        // The rectangle's coordinates are in the returned layout's own space; the layout fills its
        // parent and draws only the stroked border as its background. A null rect gives null.
        RelativeLayout relativeLayout = new RelativeLayout(currentActivity);
        relativeLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // setAlpha and setColorFilter are ignored, so the border always draws with the paint fixed
        // at construction.
        Drawable borderDrawable = new Drawable() {
            private Paint paint;
            {
                paint = new Paint();
                paint.setAntiAlias(true);
                paint.setDither(true);
                paint.setColor(color);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(strokeWidth);
            }
            @Override
            public void draw(Canvas canvas) {
                canvas.drawRect(rect, paint);
            }
            @Override
            public void setAlpha(int alpha) {}
            @Override
            public void setColorFilter(ColorFilter cf) {}
            @Override
            public int getOpacity() {
                return 0;
            }
        };
        setBackgroundDrawable(relativeLayout, borderDrawable);
        return relativeLayout;
    }

    public static Point getDisplaySize(){
        Point screenSize = new Point();
        try{
            Activity currentActivity = AppInspector.getInstance().getCurrentActivity();
            if (currentActivity != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    WindowMetrics windowMetrics = currentActivity.getWindowManager().getCurrentWindowMetrics();
                    // On API 30 and above, the size is the window bounds minus the system bar
                    // insets, counted even while the bars are hidden. For example, 1080x2400
                    // bounds with 63 top and 126 bottom insets give 1080x2211. Older versions read
                    // the default display's metrics instead.
                    Insets insets = windowMetrics.getWindowInsets()
                            .getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());
                    screenSize.x = windowMetrics.getBounds().width() - insets.left - insets.right;
                    screenSize.y = windowMetrics.getBounds().height() - insets.top - insets.bottom;
                }else {
                    DisplayMetrics metrics = new DisplayMetrics();
                    currentActivity.getWindowManager()
                            .getDefaultDisplay()
                            .getMetrics(metrics);
                    screenSize.x  =  metrics.widthPixels;
                    screenSize.y = metrics.heightPixels;
                }
            }
        }catch (Exception e) {
            Logger.i("Can't get screen size: " + e.getLocalizedMessage());
        }
        return screenSize;
    }

    public static @ColorInt Integer getColorWithAlpha(String color, float alpha) {
        if (TextUtils.isEmpty(color)){
            // An empty color with alpha 0 means fully transparent (0); an empty color with any
            // other alpha gives null.
            return alpha == 0f ? 0 : null;
        }
        Integer result = null;
        try{
            // For example, "#FF0000" at 0.5 becomes 0x80FF0000 because 255 * 0.5 rounds to 128. An
            // unparseable color is logged and gives null.
            result = ViewUtils.scaleAlpha(Color.parseColor(color), alpha);
        }catch (Exception e) {
            Logger.i(e.getMessage());
        }
        return result;
    }

    public static Point getContentSize(View rootView) {
        int rootWidth = rootView != null ? rootView.getWidth() : 0;
        int rootHeight = rootView != null ? rootView.getHeight() : 0;
        // A missing or not-yet-measured root falls back to the display size.
        if (rootWidth == 0 || rootHeight == 0){
            return  getDisplaySize();
        }
        View navigationBar = rootView != null ? rootView.findViewById(android.R.id.navigationBarBackground) : null;
        View statusBar = rootView != null ? rootView.findViewById(android.R.id.statusBarBackground) : null;
        Point adjustedSize = new Point(rootWidth, rootHeight);
        if (statusBar != null){
            // Subtracts the status bar and then the navigation bar, using each bar's orientation
            // as decided by adjustPointForView.
            adjustedSize = adjustPointForView(adjustedSize, statusBar);
        }
        if (navigationBar != null){
            adjustedSize = adjustPointForView(adjustedSize, navigationBar);
        }
        return adjustedSize;
    }

    public static String getViewName(View v) {
        String name = v.getClass().getSimpleName();
        // Ids above 1000 are looked up as resource entry names. When the lookup throws, the
        // numeric id is used as text; otherwise the simple class name is kept.
        if (v.getId() > 1000) {
            try {
                name = v.getResources().getResourceEntryName(v.getId());
            } catch (Exception e) {
                Logger.i("exception. message: %s", e.getMessage());
                name = v.getId() + "";
            }
        }
        return name;
    }

    public static Rect getViewRect(View view) {
        int[] coordinates = new int[2];
        view.getLocationInWindow(coordinates);
        int finalX = coordinates[0];
        float viewX = view.getX();
        // When the window location is 0 but getX is positive, getX is used instead, and likewise
        // for y. Width and height always come from the view itself.
        if (coordinates[0] == 0 && viewX > 0) {
            finalX = (int) viewX;
        }
        int finalY = coordinates[1];
        float viewY = view.getY();
        if (coordinates[1] == 0 && viewY > 0) {
            finalY = (int) viewY;
        }
        int width = view.getWidth();
        int height = view.getHeight();
        return new Rect(finalX, finalY, width+finalX, height+finalY);
    }

    public static String getHintText(EditText view) {
        String text = "";
        try{
            // A null hint throws inside the try and gives an empty string.
            text = view.getHint().toString();
        }catch (Exception ignored) { }
        return  text;
    }

    public static boolean hasPopup() {
        return getFrontPopupView() != null;
    }

    public static String getSpinnerText(Spinner view) {
        String text = "";
        try{
            final Object selectedItem = view.getSelectedItem();
            // A non-empty String item is returned directly; otherwise the selected row view is
            // labelled through getViewLabel.
            if (selectedItem instanceof String && !TextUtils.isEmpty((String) selectedItem)) return (String) selectedItem;
            View selectedView = view.getSelectedView();
            if (selectedView != null) {
                text = getViewLabel(selectedView);
            }
        }catch (Exception e){
            Logger.i(e.toString());
        }
        return text;
    }

    public static RectF getViewBoundsOnScreen(View view) {
        int[] coordinates = new int[2];
        view.getLocationOnScreen(coordinates);
        float finalX = coordinates[0];
        float viewX = view.getX();
        // Same fallback as getViewRect, but in screen coordinates; the fallback value is truncated
        // to a whole pixel.
        if (coordinates[0] == 0 && viewX > 0) {
            finalX = (int) viewX;
        }
        float finalY = coordinates[1];
        float viewY = view.getY();
        if (coordinates[1] == 0 && viewY > 0) {
            finalY = (int) viewY;
        }
        float width = view.getWidth();
        float height = view.getHeight();
        return new RectF(finalX, finalY, width+finalX, height+finalY);
    }

    public static String getTextOrDescription(TextView textView) {
        String text = "";
        try{
            text = textView.getText().toString();
            // The content description is used only when the visible text is empty.
            if (text.isEmpty() && textView.getContentDescription() != null){
                text = textView.getContentDescription().toString();
            }
        }catch (Exception e) {
            Logger.i(e.toString());
            text = "";
        }
        return text;
    }

    public static boolean isPopupOffset() {
        boolean offset = false;
        Activity currentActivity = AppInspector.getInstance().getCurrentActivity();
        if (currentActivity != null){
            View rootView = getTopRootView(currentActivity, true);
            if (rootView == null) return false;
            int[] popupLocation = ViewUtils.getLocationOnScreen(rootView);
            // True when the top root, popups included, is not placed at the screen origin.
            offset = popupLocation[0] != 0 || popupLocation[1] != 0;
        }
        return offset;
    }

    public static String getClassName(Class cls) {
        // Anonymous and local classes have no canonical name, so their binary name, such as
        // Outer$1, is used.
        String className = cls.getCanonicalName();
        if (className == null) {
            className = cls.getName();
        }
        return className;
    }

    public static boolean isPopupShowing() {
        View frontPopupView = getFrontPopupView();
        // Stricter than hasPopup: only a popup decor counts, not dialogs or other non-activity
        // roots.
        return frontPopupView != null && frontPopupView.getClass().toString().contains("PopupDecorView");
    }

    public static String truncate(String text, int limit) {
        // Null or empty text is returned as is. For example, ("abcdef", 3) gives "abc".
        return !TextUtils.isEmpty(text) && text.length()>limit ? text.substring(0, limit) : text;
    }

    public static boolean isSmallView(View view) {
        boolean result = false;
        if (view != null) {
            Point displaySize = getDisplaySize();
            // A view counts as small when its area is below 70% of the display area. For example,
            // on 1080x2211 (2,387,880 px) the limit is 1,671,516, so a 900x1200 dialog (1,080,000)
            // is small. With a zero display size nothing is small.
            float screenSize = displaySize.x * displaySize.y;
            float windowSize = view.getWidth() * view.getHeight();
            if (windowSize < screenSize * 0.70f) {
                result = true;
            }
        }
        return  result;
    }

    public static String getSimpleViewText(WeakReference viewRef) {
        try{
            // EditText is checked before TextView because it is a subclass; views of any other
            // type give an empty string.
            if (viewRef.get() instanceof EditText) {
                return getHintText((EditText) viewRef.get());
            } else if (viewRef.get() instanceof TextView) {
                return getTextOrDescription((TextView) viewRef.get());
            } else if (viewRef.get() instanceof Spinner) {
                return getSpinnerText((Spinner) viewRef.get());
            }
        }catch (Exception e) {
            Logger.i("failed to extractTextFromSimpleView "+e.getMessage());
        }
        return "";
    }

    public static Comparator descendingTimeComparator() {
        return new Comparator() {
            private int compareByTimestamp(EventInfo ev1, EventInfo ev2) {
                // Arguments are swapped so that newer timestamps sort first; Long.compare avoids
                // the overflow that subtracting timestamps could cause.
                return Long.compare(ev2.getTimestamp(), ev1.getTimestamp());
            }

            public int compare(Object o1, Object o2) {
                return compareByTimestamp((EventInfo)o1, (EventInfo)o2);
            }
        };
    }

    public static List getViewsList(Class<?> wmgCls, Object wmgObj) {
        try {
            // Depending on the platform, mViews is either a List or a View array. The List is
            // returned as the framework's own object, and the array is wrapped by Arrays.asList
            // without copying. Any other type gives an empty list, and reflection failure gives
            // null.
            Field fViews = wmgCls.getDeclaredField("mViews");
            fViews.setAccessible(true);
            Object viewsList = fViews.get(wmgObj);
            if (viewsList instanceof List)
            {
                return (List) fViews.get(wmgObj);
            }

            if (viewsList instanceof View[])
            {
                return Arrays.asList((View[]) fViews.get(wmgObj));
            }

            return new ArrayList();
        } catch (Exception e) {
            return null;
        }
    }

    public  static boolean isDialogView(View view) {
        try{
            Activity activity = AppInspector.getInstance().getCurrentActivity();
            if (activity != null) {
                // First checks the AndroidX dialog fragments of the current activity, comparing
                // the view against each fragment view's root.
                if (activity instanceof FragmentActivity){
                    List<androidx.fragment.app.Fragment> fragments = ((FragmentActivity) activity).getSupportFragmentManager().getFragments();
                    if (fragments != null && !fragments.isEmpty()){
                        for (androidx.fragment.app.Fragment fragment : fragments) {
                            if (fragment instanceof androidx.fragment.app.DialogFragment && fragment.getView() != null){
                                if (view.equals(fragment.getView().getRootView())){
                                    return true;
                                }
                            }
                        }
                    }
                }
                // Then checks framework fragments, first through the back stack entries and then,
                // on API 26 and above, through getFragments. A null framework fragment manager
                // ends the check with false.
                FragmentManager fm = activity.getFragmentManager();
                if(null == fm)
                    return false;
                try{
                    for (int i = 0; i < fm.getBackStackEntryCount(); ++i) {
                       FragmentManager.BackStackEntry stackEntry = fm.getBackStackEntryAt(i);
                       final int id = stackEntry.getId();
                        Fragment frag = fm.findFragmentById(id);
                        if (frag instanceof DialogFragment  && frag.getView() != null){
                            if (view.equals(frag.getView().getRootView())){
                                return true;
                            }
                        }
                    }
                }catch (Exception ignored){}
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                    List<Fragment> fragments = fm.getFragments();
                    if (fragments != null && !fragments.isEmpty()){
                        for (Fragment fragment : fragments) {
                            if (fragment instanceof DialogFragment && fragment.getView() != null && view.equals(fragment.getView().getRootView())){
                                return true;
                            }
                        }
                    }
                }
            }
        }catch (Exception e) {
            Logger.i(e.getMessage());
        }
        return false;
    }

    public static void addViewToDecor(Activity activity, View view, boolean forcePopup) {
        if (view == null) return;
        try{
            // With a popup or small root in front, the view goes into the activity's own decor
            // unless forcePopup is set; otherwise it goes into the top non-popup root.
            ViewGroup decorView = (ViewGroup) (!forcePopup && isPopupOrSmallRoot() ? activity.getWindow().peekDecorView() : getRootView2(activity));
            // Re-adding to the same parent is skipped. When moving, the view is detached from its
            // old parent first, because a view can have only one parent. If the target is null,
            // the view ends up detached.
            if (view.getParent() != decorView) {
                if (view.getParent() != null) {
                    ((ViewGroup)view.getParent()).removeView(view);
                }
                if (decorView != null) {
                    decorView.addView(view);
                }
            }
        }catch (Exception e) {
            Logger.i("failed to add view to decor: %s", e.getMessage());
        }
    }

    public static void removeViewFromParent(View view) {
        try{
            // The parent is assumed to be a ViewGroup; any failure is logged.
            if (view != null && view.getParent() != null) {
                ((ViewGroup)view.getParent()).removeView(view);
            }
        }catch (Exception e) {
            Logger.i("failed to remove view from decor: %s", e.getMessage());
        }
    }

    public static void setBackgroundDrawable(View view, Drawable background) {
        // Null arguments leave the view unchanged, so this cannot be used to clear a background.
        if (view != null && background != null) {
            view.setBackground(background);
        }
    }

    public static boolean isPopupOrSmallRoot() {
        // True when a popup is in front, or otherwise when the front root is small by
        // isSmallView's 70% area rule.
        boolean isPopupOrSmall = hasPopup();
        if (!isPopupOrSmall) {
            View currentRootView = getFrontRootView();
            if (currentRootView != null) {
                isPopupOrSmall = isSmallView(currentRootView);
            }
        }
        return isPopupOrSmall;
    }
}

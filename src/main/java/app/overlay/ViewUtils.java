package app.overlay;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.view.PixelCopy;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

@SuppressWarnings({"unused"})
public abstract class ViewUtils {

    // Falls back to ARGB_8888 when the config is null. On an exception the original bitmap is
    // returned, and it may be immutable, so callers that draw on the result must allow for that.
    public static Bitmap makeMutableCopy(Bitmap source) {
        try {
            Bitmap.Config config = source.getConfig();
            if (config == null) {
                config = Bitmap.Config.ARGB_8888;
            }
            return source.copy(config, true);
        } catch (Exception ex) {
            LogUtils.i(ex.getMessage());
        }
        return source;
    }

    // Finds the foreground activity by reading non-public ActivityThread state through reflection.
    // It returns the first record that is not paused and has a non-null activity, in the map's
    // iteration order. It returns null when there is none or when any reflective step throws.
    public static Activity getCurrentActivity() {
        Activity currentActivity = null;
        Object activityThread;
        try {
            // Get an instance of the ActivityThread by calling the static
            // "currentActivityThread()" method with reflection.
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            Method getActivityThread = activityThreadClass.getMethod("currentActivityThread");

            Object currentActivityThread = getActivityThread.invoke(null);
            activityThread = currentActivityThread;

            // Read the hidden "mActivities" map of activity records.
            Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
            // setAccessible lets the read succeed even though the field is not public. The same
            // applies to "paused" and "activity" below.
            activitiesField.setAccessible(true);

            Map<?, ?> activities = (Map<?, ?>) activitiesField.get(activityThread);
            for (Object activityRecord : activities.values()) {
                Class<?> activityRecordClass = activityRecord.getClass();
                Field pausedField = activityRecordClass.getDeclaredField("paused");
                pausedField.setAccessible(true);
                if (!pausedField.getBoolean(activityRecord)) {
                    Field activityField = activityRecordClass.getDeclaredField("activity");
                    activityField.setAccessible(true);
                    currentActivity = (Activity) activityField.get(activityRecord);

                    if (currentActivity != null) {
                        LogUtils.e("===getActivity  , activity found :" + currentActivity);
                        break;
                    }
                }
            }

        } catch (Exception ex) {
            LogUtils.e("===ERR Failed getActivity  , msg : " + ex.getLocalizedMessage());
        }
        return currentActivity;
    }

    // The platform default charset decides the bytes that get hashed. A null input is caught and
    // gives null.
    public static String sha512Hex(String string) {
        String sha512Hex = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-512");
            byte[] hash = digest.digest(string.getBytes(Charset.defaultCharset()));

            // Convert the byte array to a hex string
            StringBuilder stringBuilder = new StringBuilder();
            for (byte byteValue : hash) {
                // Adding 0x100 and dropping the first character pads each byte to two hex digits:
                // 0x0a becomes "10a", then "0a". The full output is 128 characters.
                stringBuilder.append(Integer.toString((byteValue & 0xff) + 0x100, 16).substring(1));
            }
            sha512Hex = stringBuilder.toString();

        } catch (Exception ex) {
            LogUtils.i("failed to generate sha512 " + ex.getMessage());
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
            LogUtils.i("getScreenNameFromURL: error parsing webview url" + ex.getMessage());
            return url;
        }
        return finalUrl;
    }

    public static boolean isNumeric(String value) {
        // The empty string is rejected before str[0] is read. A null value throws at toCharArray.
        if ("".equals(value)) {
            return false;
        }
        char[] str = value.toCharArray();
        int pos = 0;

        int length = str.length;
        if (str[0] == '-') {
            pos++;
        }

        // Hex is recognized only with a lowercase 'x' after a leading '0'. The hex digits may be
        // either case and no suffix is allowed, so "0x1F" passes and "-0x" fails.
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
        // The last character is held back from the loop so that a type suffix such as d, f or L
        // can be judged on its own afterwards.
        length--;
        boolean isDecimalPointSeen = false;
        boolean isExponentSeen = false;
        boolean isDigitSeen = false;
        boolean exponentAdded = false;
        // The loop stops before the held-back last character. It runs on to the end only while an
        // exponent marker has no digit after it yet.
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
                // Marking a digit as seen here keeps the loop from running past the end. A
                // following '+' or '-' clears it again, so "1e+5" needs the final 5 to pass, while
                // "1e+" fails.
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

        if (pos < str.length) {
            char c = str[pos];
            if (c >= '0' && c <= '9') {
                return true;
            }
            if (c == 'e' || c == 'E') {
                return false;
            }
            // Suffixes are allowed only when no exponent sign is still waiting for digits. "1.5f"
            // and "10L" pass, "1e5L" fails because L is refused after an exponent, and "1." fails
            // because '.' is not a suffix.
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
        // Reached only when nothing is left after the loop, for example for "-", which gives
        // false.
        return !exponentAdded && isDigitSeen;
    }

    // Converts a percentage of the display to pixels: 50 on a 1080-pixel-wide display gives 540.
    // Any axis other than "x" or "y" returns the value truncated, and a null axis throws.
    public static int percentToPixels(float valuePercent, String xOrY) {
        if (xOrY.equals("x")) {
            return (int) (valuePercent * ViewUtils3.getDisplaySize().x / 100.0f);
        }
        if (xOrY.equals("y")) {
            return (int) (valuePercent * ViewUtils3.getDisplaySize().y / 100.0f);
        }
        return (int) valuePercent;
    }

    // Element 0 of the path is matched against the root. Positional paths are then walked from
    // index getIndexOfListInPath()-1 down to 1, and index 0 is never applied. An empty path throws
    // at get(0). A list index of 1 or less returns the root.
    public static View findViewAtPath(View rootView, ElementDescription elementDescription) {
        if (elementDescription != null && elementDescription.getPath() != null) {
            ViewPathNode firstNode = (ViewPathNode) elementDescription.getPath().get(0);

            if (firstNode.matchesId(rootView.getId())) {
                LogUtils.e("Item has no sons.");
                return rootView;
            } else if (firstNode.isIdBased()) {
                return firstNode.findMappedView(rootView);
            } else {
                View currentLeaf = rootView;
                int listSize = elementDescription.getIndexOfListInPath();

                for (int counter = listSize - 1; counter > 0; --counter) {
                    ViewPathNode currentNode = (ViewPathNode) elementDescription.getPath().get(counter);
                    // Every intermediate view on the path has to be a ViewGroup, otherwise the
                    // cast throws.
                    currentLeaf = ((ViewGroup) currentLeaf).getChildAt(currentNode.getIndexOfChild());
                }

                return currentLeaf;
            }
        } else {
            return null;
        }
    }

    // Uses the last BubbleContainer child if there is one, otherwise contentView itself. If
    // startId is not an integer, the parse exception is caught and the chosen container is
    // returned unnumbered.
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
                View lastChild = assignAccessibilityOrder((ViewGroup) focusView, Integer.parseInt(startId));
                return lastChild;
            }
        } catch (Exception ex) {
            LogUtils.i("failed to get Accessibility View To Focus " + ex.getMessage());
        }
        return focusView;
    }

    // Gives focusable descendants consecutive ids starting at startId, in child order. Each view
    // after the first is marked to be traversed before the view numbered just before it. Existing
    // ids are overwritten, so lookups by the views' old ids stop matching. Returns the last
    // numbered view, or null if none was focusable.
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
            LogUtils.i("failed to setAccessibilityOrder " + ex.getMessage());
        }
        return lastChild;
    }

    // Walks children from last to first, unlike the top-level pass, and does not skip CtaImageView
    // instances. When lastChild is non-null, startId is unused.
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
            LogUtils.i("failed to set Accessibility Order " + ex.getMessage());
        }
        return lastChild;
    }

    // The image arrives asynchronously, so the button is returned before it has an image. The
    // target re-checks getTarget for null before setting the bitmap.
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
        int border_color = Color.parseColor(UiDefaults.COLOR_BORDER);
        // Create an EditText
        EditText editText = new EditText(context);
        editText.setMaxLines(1);
        editText.setSingleLine();
        LinearLayout.MarginLayoutParams margins = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        margins.setMargins(UiDefaults.PADDING_16, UiDefaults.PADDING_8, UiDefaults.PADDING_16, 0);
        editText.setLayoutParams(margins);

        // Set hint text
        editText.setHint(hint);
        // set preset value
        if (!TextUtils.isEmpty(initalText)) {
            editText.setText(initalText);
            editText.setSelection(initalText.length());
        }
        // Set the text and hint colors
        editText.setTextColor(Color.parseColor(UiDefaults.COLOR_TEXT_DARK));
        editText.setHintTextColor(border_color);
        editText.setPadding(UiDefaults.PADDING_4, UiDefaults.PADDING_4, UiDefaults.PADDING_4, UiDefaults.PADDING_4);


        editText.setBackgroundColor(Color.WHITE);
        // Focus is requested before the field is attached to any window.
        editText.requestFocus();
        // Create a shape drawable for the GradientDrawable
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setStroke(1, border_color); // 1px border in the border color
        shape.setCornerRadius(2); //  rounded corners on the background
        ViewUtils3.setBackgroundDrawable(editText, shape); // Set as background

        // Add EditText to the LinearLayout
        linearLayout.addView(editText);
        InputLayout inputLayout = new InputLayout(linearLayout, editText);
        return inputLayout;
    }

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

    // Any failure, whether a null input, bad Base64 or bad JSON, gives null without being logged.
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

    // Returns 0 for null. "px" values are scaled from dp only for position, size and fontSize
    // names. "%" values are scaled against parentDimension only for x, y, width and height; other
    // names keep the raw number, so "50%" for width with a parent of 400 gives 200. A value with
    // neither suffix gives -1. A non-numeric value throws NumberFormatException. The result is
    // truncated toward zero.
    public static int parseDimension(String name, String cssString, int parentDimension) {
        if (cssString == null) {
            return 0;
        }
        double value = -1;
        if (cssString.endsWith("px")) {
            cssString = cssString.replace("px", "");
            value = Double.parseDouble(cssString);
            if (name.equals("x") || name.equals("y") || name.equals("width") || name.equals("height") || name.equals("top") || name
                    .equals("bottom") || name.equals("left") || name.equals("right") || name.equals("fontSize")) {
                value = ViewUtils3.dpToPx(value);
            }
        }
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
        ImageCache.getInstance().loadImage(imageUrl, target);
        // padding
        imageView.setPadding(padding, padding, padding, padding);
    }

    public static void drawViewOverlay(Canvas screenCanvas, Bitmap tempBitmap, View croppedSubview) {
        drawDimmedView(/* input /output */screenCanvas, tempBitmap, croppedSubview);
    }

    public static void drawHighlight(Canvas highlightCanvas, RectF mHighlightRect) {
        drawRedRect(highlightCanvas, mHighlightRect);
    }

    public interface ScreenshotCallback {
        void onCaptured(byte[] screenshot);
    }

    // The no-argument Handler binds to the calling thread's Looper, so this must run on a Looper
    // thread. The flow is paused for 200 ms before capture so the screen can settle. The callback
    // always runs later, never inside this call.
    public static void captureScreenshot(final RectF highlightRect, final ScreenshotCallback callback) {
        try {
            final Activity activity = AppInspector.getInstance().getCurrentActivity();
            if (activity == null) {
                callback.onCaptured(null);
                return;
            }
            FlowManager.getInstance().pause();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        View rootView = activity.getWindow().peekDecorView();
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
                            final int[] location = new int[2];
                            rootView.getLocationInWindow(location);
                            // The copy rectangle is in window coordinates, offset by the decor
                            // view's position in the window.
                            android.graphics.Rect rect = new Rect(location[0], location[1], location[0] + rootView.getWidth(), location[1] + rootView.getHeight());
                            PixelCopy.request(activity.getWindow(), rect, bitmap, new PixelCopy.OnPixelCopyFinishedListener() {
                                @Override
                                public void onPixelCopyFinished(int pixelCopyRequestStatus) {
                                    try {
                                        FlowManager.getInstance().resume();
                                        if (pixelCopyRequestStatus == PixelCopy.SUCCESS) {
                                            Bitmap currentBitmap = ViewUtils.copyBitmap(bitmap);
                                            Canvas screenCanvas = new Canvas(currentBitmap);
                                            View croppedSubview = ((ViewGroup) ViewUtils3.getRootView2(activity)).getChildAt(0);
                                            // When the content's first child is a separate view
                                            // from the decor view, the screen is dimmed and that
                                            // view is redrawn undimmed on top.
                                            if (rootView != croppedSubview) {
                                                Bitmap tempBitmap = Bitmap.createBitmap(croppedSubview.getWidth(), croppedSubview.getHeight(), Bitmap.Config.ARGB_8888);
                                                drawViewOverlay(/* input /output */screenCanvas, tempBitmap, croppedSubview);
                                            }
                                            drawHighlight(screenCanvas, highlightRect);
                                            byte[] imageByteArray = ViewUtils.toJpegBytes(currentBitmap);
                                            callback.onCaptured(imageByteArray);
                                        }
                                    } catch (Exception ex) {
                                        callback.onCaptured(null);
                                    }
                                }
                            }, new Handler(Looper.getMainLooper()));
                        } else {
                            // SDK <= Android N
                            Bitmap bitmap = Bitmap.createBitmap(rootView.getWidth(), rootView.getHeight(), Bitmap.Config.RGB_565);
                            Canvas canvas = new Canvas(bitmap);
                            rootView.draw(canvas);
                            // Detach the bitmap from the canvas
                            canvas.setBitmap(null);
                            FlowManager.getInstance().resume();
                            byte[] imagebyteArray = ViewUtils.toJpegBytes(bitmap);
                            callback.onCaptured(imagebyteArray);
                        }
                    } catch (Exception ex) {
                        LogUtils.i(ex.getMessage());
                        callback.onCaptured(null);
                    }
                }
            }, 200);
        } catch (Exception ex) {
            LogUtils.i(ex.getMessage());
            callback.onCaptured(null);
        }
    }

    // A framework action bar counts only when it has no custom view, and in that case AppCompat is
    // not consulted. After that the support bar decides. For any other activity, a public
    // getSupportActionBar method is looked up by reflection.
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
            LogUtils.i("==ERR isActionBarActivity " + ex.getLocalizedMessage());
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

    public static Bitmap copyBitmap(Bitmap viewCapture) {
        return ViewUtils.makeMutableCopy(viewCapture);
    }

    // inSampleSize 2 halves each dimension, so 1000x800 decodes to 500x400 at about a quarter of
    // the memory. Data that cannot be decoded gives null.
    public static Bitmap decodeSampledBitmap(byte[] data) {
        if (data != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 2;
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        }
        return null;
    }


    // Checks whether the app's own package holds the permission, and returns false on any
    // exception.
    public static boolean hasPermission(Context context, String permission) {
        boolean hasPermission = false;
        try {
            int res = context.getPackageManager().checkPermission(permission
                    , context.getPackageName());

            hasPermission = (res == PackageManager.PERMISSION_GRANTED);
        } catch (Exception ex) {
            LogUtils.i("Failed to check permissions [" + permission + "] , " + ex.getMessage());
        }
        return hasPermission;
    }


    // Runs synchronously. Returns null when there is no config, when screenshotMode is "off", when
    // there is no activity or decor view, or on any exception.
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
                View decorView = activity.getWindow().peekDecorView();
                View rootView = decorView;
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

                    // This fallback draws the root's first child on white, then dims the screen
                    // and overlays the cropped subview.
                    View rootContainerView = ((ViewGroup) rootView.getRootView()).getChildAt(0);
                    View croppedSubview = ((ViewGroup) ViewUtils3.getRootView2(activity)).getChildAt(0);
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

                screenCanvas.drawRect(highlightRect, prop);

                Bitmap bitmapToSend = currentBitmap;
                imagebyteArray = compressToJpeg(bitmapToSend);
            }
        } catch (Exception ex) {
            LogUtils.i("failed to take a screenshot " + ex.getMessage());
        }
        return imagebyteArray;
    }

    // DARKEN keeps the darker value of each channel, so the 0xffcccccc fill clamps every lighter
    // pixel to light gray and leaves darker pixels as they are. The subview is then drawn at full
    // brightness over it. On-screen coordinates are used as canvas coordinates, so the screen
    // canvas is assumed to start at the screen's top-left corner. Failures are logged and leave
    // the canvas partly drawn.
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
            int[] svLocationOnScreen   = ViewUtils2.getLocationOnScreen(croppedSubview);
            // draw the image
            screenCanvas.drawBitmap(subviewBitmap, svLocationOnScreen[0], svLocationOnScreen[1], null);
        }
        catch (Exception ex ){
            LogUtils.i("failed to add dialog to screen "+ex.getMessage() );
        }


    }

    // The 10-pixel stroke is centred on the rectangle's edge, so half of it falls outside the
    // rectangle.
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

    // Quality 100 gives the largest JPEG output. A null bitmap throws.
    public static byte[] compressToJpeg(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        return stream.toByteArray();
    }

    // The inverse of percentToPixels: 540 on a 1080-pixel-wide display gives 50. Any other axis
    // returns the value unchanged. A zero display size gives Infinity or NaN rather than an
    // exception.
    public static float pxToPercent(float value, String xOry) {
        try {
            if (xOry.equals("x")) {
                value = (value * 100.0f) / (float) ViewUtils3.getDisplaySize().x; // device.widthPixels;
            }
            if (xOry.equals("y")) {
                value = (value * 100.0f) / (float) ViewUtils3.getDisplaySize().y; // device.heightPixels;
            }
        } catch (Exception ex) {
            LogUtils.i("Failed to convert px to % " + ex.getMessage());
        }
        return value;
    }

    // Base64.DEFAULT wraps lines and ends the output with a newline. A null input gives null.
    public static String base64Encode(String s_struct) {
        String base64_encoded_string = null;
        try {
            base64_encoded_string = Base64.encodeToString(
                s_struct.getBytes("UTF-8"),
                Base64.DEFAULT);
        } catch (Exception e) {
            LogUtils.i("base64encode Exception: " + e);
        }

        return base64_encoded_string;
    }

    // Collects the text between "ACTION(" and the first ')' after it, grouped by action in the
    // fixed order below rather than in log order. Duplicates are kept. A null or empty log gives
    // an empty list.
    public static List extractInteractedElements(String logCat) {
        List interactedElements = new ArrayList();
        String actions[] = {"ELEMENT_WAS_INTERACTED", "ELEMENT_WAS_NOT_INTERACTED",
            "ELEMENT_IS_INTERACTED"};
        for (String action : actions) {
            // Regex pattern to match the tags of this action
            if (TextUtils.isEmpty(logCat) || !logCat.contains(action)) {
                continue;
            }

            // The action names contain no regex metacharacters, so concatenating them matches them
            // literally. The lazy group stops at the first ')', so an id that contains ')' is cut
            // short.
            String regex = action + "\\((.*?)\\)";
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(logCat);
            // Find and extract matches
            while (matcher.find()) {
                String elementId = matcher.group(1);
                interactedElements.add(elementId);
            }
        }
        return interactedElements;
    }


}

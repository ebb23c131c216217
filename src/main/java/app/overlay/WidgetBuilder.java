/*
 * Builds Android views for overlay elements from an InAppElement and the ViewStyle parsed from its
 * style data. createView switches on the element type and makes check boxes, radio buttons, text
 * views, CTA buttons, plain rectangles, step web views or images, and wraps the result in a shadow
 * container when the style has a shadow. The helper methods set fonts, text, alignment, text
 * effects, layered backgrounds and margins. Both applyBackground and applyShadow finish by calling
 * applyPositioning, which measures the view and computes its margins inside the overlay's layout
 * params. Images load asynchronously through ImageCache into BitmapTarget callbacks, and text
 * comes from the LanguageMap translation first, then the element's raw fields.
 */
package app.overlay;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatRadioButton;

import app.model.Promotion;
import app.model.Step;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Abstract, and every member shown is static, so the class works only as a holder of builder
 * functions and is never instantiated itself.
 */
public abstract class WidgetBuilder {
    /**
     * Maps a weight word to a system sans-serif family name and always creates the typeface with
     * NORMAL style, so the weight comes only from the family. For example, "semibold" gives
     * "sans-serif-medium". Any word not in the map, including null (HashMap.containsKey(null) is
     * false here), falls back to plain "sans-serif". The map is rebuilt on every call.
     */
    public static Typeface getRobotoTypeface(String translate) {
        Map<String, String> ttyMap = new HashMap<>();
        ttyMap.put("ultralight", "sans-serif-thin");
        ttyMap.put("thin","sans-serif-thin");
        ttyMap.put("semibold","sans-serif-medium");
        ttyMap.put("medium","sans-serif-medium");
        ttyMap.put("light","sans-serif-light");
        ttyMap.put("bold", "sans-serif-bold");
        ttyMap.put("heavy","sans-serif-black");
        ttyMap.put("black","sans-serif-black");
        ttyMap.put("regular","sans-serif");
        String type = "sans-serif";
        if (ttyMap.containsKey(translate)) {
            type = ttyMap.get(translate);
        }
        return Typeface.create(type, Typeface.NORMAL);
    }

    /**
     * Returns a new bitmap that is larger than the input by the border width on each side. For a
     * 100×50 input and a resolved width of 4, the output is 108×58 and the image fills the rect
     * (4,4)-(104,54). The input is clipped to a rounded-rect path, and a stroke is optionally
     * drawn along that same path.
     */
    public static Bitmap roundBitmap(Bitmap input, ViewStyle viewStyle) {
        int borderWidth = 0;
        if (viewStyle != null) {
            borderWidth = viewStyle.getResolvedWidth();
        }
        int inputWidth = input.getWidth();
        int inputHeight = input.getHeight();
        Bitmap output = Bitmap.createBitmap(inputWidth + 2 * borderWidth, inputHeight + 2 * borderWidth, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paintColor = new Paint();
        Rect rect = new Rect(borderWidth, borderWidth, inputWidth + borderWidth, inputHeight + borderWidth);
        RectF rectF = new RectF(rect);
        paintColor.setAntiAlias(true);
        // Clears the new canvas to fully transparent, so everything outside the rounded mask stays
        // transparent in the result.
        canvas.drawARGB(0, 0, 0, 0);
        paintColor.setColor(0xff424242);
        float[] corners;
        if (viewStyle != null && viewStyle.getCorners() != null) {
            corners = viewStyle.getCorners().toFloatArray();
            // Each corner value is truncated to an int before the dp-to-px conversion, so 4.7 dp
            // is treated as 4 dp.
            for (int i = 0; i < corners.length; i++) {
                corners[i] = ViewUtils.dpToPx((int) corners[i]);
            }
        } else {
            // Without explicit corners, getHeight() is used as one radius in dp for all eight
            // radii. A value of 0 gives square corners.
            int defaultSize = (viewStyle != null && viewStyle.getHeight() != 0) ? viewStyle.getHeight() : 0;
            float radius = ViewUtils.dpToPx(defaultSize);
            corners = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};

        }
        Path path = new Path();
        path.addRoundRect(rectF, corners, Path.Direction.CW);
        canvas.drawPath(path, paintColor);
        // With SRC_IN, the bitmap drawn next keeps only the pixels where the mask already has
        // alpha, and it takes its colours from the input. The input therefore shows only inside
        // the rounded path, and the mask colour itself never reaches the output.
        paintColor.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(input, null, rect, paintColor);
        if (viewStyle != null && viewStyle.getResolvedWidth() > 0) {
            Paint pathPaint = new Paint();
            // A stroke is centred on the path, so half of the border width falls over the image
            // edge and half over the transparent margin that was added around it.
            pathPaint.setStrokeWidth(viewStyle.getResolvedWidth());
            // The border stroke is drawn only when getBorderStrokeColor() supplies a colour, even if a
            // width is set.
            if (viewStyle.getBorderStrokeColor() != null) {
                pathPaint.setColor(viewStyle.getBorderStrokeColor());
                pathPaint.setStrokeCap(Paint.Cap.ROUND);
                pathPaint.setStyle(Paint.Style.STROKE);
                pathPaint.setAntiAlias(true);
                rectF.top -= borderWidth / 2f;
                rectF.left -= borderWidth / 2f;
                rectF.bottom += borderWidth / 2f;
                rectF.right += borderWidth / 2f;
                canvas.drawPath(path, pathPaint);
            }

        }

        return output;
    }

    /**
     * Builds a linear or radial shader sized from the style, resolved against the given params. It
     * returns null when the gradient type or colours are missing, when the type is neither
     * "linear" nor radial with a position, or when anything throws. The value of getFillColor() is
     * parsed as the width and getStrokeWidth() as the height. Either one may be "auto", in which
     * case getAlpha() acts as a width-to-height ratio.
     */
    public static Shader createGradient(RelativeLayout.LayoutParams params, ViewStyle viewStyle, ViewStyle.Gradient style) {
        try {
            if (style.getType() != null && style.getColors() != null) {
                int[] colors = style.getColors();
                int width = params.width;
                int height = params.height;
                // An "auto" width is the parsed height times getAlpha(). For example, a height
                // that resolves to 200 with an alpha of 1.5 gives a width of 300.
                if (viewStyle.getFillColor().equals("auto")) {
                    width = (int) (ViewUtils.parseDimension("height", viewStyle.getStrokeWidth(), height) * viewStyle.getAlpha());
                } else {
                    width = ViewUtils.parseDimension("width", viewStyle.getFillColor(), width);
                }
                // An "auto" height is the width parsed against the original params.width, divided
                // by getAlpha(). It does not use the adjusted width computed just above.
                if (viewStyle.getStrokeWidth().equals("auto")) {
                    height = (int) (ViewUtils.parseDimension("width", viewStyle.getFillColor(), params.width) / viewStyle.getAlpha());
                } else {
                    height = ViewUtils.parseDimension("height", viewStyle.getStrokeWidth(), height);
                }
                if (style.getType().equals("linear")) {
                    // paddingForRotation returns the start and end points (x0, y0, x1, y1) for the
                    // angle over the width×height box. The positions argument is null, so the
                    // colours are spread evenly, and CLAMP repeats the end colours beyond the
                    // line.
                    int[] pos = ViewUtils.paddingForRotation(style.getAngle(), width, height);
                    return new LinearGradient(pos[0], pos[1], pos[2], pos[3], colors, null, Shader.TileMode.CLAMP);
                } else if (style.getType().equals("radial") && style.getPosition() != null) {
                    int[] pos = ViewUtils.coordinatesForPosition(style.getPosition(), width, height);
                    int widthReference = ViewUtils.parseDimension("width", viewStyle.getFillColor(), params.width);
                    int heightReference = ViewUtils.parseDimension("height", viewStyle.getStrokeWidth(), params.height);
                    // The radius is the smaller of the width and height parsed against the
                    // original params, not the "auto"-adjusted values. For 300×200 the radius is
                    // 200.
                    int radius = Math.min(widthReference, heightReference);

                    // An off-centre origin gets 1.5 times the radius (200 becomes 300), so the
                    // gradient still reaches the far side of the box.
                    if (style.getPosition().equals("center")) {
                        return new RadialGradient(pos[0], pos[1], radius, colors, null, Shader.TileMode.CLAMP);
                    } else {
                        return new RadialGradient(pos[0], pos[1], (int) (radius * 1.5), colors, null, Shader.TileMode.CLAMP);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, such as an unparsable dimension or a null style field, is logged and
            // ends in a null return. Callers check for null before installing the shader.
            Logger.warn("failed to create gradient color " + e.getMessage());
        }

        return null;
    }

    /**
     * Reads the font name from getImageSource(). "roboto" in any letter case, together with a
     * non-null getSubtitle() weight, maps to a system family. Any other name goes to FontCache. An
     * empty or null name, or an exception, returns null, which the callers pass on to setTypeface.
     */
    public static Typeface resolveTypeface(Context context, ViewStyle viewStyle) {
        try {
            String fontName = viewStyle.getImageSource();
            if (!TextUtils.isEmpty(fontName)) {
                if (fontName.equalsIgnoreCase("roboto") && viewStyle.getSubtitle() != null) {
                    return getRobotoTypeface(viewStyle.getSubtitle());
                }

                return FontCache.getInstance().getTypeface(context, fontName);
            }
        } catch (Exception e) {
            Logger.warn(e.getMessage());
        }
        return null;
    }

    /**
     * Joins getIcon() and getIconUrl() with an underscore and matches the pair in either order.
     * For example, "bold_italic" and "italic_bold" both give BOLD|ITALIC. Any other pair, such as
     * "none_none" or one containing the text "null" from a null value, stays NORMAL.
     */
    public static int getTypefaceStyle(ViewStyle viewStyle) {
        String key = viewStyle.getIcon() + '_' + viewStyle.getIconUrl();
        int style = Typeface.NORMAL;
        switch (key) {
            case "none_italic":
            case "italic_none":
                style = Typeface.ITALIC;
                break;
            case "italic_bold":
            case "bold_italic":
                style = Typeface.BOLD | Typeface.ITALIC;
                break;
            case "none_bold":
            case "bold_none":
                style = Typeface.BOLD;
                break;
        }

        return style;
    }

    /**
     * Builds the view for one element. It returns null for an unknown type, for "mask", and when
     * parsing or building throws. Every non-null result gets the fixed view tag, and the shadow
     * wrapper is applied when the style has a shadow.
     */
    public static View createView(Context context, Promotion promotion, InAppElement inAppElement, RelativeLayout.LayoutParams mediaLayoutParams, CtaHolder.CtaListener actionListener) {
        try {
            View child;
            ViewStyle style = ViewStyleParser.parseViewStyle(inAppElement.getStyle());
            // The default branch is listed first, but a switch on a string still matches every
            // named case before falling back to default.
            switch (inAppElement.getType()) {
                default:
                    child = null;
                    break;
                case "checkbox-item": {
                    CompoundButton checkBox = new AppCompatCheckBox(ViewUtils.wrapThemedContext(context));
                    applyTextContent(context, checkBox, inAppElement, style, promotion, mediaLayoutParams, actionListener);
                    // The indicator is drawn at half the pixel size of the font size taken as dp.
                    // For example, a font size of 24 gives an indicator half as large as 24 dp in
                    // pixels.
                    int checkBoxSize = ViewUtils.dpToPxInt((int) style.getFontSize());
                    applyCheckIndicator(context, checkBox, android.R.attr.listChoiceIndicatorMultiple, checkBoxSize / 2);
                    child = checkBox;
                }
                break;
                case "radio-item": {
                    CompoundButton rbtn = new AppCompatRadioButton(ViewUtils.wrapThemedContext(context));
                    applyTextContent(context, rbtn, inAppElement, style, promotion, mediaLayoutParams, actionListener);
                    int radioSize = ViewUtils.dpToPxInt((int) style.getFontSize());
                    applyCheckIndicator(context, rbtn, android.R.attr.listChoiceIndicatorSingle, radioSize / 2);
                    child = rbtn;
                }
                break;

                case "text": {
                    TextView textView = new TextView(context);
                    applyTextContent(context, textView, inAppElement, style, promotion, mediaLayoutParams, actionListener);
                    child = textView;
                }
                break;

                case "group":
                    child = ViewFactory.createView(context, promotion, inAppElement, mediaLayoutParams, actionListener);
                    break;

                case "input":
                    child = WidgetFactory.createWidget(context, promotion, inAppElement, mediaLayoutParams, actionListener);
                    break;
                case "btn": {
                    CtaButton2 button = new CtaButton2(context, null, android.R.style.Holo_ButtonBar);
                    // A translated "text" field wins. When the translation is empty, the element's
                    // raw text is used.
                    String trans = LanguageMap.getInstance().translate(inAppElement.getTranslatableFields(), "text");
                    if (TextUtils.isEmpty(trans)) {
                        trans = inAppElement.getText();
                    }
                    CharSequence text;
                    // Rich text replaces the plain text entirely and skips applyFont, so a font
                    // set in the style applies only to the plain-text path.
                    if (inAppElement.getRichText() != null) {
                        text = DeltaTextBuilder.buildDocument(inAppElement.getRichText(), promotion.getPromotionId(), actionListener);
                    } else {
                        applyFont(context, button, style);
                        text = resolveText(context, trans.trim());
                    }
                    button.setText(text);
                    applyTextEffects(button, mediaLayoutParams, style);
                    applyTextAlignment(button, style);
                    // A font size of 0 keeps the button's default size. Any other value is
                    // converted from px to dp and applied in sp units.
                    if (style.getFontSize() != 0D)
                        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, ViewUtils.pxToDp(style.getFontSize()));
                    if (!TextUtils.isEmpty(style.getDescription())) {
                        // getDescription() holds the text colour string. Color.parseColor throws
                        // on a malformed value, and the outer catch then makes the whole element
                        // null.
                        button.setTextColor(Color.parseColor(style.getDescription().trim()));
                    }
                    applyBackground(button, mediaLayoutParams, style);
                    // In this branch getBorder() carries an icon URL and an accessibility label.
                    // The icon loads asynchronously and is set on the button once the bitmap is
                    // ready.
                    if (style.getBorder() != null && !TextUtils.isEmpty(style.getBorder().getUrl())) {

                        button.setStyle(style.getBorder());
                        String iconUrl = style.getBorder().getUrl();
                        if (iconUrl != null) {
                            BitmapTarget target = new BitmapTarget(button) {
                                @Override
                                public void onBitmapReady(Bitmap bitmap) {
                                    CtaButton2 button = (CtaButton2) getTarget();
                                    // The null check covers a target that no longer holds the
                                    // button by the time the bitmap arrives.
                                    if (button != null) {
                                        button.setIcon(bitmap);
                                    }
                                }
                            };
                            ImageCache.getInstance().loadImage(iconUrl, target);
                        }
                        if (!TextUtils.isEmpty(style.getBorder().getAccessibilityLabel())) {
                            String trans1 = LanguageMap.getInstance().translate(inAppElement.getTranslatableFields(), "accessibilityLabel");
                            if (TextUtils.isEmpty(trans1)) {
                                trans1 = style.getBorder().getAccessibilityLabel();
                            }
                            // The content description is the label, a space, then the resolved
                            // button text. For example, "Arrow" and "Next" give "Arrow Next".
                            button.setContentDescription(trans1 + ' ' + resolveText(context, trans.trim()));
                        }

                    }
                    // CTA data is attached only when the element has a cta string, and the
                    // listener only when one was supplied.
                    if (!TextUtils.isEmpty(inAppElement.getCta())) {
                        button.setCta(inAppElement.getCta());
                        button.setCtaId(inAppElement.getCtaId());
                        button.setPromotionId(inAppElement.getMessageId());
                        if (actionListener != null) {
                            button.setCtaListener(actionListener);
                        }
                    }
                    // Clearing the transformation method drops any transformation from the button
                    // theme, such as all-caps, so the text shows exactly as given.
                    button.setTransformationMethod(null);
                    button.setPaintFlags(button.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                    button.setFocusable(true);

                    child = button;

                    // For a submit CTA, a listener that also implements ElementCallback is handed
                    // the button right away, at creation time, not on a click.
                    if (inAppElement.getCta().equals("abbi://submit") && actionListener instanceof ElementCallback) {
                        ElementCallback elementCallback = (ElementCallback) actionListener;
                        elementCallback.onElementSelected(button);
                    }
                }
                break;
                // A rectangle is a CtaButton with only a background. It becomes clickable only
                // when there is both a CTA and a listener, and its accessibility flag follows the
                // app config when one exists.
                case "rect": {
                    CtaButton button = new CtaButton(context);
                    child = button;
                    applyBackground(child, mediaLayoutParams, style);
                    if (!TextUtils.isEmpty(inAppElement.getCta())) {
                        button.setCta(inAppElement.getCta());
                        button.setCtaId(inAppElement.getCtaId());
                        button.setPromotionId(inAppElement.getMessageId());
                        if (actionListener != null) {
                            child.setClickable(true);
                            button.setCtaListener(actionListener);
                            AppConfig config = AppInspector.getInstance().getConfigValue();
                            if (config != null) {
                                button.setAppAccessibilityEnabled(config.isAccessibilityEnabled());
                            }
                        }
                        // A "none" CTA removes the rectangle from focus traversal and from
                        // accessibility services.
                        if (inAppElement.getCta().equals("abbi://none")) {
                            child.setFocusable(false);
                            child.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                        }
                    }

                    if (inAppElement.getCta().equals("abbi://submit") && actionListener instanceof ElementCallback) {
                        ElementCallback elementCallback = (ElementCallback) actionListener;
                        elementCallback.onElementSelected(button);
                    }
                }
                break;
                case "url":
                    // a flow renders the web view of its current step
                    Promotion current = promotion;
                    if (promotion instanceof Flow) {
                        Flow flow = (Flow) promotion;
                        current = flow.getCurrentStep();
                    }
                    // When neither the promotion nor the flow's current step is a Step, the
                    // element yields no view.
                    if (current instanceof Step) {
                        PromoView promo = new PromoView(context, (Step) current, style, inAppElement, actionListener);
                        child = promo;
                        applyBackground(child, mediaLayoutParams, style);
                    } else {
                        child = null;
                    }
                    break;
                // The accessibility label comes from style.getText(), but only when that is
                // non-empty, and a non-empty "accessibilityLabel" translation replaces it. A URL
                // ending in "gif" is tried as an animated CtaImageView2 first. Any other URL, or a
                // failure on that path, falls back to a statically loaded CtaImageView.
                case "img": {
                    RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    final String url = inAppElement.getUrl();
                    String accessibilityLabel = null;
                    if (!TextUtils.isEmpty(style.getText())) {
                        String trans = LanguageMap.getInstance().translate(inAppElement.getTranslatableFields(), "accessibilityLabel");
                        accessibilityLabel = style.getText();
                        if (!TextUtils.isEmpty(trans)) {
                            accessibilityLabel = trans;
                        }
                    }
                    // The check is case-sensitive and looks only at the last three characters, so
                    // "photo.GIF" takes the static path and any URL ending in "gif" takes the
                    // animated path.
                    if (url.endsWith("gif")) {
                        try {
                            CtaImageView2 imageView = new CtaImageView2(context, null, style, url);
                            child = imageView;
                            child.setLayoutParams(imageParams);
                            applyPositioning(child, imageParams, mediaLayoutParams, style);
                            if (!TextUtils.isEmpty(accessibilityLabel)) {
                                child.setContentDescription(accessibilityLabel);
                                child.setFocusable(true);
                            }
                            imageView.setScaleType(style.getScaleType());
                            // A missing opacity means fully opaque (1).
                            float alpha = style.getOpacity() != null ? style.getOpacity() : 1f;
                            child.setAlpha(alpha);
                        } catch (Exception e) {
                            Logger.warn(e.getMessage());
                            child = null;
                        }
                    } else {
                        child = null;
                    }
                    // Reached both for URLs that do not end in "gif" and for a gif view whose
                    // construction threw.
                    if (child == null) {
                        CtaImageView imageView = createImageView(context, imageParams, mediaLayoutParams, url, style);
                        child = imageView;
                        imageView.setScaleType(style.getScaleType());
                        float alpha = style.getOpacity() != null ? style.getOpacity() : 1f;
                        child.setAlpha(alpha);
                        applyPositioning(child, imageParams, mediaLayoutParams, style);
                        if (!TextUtils.isEmpty(accessibilityLabel)) {
                            child.setContentDescription(accessibilityLabel);
                            child.setFocusable(true);
                        }
                    }
                }
                break;
                case "mask":
                    return null;
            }
            try {
                // The wrapper is a match-parent RelativeLayout. The glow FrameLayout is added
                // first, so it draws underneath, and the element draws on top. The glow gets the
                // shadow drawable and the same positioning as the element.
                if (child != null && style.getShadow() != null) {
                    RelativeLayout parent = new RelativeLayout(context);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    parent.setLayoutParams(params);
                    FrameLayout glow = new FrameLayout(context);
                    applyShadow(glow, mediaLayoutParams, style);
                    parent.addView(glow);
                    parent.addView(child);
                    child = parent;
                }

            } catch (Exception e) {
                // The catch covers a failure while building the wrapper. If it throws before the
                // child is replaced, the unwrapped child is returned.
                Logger.warn("failed to add shadow " + e.getMessage());
            }
            if (child != null) {
                // When a shadow wrapper exists, it is the view that gets tagged, not the inner
                // element.
                child.setTag("WALKME_VIEW");
            }
            return child;
        } catch (Exception e) {
            Logger.exception(e);
            return null;
        }
    }

    /**
     * Computes the decode size with the same width and height rules as createGradient, resolved
     * against the media params. For example, a height that resolves to 120 with getAlpha() of 2
     * and a width of "auto" requests 240×120. The image view is returned at once, and the bitmap
     * is filled in when loading finishes.
     */
    public static CtaImageView createImageView(Context context, ViewGroup.LayoutParams params, RelativeLayout.LayoutParams mediaLayoutParams, String source, ViewStyle style) {
        CtaImageView imageView = new CtaImageView(context, style);
        imageView.setLayoutParams(params);
        int height;
        int width;
        if (style.getFillColor().equals("auto")) {
            width = (int) (ViewUtils.parseDimension("height", style.getStrokeWidth(), mediaLayoutParams.height) * style.getAlpha());
        } else {
            width = ViewUtils.parseDimension("width", style.getFillColor(), mediaLayoutParams.width);
        }
        if (style.getStrokeWidth().equals("auto")) {
            height = (int) (ViewUtils.parseDimension("width", style.getFillColor(), mediaLayoutParams.width) / style.getAlpha());
        } else {
            height = ViewUtils.parseDimension("height", style.getStrokeWidth(), mediaLayoutParams.height);
        }

        BitmapTarget target = new BitmapTarget(imageView) {
            @Override
            public void onBitmapReady(Bitmap bitmap) {
                ImageView view = (ImageView) getTarget();
                if (view != null) {
                    view.setImageBitmap(bitmap);
                }
            }
        };
        ImageCache.getInstance().loadImageSized(source, target, width, height);
        return imageView;
    }

    /**
     * Same as createImageView but with a null style and no target size, so the image is requested
     * at whatever size loadImage delivers.
     */
    public static CtaImageView createUnsizedImageView(Context context, ViewGroup.LayoutParams params, String source) {
        CtaImageView imageView = new CtaImageView(context, null);
        imageView.setLayoutParams(params);
        BitmapTarget target = new BitmapTarget(imageView) {
            @Override
            public void onBitmapReady(Bitmap bitmap) {
                ImageView view = (ImageView) getTarget();
                if (view != null) {
                    view.setImageBitmap(bitmap);
                }
            }
        };
        ImageCache.getInstance().loadImage(source, target);
        return imageView;
    }

    /**
     * Makes an 80×80 close icon with 20-unit top and right margins, aligned to the parent's right
     * edge. These are raw layout-param pixels, not dp. The icon carries the close CTA with id -1
     * and the given promotion id. Any exception is logged and the method returns null.
     */
    public static CtaImageView createCloseButton(Context context, String promotionId, CtaHolder.CtaListener actionListener) {
        try {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.topMargin = 20;
            params.rightMargin = 20;
            params.width = 80;
            params.height = 80;
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            CtaImageView imageView = createUnsizedImageView(context, params, CampaignKeys.closeIconPath);
            imageView.setCta("abbi://close");
            imageView.setCtaId(-1);
            imageView.setPromotionId(promotionId);
            imageView.setContentDescription("close");
            AppConfig config = AppInspector.getInstance().getConfigValue();
            if (config != null) {
                imageView.setAppAccessibilityEnabled(config.isAccessibilityEnabled());
            }
            if (actionListener != null) {
                imageView.setClickable(true);
                imageView.setCtaListener(actionListener);
            }
            imageView.setTag("WALKME_VIEW");
            return imageView;
        } catch (Exception e) {
            Logger.warn("Failed creating 'X' button. for promotion: " + promotionId + " message: %s", e.getMessage());
        }
        return null;
    }

    /**
     * Text wrapped in square brackets names a string resource in the app package. For example,
     * "[welcome_title]" returns that resource's value when it exists and is non-empty, and
     * otherwise returns "welcome_title". Every bracket is removed, inner ones too, so "[a[b]]" is
     * looked up as "ab". A null text throws inside the try and returns an empty string.
     */
    public static String resolveText(Context context, String text) {
        try {
            if (text.startsWith("[") && text.endsWith("]")) {
                text = text.replace("[", "");
                text = text.replace("]", "");
                Resources resources = context.getResources();
                int id = resources.getIdentifier(text, "string", context.getPackageName());
                // getIdentifier returns 0 when no resource has that name, so the method falls
                // through to the unbracketed name.
                if (id > 0) {
                    String txt = resources.getString(id);
                    if (!"".equals(txt)) {
                        return txt;
                    }
                }
            }
            return text;
        } catch (Exception e) {
            Logger.warn("txt: %s. error: %s", text, e.getMessage());
        }
        return "";
    }

    /**
     * Resolves a theme attribute to a drawable resource id and loads that drawable from the system
     * resources. It wraps the drawable in a LayerDrawable that reports checkBoxSize as its
     * intrinsic width and height, so the button draws the indicator at that square size. If
     * resolving or loading fails, the button keeps its default indicator.
     */
    public static void applyCheckIndicator(Context context, final CompoundButton checkBox, int id, final int checkBoxSize) {
        try {
            TypedValue outValue = new TypedValue();
            context.getTheme().resolveAttribute(id, outValue, true);
            int checkMarkResId = outValue.resourceId;
            final Drawable checkMarkDrawable = Resources.getSystem().getDrawable(checkMarkResId, context.getTheme());
            if (checkMarkDrawable != null) {
                checkBox.setButtonDrawable(new LayerDrawable(new Drawable[]{checkMarkDrawable}) {
                    @Override
                    public int getIntrinsicHeight() {
                        return checkBoxSize;
                    }

                    @Override
                    public int getIntrinsicWidth() {
                        return checkBoxSize;
                    }
                });
            }
        } catch (Exception ex) {
            Logger.warn(ex.getMessage());
        }
    }


    /**
     * Fills a text view from either rich text or plain text. Both paths end with the hint, text
     * effects, alignment and paint flags. The rich path builds a document with clickable parts.
     * The plain path sets multi-line scrollable text with the style's font, size, colour and line
     * spacing.
     */
    public static void applyTextContent(Context context, TextView textView, InAppElement inAppElement, ViewStyle style, Promotion promotion, RelativeLayout.LayoutParams mediaLayoutParams, CtaHolder.CtaListener actionListener) {
        if (inAppElement.getRichText() != null) {
            SpannableStringBuilder document = DeltaTextBuilder.buildDocument(inAppElement.getRichText(), promotion.getPromotionId(), actionListener);
            textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            textView.setText(document);
            try {
                // The link movement method is installed only when some span is a ClickableSpan,
                // because it makes the view take taps on links. If reading the spans throws, the
                // method is installed anyway.
                Object[] spans = document.getSpans(0, document.length(), Object.class);
                boolean found = false;
                for (Object span : spans) {
                    if (span instanceof ClickableSpan) {
                        found = true;
                        break;
                    }
                }
                if (found) {
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                }
            } catch (Exception e) {
                Logger.warn("failed to get all the objectSpans " + e.getMessage());
                textView.setMovementMethod(LinkMovementMethod.getInstance());
            }
            applyBackground(textView, mediaLayoutParams, style);
            textView.setFocusable(true);
        } else {
            // The centred gravity here is a starting value; applyTextAlignment near the end can
            // replace it.
            textView.setGravity(Gravity.CENTER);
            textView.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
            textView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_LONG_MESSAGE);
            textView.setSingleLine(false);
            textView.setFocusable(true);
            textView.setTextScaleX(1.0f);
            // getScale() is the line-spacing multiplier, with no extra spacing added.
            textView.setLineSpacing(0, style.getScale());
            textView.setMovementMethod(new ScrollingMovementMethod());

            applyFont(context, textView, style);

            String text = LanguageMap.getInstance().translate(inAppElement.getTranslatableFields(), "text");
            if (TextUtils.isEmpty(text)) {
                text = inAppElement.getText();
            }
            textView.setText(resolveText(context, text));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, ViewUtils.pxToDp(style.getFontSize()));
            String description = style.getDescription();
            // A colour string of two characters or fewer, such as "" or "#f", is skipped, and the
            // theme colour is kept.
            if (description != null && description.length() > 2) {
                textView.setTextColor(Color.parseColor(style.getDescription()));
            }

            applyBackground(textView, mediaLayoutParams, style);
            // When the style resolves no colour, the background colour is set to transparent after
            // applyBackground has run.
            if (style.resolveColor() == null) {
                textView.setBackgroundColor(Color.TRANSPARENT);
            }
        }
        // The hint comes from the "accessibilityHint" translation, falling back to getIconName(),
        // and is set only when getIconName() is non-empty.
        if (!TextUtils.isEmpty(style.getIconName())) {
            String accessibilityLabel = LanguageMap.getInstance().translate(inAppElement.getTranslatableFields(), "accessibilityHint");
            if (TextUtils.isEmpty(accessibilityLabel)) {
                accessibilityLabel = style.getIconName();
            }
            textView.setHint(accessibilityLabel);
        }
        applyTextEffects(textView, mediaLayoutParams, style);
        applyTextAlignment(textView, style);
        // Adds subpixel positioning and anti-aliasing on top of the flags already set, including
        // the underline that applyFont may have set.
        textView.setPaintFlags(textView.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * Applies the resolved typeface with the bold or italic style from getTypefaceStyle. A null
     * typeface and NORMAL style are passed on as they are. When getBadgeText() is "underline",
     * setPaintFlags sets only the underline flag. Callers then OR the anti-alias and subpixel
     * flags back in, both in applyTextContent and in createView for buttons.
     */
    public static void applyFont(Context context, TextView textView, ViewStyle style) {
        String fontName = style.getImageSource();
        try {
            Typeface typeface = resolveTypeface(context, style);
            int typeStyle = getTypefaceStyle(style);
            textView.setTypeface(typeface, typeStyle);
            boolean isUnderlined = "underline".equals(style.getBadgeText());
            if (isUnderlined) {
                textView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
            }
        } catch (Exception e) {
            Logger.error("==ERR Failed to apply custom font [" + fontName + "] ==> Default Font" + e.getLocalizedMessage());
        }
    }

    /**
     * Here mediaLayoutParams is the view's own params, which this method writes, and
     * overlayLayoutParams is the container whose size it reads. First it settles the view's size:
     * the style size when positive, otherwise the measured size. Then it derives the top and left
     * offsets from the style's offsets, edges and anchor modes, clamps them, and stores all four
     * margins.
     */
    public static void applyPositioning(View view, RelativeLayout.LayoutParams mediaLayoutParams, RelativeLayout.LayoutParams overlayLayoutParams, ViewStyle style) {
        int oW = 0;
        int oH = 0;
        try {
            if (style.getFillColor().equals("auto")) {
                oW = (int) (ViewUtils.parseDimension("height", style.getStrokeWidth(), overlayLayoutParams.height) * style.getAlpha());
            } else {
                oW = ViewUtils.parseDimension("width", style.getFillColor(), overlayLayoutParams.width);
            }
            if (style.getStrokeWidth().equals("auto")) {
                oH = (int) (ViewUtils.parseDimension("width", style.getFillColor(), overlayLayoutParams.width) / style.getAlpha());
            } else {
                oH = ViewUtils.parseDimension("height", style.getStrokeWidth(), overlayLayoutParams.height);
            }
            // A spec of 0 means UNSPECIFIED with size 0, so the view reports its natural content
            // size. If measuring throws, the current width and height are used, which are 0 for a
            // view that has not been laid out.
            view.measure(0, 0);
            mediaLayoutParams.width = view.getMeasuredWidth();
            mediaLayoutParams.height = view.getMeasuredHeight();
        } catch (Exception e) {
            mediaLayoutParams.width = view.getWidth();
            mediaLayoutParams.height = view.getHeight();
        }
        // A positive style size wins over the measured size. For example, a style width of 300 in
        // a 1000-wide overlay gives width 300 whatever the content measures.
        if (oW > 0) {
            mediaLayoutParams.width = oW;
        } else {
            oW = mediaLayoutParams.width;
        }
        if (oH > 0) {
            mediaLayoutParams.height = oH;
        } else {
            oH = mediaLayoutParams.height;
        }

        int left = style.getOffsetX();
        int top = style.getOffsetY();
        // A bottom value of zero or more anchors the view from the bottom edge. For example, with
        // an overlay height of 800, a view height of 100, bottom 20 and no positive top offset,
        // top = 800 − 100 + 20 = 720.
        if (style.getBottom() >= 0) {
            if (top > 0) {
                top = (overlayLayoutParams.height - top) + style.getBottom();
            } else {
                top = (overlayLayoutParams.height - mediaLayoutParams.height) + style.getBottom();
            }
        }
        // A top or left of zero or more replaces the offset. A right of zero or more sets left to
        // the overlay width minus the current left plus right.
        if (style.getTop() >= 0) {
            top = style.getTop();
        }
        if (style.getLeft() >= 0) {
            left = style.getLeft();
        }
        if (style.getRight() >= 0) {
            left = (overlayLayoutParams.width - left) + style.getRight();
        }
        // When all four of these style values are set, the manual offsets are reset to 0, so the
        // anchor modes below decide the position.
        if (style.getBackgroundColor() != null && style.getTextColor() != null && style.getLineColor() != null && style.getBorderColor() != null) {
            left = 0;
            top = 0;
        }
        boolean processed;
        String verticalMode = null;
        // Vertical anchoring applies only when the view is shorter than the overlay. The mode
        // comes from getBackgroundColor(), falling back to getGravity(). For example, "middle"
        // with an overlay height of 800 and a view height of 200 gives top = 400 − 100 = 300. An
        // unrecognised mode leaves top unchanged and adds no offset.
        if (mediaLayoutParams.height < overlayLayoutParams.height) {
            verticalMode = style.getBackgroundColor() != null ? style.getBackgroundColor() : style.getGravity();
            if (verticalMode != null) {
                processed = true;
                switch (verticalMode) {
                    case "top":
                        top = 0;
                        break;

                    case "middle": {
                        top = (overlayLayoutParams.height / 2) - (mediaLayoutParams.height / 2);
                        break;
                    }

                    case "bottom": {
                        top = overlayLayoutParams.height - mediaLayoutParams.height;
                        break;
                    }
                    default:
                        processed = false;
                        break;
                }
                if (processed) {
                    // A matched mode adds an offset. When getBackgroundColor() is set, the offset
                    // is getLineColor() parsed as a y dimension against the overlay height;
                    // otherwise it is getOffsetY().
                    top += style.getBackgroundColor() != null ? ViewUtils.parseDimension("y", style.getLineColor(), overlayLayoutParams.height) : style.getOffsetY();
                }
            }
        }
        String horizontalMode = null;
        // Horizontal anchoring follows the same pattern with getTextColor() or getDragMode(). For
        // example, "center" with an overlay width of 1000 and a view width of 400 gives left = 500
        // − 200 = 300. The matched offset is getBorderColor() parsed as an x dimension, or
        // getOffsetX().
        if (mediaLayoutParams.width < overlayLayoutParams.width) {
            horizontalMode = style.getTextColor() != null ? style.getTextColor() : style.getDragMode();
            if (horizontalMode != null) {
                processed = true;
                switch (horizontalMode) {
                    case "left":
                        left = 0;
                        break;

                    case "center":
                        left = (overlayLayoutParams.width / 2) - (mediaLayoutParams.width / 2);
                        break;

                    case "right": {
                        left = overlayLayoutParams.width - mediaLayoutParams.width;
                        break;
                    }

                    default:
                        processed = false;
                        break;
                }
                if (processed) {
                    left += style.getTextColor() != null ? ViewUtils.parseDimension("x", style.getBorderColor(), overlayLayoutParams.width) : style.getOffsetX();
                }
            }
        }
        // Negative offsets are clamped to 0, so the margins never push the view past the top or
        // left edge.
        left = Math.max(left, 0);
        top = Math.max(top, 0);
        int right = 0;
        // The right and bottom margins take up the space left over on that axis. For example, an
        // overlay width of 1000, a view width of 400 and left 300 give right = 300. A view at
        // least as large as the overlay gets 0 there.
        if (overlayLayoutParams.width > mediaLayoutParams.width) {
            right = (overlayLayoutParams.width - mediaLayoutParams.width) - Math.max(left, 0);
        }
        int bottom = 0;
        if (overlayLayoutParams.height > mediaLayoutParams.height) {
            bottom = (overlayLayoutParams.height - mediaLayoutParams.height) - Math.max(top, 0);
        }
        mediaLayoutParams.setMargins(left, top, right, bottom);
    }


    /**
     * Gives the view a transparent rounded shape whose paint casts a shadow. The view is sized and
     * positioned like the element, then enlarged, and the shape is inset so it lines up with the
     * element while the shadow spills into the extra space. The view uses a software layer, and
     * the shadow is drawn through it.
     */
    public static void applyShadow(View view, RelativeLayout.LayoutParams overlayLayoutParams, ViewStyle style) {
        ViewStyle.Shadow shadowL = style.getShadow();
        if (shadowL != null) {
            ShapeDrawable shape = new ShapeDrawable();
            float[] corners;
            if (style.getCorners() != null) {
                corners = style.getCorners().toFloatArray();
            } else {
                int defaultSize = 0;
                if (style.getHeight() != 0) {
                    defaultSize = style.getHeight();
                }
                // Here the corner radii are used as raw values with no dp conversion. roundBitmap,
                // by contrast, converts them.
                corners = new float[]{defaultSize, defaultSize, defaultSize, defaultSize, defaultSize, defaultSize, defaultSize, defaultSize};

            }
            // The extra space is 1.5 times the blur radius. For example, a radius of 10 gives 15
            // pixels on every side.
            int extraSpace = (int) (shadowL.getRadius() * 1.5);
            shape.setShape(new RoundRectShape(corners, null, null));
            shape.getPaint().setColor(Color.TRANSPARENT);
            shape.getPaint().setShadowLayer(shadowL.getRadius(), shadowL.getOffsetX(), shadowL.getOffsetY(), shadowL.getResolvedColor());
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

            RelativeLayout.LayoutParams viewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            applyPositioning(view, viewLayoutParams, overlayLayoutParams, style);
            // For example, width 200, radius 10, offsetX 4 and a left margin of 50 give width 234,
            // a left margin of 35 and a right margin smaller by 19. With insets of 15 on the left
            // and 19 on the right, the shape is 200 wide and starts at x = 50, exactly over the
            // element.
            viewLayoutParams.width = viewLayoutParams.width + 2 * extraSpace + Math.abs(shadowL.getOffsetX());
            viewLayoutParams.height = viewLayoutParams.height + 2 * extraSpace + Math.abs(shadowL.getOffsetY());
            viewLayoutParams.setMargins(viewLayoutParams.leftMargin - extraSpace - (shadowL.getOffsetX() < 0 ? Math.abs(shadowL.getOffsetX()) : 0), viewLayoutParams.topMargin - extraSpace - (shadowL.getOffsetY() < 0 ? Math.abs(shadowL.getOffsetY()) : 0), viewLayoutParams.rightMargin - extraSpace - (shadowL.getOffsetX() > 0 ? Math.abs(shadowL.getOffsetX()) : 0), viewLayoutParams.bottomMargin - extraSpace - (shadowL.getOffsetY() > 0 ? Math.abs(shadowL.getOffsetY()) : 0));
            view.setLayoutParams(viewLayoutParams);
            LayerDrawable ld = new LayerDrawable(new Drawable[]{shape});
            // Each inset is the extra space plus the offset on the side the shadow is cast toward,
            // which is the same amount the margins were reduced by.
            ld.setLayerInset(0, extraSpace + (shadowL.getOffsetX() < 0 ? Math.abs(shadowL.getOffsetX()) : 0), extraSpace + (shadowL.getOffsetY() < 0 ? Math.abs(shadowL.getOffsetY()) : 0), extraSpace + (shadowL.getOffsetX() > 0 ? Math.abs(shadowL.getOffsetX()) : 0), extraSpace + (shadowL.getOffsetY() > 0 ? Math.abs(shadowL.getOffsetY()) : 0));
            ViewUtils.setBackgroundDrawable(view, ld);
        }
    }

    /**
     * The inner shadow becomes a shadow on the text paint. The foreground gradient becomes a
     * shader on the text paint, sized from the given params; if createGradient returns null, no
     * shader is set.
     */
    public static void applyTextEffects(TextView textView, RelativeLayout.LayoutParams dimensLayoutParams, ViewStyle style) {
        if (style.getInnerShadow() != null) {
            ViewStyle.Shadow shadowL = style.getInnerShadow();
            textView.getPaint().setShadowLayer(shadowL.getRadius(), shadowL.getOffsetX(), shadowL.getOffsetY(), shadowL.getResolvedColor());
        }
        if (style.getForegroundGradient() != null) {
            Shader shader = createGradient(dimensLayoutParams, style, style.getForegroundGradient());
            if (shader != null) {
                textView.getPaint().setShader(shader);
            }
        }
    }

    /**
     * A null or unrecognised alignment falls back to centre. EditText gets only horizontal
     * gravity; other text views are also centred vertically.
     */
    public static void applyTextAlignment(TextView textView, ViewStyle style) {
        if (textView != null && style != null) {
            String gravity = "center";
            switch (style.getAlignment() != null ? style.getAlignment() : "") {
                case "left":
                    gravity = "left";
                    break;
                case "right":
                    gravity = "right";
                    break;
                case "center":
                    break;
            }
            switch (gravity) {
                case "left":
                    textView.setGravity(textView instanceof EditText ? Gravity.LEFT : Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    // The padding from getTextPadding() in dp is applied only on the aligned side.
                    // setPadding clears the other three sides, while centre alignment leaves the
                    // padding unchanged.
                    textView.setPadding(ViewUtils.dpToPxInt(style.getTextPadding()), 0, 0, 0);
                    break;
                case "right":
                    textView.setGravity(textView instanceof EditText ? Gravity.RIGHT : Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                    textView.setPadding(0, 0, ViewUtils.dpToPxInt(style.getTextPadding()), 0);
                    break;
                default:
                    textView.setGravity(textView instanceof EditText ? Gravity.CENTER_HORIZONTAL : Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                    break;
            }
        }
    }

    /**
     * Builds up to two layers. A background layer is added for a background gradient or, failing
     * that, a resolved colour. A stroked border layer is added when the resolved width is
     * positive, coloured by a text gradient or by the stroke colour. The view is then positioned
     * through applyPositioning, and the layers are installed only if at least one exists.
     */
    public static void applyBackground(View view, RelativeLayout.LayoutParams dimensLayoutParams, ViewStyle style) {
        ArrayList<Drawable> drawableList = new ArrayList<>();
        ShapeDrawable background = new ShapeDrawable();
        ShapeDrawable border = new ShapeDrawable();
        float[] corners;
        if (style.getCorners() != null) {
            corners = style.getCorners().toFloatArray();
        } else {
            int defaultSize = 0;
            if (style.getHeight() != 0) {
                defaultSize = style.getHeight();
            }
            // Without explicit corners, getHeight() is used as one raw radius for all eight corner
            // values.
            corners = new float[]{defaultSize, defaultSize, defaultSize, defaultSize, defaultSize, defaultSize, defaultSize, defaultSize};
        }
        background.setShape(new RoundRectShape(corners, null, null));
        if (style.getBackgroundGradient() != null) {
            Shader shader = createGradient(dimensLayoutParams, style, style.getBackgroundGradient());
            if (shader != null) {
                background.getPaint().setShader(shader);
            }
            drawableList.add(background);
        } else if (style.resolveColor() != null) {
            background.getPaint().setColor(style.resolveColor());
            view.setBackgroundColor(style.resolveColor());
            drawableList.add(background);
        }
        int lineWidth = style.getResolvedWidth();
        if (lineWidth > 0) {
            try {
                border.setShape(new RoundRectShape(corners, null, corners));
                border.getPaint().setStyle(Paint.Style.STROKE);
                border.getPaint().setStrokeWidth(lineWidth);
                if (style.getTextGradient() != null) {
                    Shader shader = createGradient(dimensLayoutParams, style, style.getTextGradient());
                    if (shader != null) {
                        border.getPaint().setShader(shader);
                    }
                } else if (style.getBorderStrokeColor() != null) {
                    border.getPaint().setColor(style.getBorderStrokeColor());
                }
                drawableList.add(border);
            } catch (Exception e) {
                border.setShape(new RoundRectShape(corners, null, corners));
                border.getPaint().setStyle(Paint.Style.STROKE);
                border.getPaint().setColor(Color.WHITE);
                border.getPaint().setStrokeWidth(lineWidth);
            }
        }
        RelativeLayout.LayoutParams viewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Positions the view into fresh params, measured against the given params as the
        // container, and then assigns them to the view.
        applyPositioning(view, viewLayoutParams, dimensLayoutParams, style);
        view.setLayoutParams(viewLayoutParams);
        if (drawableList.size() > 0) {
            Drawable[] drawables = drawableList.toArray(new Drawable[drawableList.size()]);
            LayerDrawable ld = new LayerDrawable(drawables);
            // Strokes are centred on the shape edge, so every layer is inset by half the line
            // width to keep the whole stroke inside the view. For example, a width of 6 insets
            // each layer by 3, the background layer included.
            int inset = lineWidth > 0 ? lineWidth / 2 : 0;
            for (int i = 0; i < drawables.length; i++) {
                ld.setLayerInset(i, inset, inset, inset, inset);
            }
            ViewUtils.setBackgroundDrawable(view, ld);
        }
    }
}

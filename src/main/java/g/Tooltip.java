/*
 * Builds a tooltip view that the caller creates with create(), attaches with show() and may then
 * move with setOffset or setBounds. show() adds the view to the activity's content frame and
 * registers a layout listener, so every layout pass reruns place(). place() measures the target
 * against the parent, may flip the side to its opposite, clamps the bubble along the target's edge
 * and tells the Bubble drawable where its arrow belongs. The view keeps the Builder itself rather
 * than a copy, so fields that place() reads, and that setBounds writes, take effect on the next
 * placement.
 */
package g;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.overlay.EventOptions;
import app.overlay.ViewStyle;
import app.overlay.ViewTransitions;
import app.overlay.ViewUtils;

/**
 * The tooltip bubble of tooltip steps (TooltipOverlayView): the title, or the step's own content,
 * in a bubble of the step's colour whose arrow points at the target. The bubble sits on the
 * asked side of the target's bounds in the activity's content view, or on the opposite side when
 * it does not fit there.
 */
public class Tooltip {

    /**
     * The side of the target the bubble is asked to sit on. place() may swap it for the opposite
     * side, but never moves it to the other axis.
     */
    public enum AnchorSide {TOP, BOTTOM, LEFT, RIGHT}

    /**
     * onDismiss comes only from a tap while dismissOnTap is set. onHidden comes from any dismiss()
     * of a bubble that is still attached.
     */
    public interface Callback {
        /** The user tapped the bubble away. */
        void onDismiss();

        /** The bubble is off the screen. */
        void onHidden();
    }

    /**
     * Returns the view without attaching it, so nothing is visible until show() is called.
     */
    public static AnchorableView create(Activity activity, Builder builder) {
        return new AnchorableView(activity, builder);
    }

    /**
     * bounds, anchor, side and margin are read again on every placement. The other fields are read
     * once, in the AnchorableView constructor.
     */
    public static class Builder {
        View content;
        View anchor;
        AnchorSide side = AnchorSide.TOP;
        /**
         * When set, these bounds win over the anchor view's rectangle. They are taken in window
         * coordinates, since place() subtracts the parent's position in the window.
         */
        Rect bounds;
        boolean dismissOnTap = true;
        String title;
        /** The text colour, as the step's style writes it ("#RRGGBB"). */
        String description;
        Typeface typeface;
        /**
         * In sp. setFontSize ignores zero or negative sizes, which keeps the default of 14.
         */
        double fontSize = 14;
        /** The bubble's colour. */
        Integer color;
        /**
         * Pixel gap between the target and the bubble. place() also counts it when it decides
         * whether the bubble fits on a side.
         */
        int margin;
        /**
         * In pixels. Zero or less leaves the bubble's width to wrap its content.
         */
        int width;
        Callback callback;
        ViewStyle.Gradient gradient;
        ViewStyle.Shadow shadow;

        public Builder(int id) {
        }

        public Builder setContent(View content) {
            this.content = content;
            return this;
        }

        /**
         * A null side falls back to TOP.
         */
        public Builder setAnchor(View anchor, AnchorSide side, Integer maxHeight) {
            this.anchor = anchor;
            this.side = side != null ? side : AnchorSide.TOP;
            return this;
        }

        public Builder setBounds(Rect bounds) {
            this.bounds = bounds;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            return this;
        }

        public Builder setDismissOnTap(boolean dismissOnTap) {
            this.dismissOnTap = dismissOnTap;
            return this;
        }

        public Builder setNavView(boolean navView) {
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setTypeface(Typeface typeface) {
            this.typeface = typeface;
            return this;
        }

        public Builder setMaxHeight(int maxHeight) {
            return this;
        }

        public Builder setFontSize(double fontSize) {
            this.fontSize = fontSize > 0 ? fontSize : this.fontSize;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setColor(Integer color) {
            this.color = color;
            return this;
        }

        public Builder setDuration(int duration) {
            return this;
        }

        public Builder setClickable(boolean clickable) {
            return this;
        }

        public Builder setMargin(int margin) {
            this.margin = margin;
            return this;
        }

        public Builder setCallback(Callback callback) {
            this.callback = callback;
            return this;
        }

        public Builder setGradient(ViewStyle.Gradient gradient) {
            this.gradient = gradient;
            return this;
        }

        public Builder setShadow(ViewStyle.Shadow shadow) {
            this.shadow = shadow;
            return this;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            return this;
        }

        /**
         * Returns the same builder, so setters called after build() still change what the view
         * reads.
         */
        public Builder build() {
            return this;
        }
    }

    /**
     * A vertical LinearLayout with the Bubble as its background. It holds either the given content
     * view or a bold title.
     */
    public static class AnchorableView extends LinearLayout {
        private final Activity activity;
        private final Builder builder;
        private final Bubble bubble;
        /**
         * 8 dp, used both as the padding reserved for the arrow and as the arrow's depth in
         * Bubble, so the triangle stays clear of the content.
         */
        private final int arrowSize = ViewUtils.dpToPxInt(8);
        /**
         * The side chosen by the last place(). It holds the asked side until the first layout.
         */
        private AnchorSide placedSide;
        /**
         * Added after clamping, so an offset can push the bubble past the parent's edges.
         */
        private int offsetX;
        private int offsetY;

        AnchorableView(Activity activity, Builder builder) {
            super(activity);
            this.activity = activity;
            this.builder = builder;
            this.placedSide = builder.side;
            setOrientation(VERTICAL);
            int padding = ViewUtils.dpToPxInt(12);
            // A flip only swaps TOP with BOTTOM, or LEFT with RIGHT, so the axis decided here from
            // the asked side holds for every placement.
            boolean vertical = builder.side == AnchorSide.TOP || builder.side == AnchorSide.BOTTOM;
            // Room for the arrow on both edges it may point from, since the side can flip.
            setPadding(padding + (vertical ? 0 : arrowSize), padding + (vertical ? arrowSize : 0),
                    padding + (vertical ? 0 : arrowSize), padding + (vertical ? arrowSize : 0));
            // White when no colour is given, with a 6 dp corner radius.
            bubble = new Bubble(builder.color != null ? builder.color : Color.WHITE, builder.gradient, ViewUtils.dpToPxInt(6), arrowSize);
            setBackground(bubble);
            if (builder.shadow != null) {
                // The shadow's radius is used directly as the view's elevation.
                setElevation(builder.shadow.getRadius());
            }
            if (builder.content != null) {
                // A view can have only one parent, and adding it while it still has one throws
                // IllegalStateException, so content attached elsewhere is detached first.
                if (builder.content.getParent() instanceof ViewGroup) {
                    ((ViewGroup) builder.content.getParent()).removeView(builder.content);
                }
                addView(builder.content);
            } else {
                // Without content only the title shows. A null or empty title leaves the bubble
                // with padding and no text.
                addText(builder.title, Typeface.BOLD);
            }
            // The listener is set in every case, so the bubble takes taps even when dismissOnTap
            // is false and simply ignores them then.
            setOnClickListener(v -> {
                if (builder.dismissOnTap) {
                    // dismiss() reports onHidden first, so a tap on an attached bubble gives
                    // onHidden and then onDismiss.
                    dismiss();
                    if (builder.callback != null) {
                        builder.callback.onDismiss();
                    }
                }
            });
        }

        private void addText(String text, int style) {
            if (text == null || text.isEmpty()) {
                return;
            }
            TextView view = new TextView(getContext());
            view.setText(text);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) builder.fontSize);
            // A null typeface gives the default font family in the requested style.
            view.setTypeface(builder.typeface, style);
            view.setTextColor(textColor());
            addView(view);
        }

        /**
         * Parses the description field as a colour, so "#336699" gives that colour. A null or
         * unparseable string makes parseColor throw, and the bubble falls back to black text.
         */
        private int textColor() {
            try {
                return Color.parseColor(builder.description);
            } catch (RuntimeException e) {
                return Color.BLACK;
            }
        }

        /** The side of the target the bubble is on; its arrow points from the opposite edge. */
        public AnchorSide getSide() {
            return placedSide;
        }

        public void show(View owner, EventOptions animation) {
            ViewGroup content = activity.findViewById(android.R.id.content);
            if (content == null) {
                return;
            }
            // The view is added only when it has no parent yet, so calling show() again does not
            // add it a second time.
            if (getParent() == null) {
                // The width comes from the builder, in pixels, or wraps the content. The height
                // always wraps.
                int width = builder.width > 0 ? builder.width : FrameLayout.LayoutParams.WRAP_CONTENT;
                content.addView(this, new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.WRAP_CONTENT));
            }
            // place() needs the measured width and height, which exist only after a layout pass,
            // so positioning waits for the layout that follows addView.
            addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> place());
            ViewTransitions.createAnimator(this, animation, true).start();
        }

        /**
         * Puts the bubble on its side of the bounds (or of the anchor view), the margin away, or on
         * the opposite side when it would leave the content view there, and points its arrow at the
         * target's middle.
         */
        private void place() {
            // Copies the bounds so that the offset below leaves the builder's rectangle untouched.
            // With neither bounds nor an anchor there is nothing to point at, and the bubble stays
            // where it is.
            Rect target = builder.bounds != null ? new Rect(builder.bounds) : builder.anchor != null ? ViewUtils.getViewRect(builder.anchor) : null;
            if (target == null || !(getParent() instanceof View)) {
                return;
            }
            View parent = (View) getParent();
            int[] origin = new int[2];
            parent.getLocationInWindow(origin);
            // Moves the target into the parent's coordinates, so it can be compared with the
            // parent's size and used directly for setX and setY.
            target.offset(-origin[0], -origin[1]);
            int gap = builder.margin;
            int w = getWidth();
            int h = getHeight();
            AnchorSide side = builder.side;
            // The side flips only when the asked side overflows and the opposite side fits; when
            // neither fits, the asked side is kept. Example: target top 40, bubble height 100, gap
            // 10 gives 40-100-10 = -70, so TOP becomes BOTTOM if target.bottom+110 is within the
            // parent's height.
            if (side == AnchorSide.TOP && target.top - h - gap < 0 && target.bottom + h + gap <= parent.getHeight()) {
                side = AnchorSide.BOTTOM;
            } else if (side == AnchorSide.BOTTOM && target.bottom + h + gap > parent.getHeight() && target.top - h - gap >= 0) {
                side = AnchorSide.TOP;
            } else if (side == AnchorSide.LEFT && target.left - w - gap < 0 && target.right + w + gap <= parent.getWidth()) {
                side = AnchorSide.RIGHT;
            } else if (side == AnchorSide.RIGHT && target.right + w + gap > parent.getWidth() && target.left - w - gap >= 0) {
                side = AnchorSide.LEFT;
            }
            float x;
            float y;
            // The bubble is centred on the target along the edge and placed one gap away from it.
            // Example: TOP with target top 500, h 100 and gap 10 gives y = 500-100-10 = 390.
            switch (side) {
                case BOTTOM:
                    x = target.centerX() - w / 2f;
                    y = target.bottom + gap;
                    break;
                case LEFT:
                    x = target.left - w - gap;
                    y = target.centerY() - h / 2f;
                    break;
                case RIGHT:
                    x = target.right + gap;
                    y = target.centerY() - h / 2f;
                    break;
                default:
                    x = target.centerX() - w / 2f;
                    y = target.top - h - gap;
                    break;
            }
            // Only the axis along the target's edge is clamped. Example: parent width 1080, w 400
            // and target centerX 1000 give x = 800, which is clamped to 680.
            if (side == AnchorSide.TOP || side == AnchorSide.BOTTOM) {
                x = Math.max(0, Math.min(x, parent.getWidth() - w));
            } else {
                y = Math.max(0, Math.min(y, parent.getHeight() - h));
            }
            placedSide = side;
            boolean vertical = side == AnchorSide.TOP || side == AnchorSide.BOTTOM;
            // The arrow position is the target's centre measured from the clamped bubble, so the
            // arrow still points at the target: in the example, 1000-680 = 320.
            bubble.point(side, vertical ? target.centerX() - x : target.centerY() - y);
            // The offset is applied after clamping and after the arrow is placed, so it moves the
            // bubble and its arrow together.
            setX(x + offsetX);
            setY(y + offsetY);
        }

        /**
         * The offset is stored even when place() returns early, for example before the view has a
         * parent, so later placements still use it.
         */
        public void setOffset(int x, int y) {
            offsetX = x;
            offsetY = y;
            place();
        }

        /**
         * Writes into the shared builder, so every later layout uses the new rectangle too.
         */
        public void setBounds(Rect bounds) {
            builder.bounds = bounds;
            place();
        }

        /**
         * onHidden is reported only while the view is attached, so a second dismiss() does
         * nothing.
         */
        public void dismiss() {
            if (getParent() instanceof ViewGroup) {
                ((ViewGroup) getParent()).removeView(this);
                if (builder.callback != null) {
                    builder.callback.onHidden();
                }
            }
        }

        /**
         * Removes the children only. The view itself stays attached until dismiss() is called.
         */
        public void destroy() {
            removeAllViews();
        }
    }

    /**
     * A rounded bubble with an arrow on the edge facing the target: the bottom edge for a bubble
     * above its target, the top edge for one below, and so on.
     */
    static class Bubble extends Drawable {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final ViewStyle.Gradient gradient;
        private final int radius;
        private final int arrow;
        private AnchorSide side = AnchorSide.TOP;
        /**
         * -1 means point() has not run yet, and draw() then centres the arrow on its edge.
         */
        private float arrowAt = -1;

        Bubble(int color, ViewStyle.Gradient gradient, int radius, int arrow) {
            paint.setColor(color);
            this.gradient = gradient;
            this.radius = radius;
            this.arrow = arrow;
        }

        /** side: where the bubble is; at: the arrow's position along its edge, from the bubble's left or top. */
        void point(AnchorSide side, float at) {
            this.side = side;
            this.arrowAt = at;
            invalidateSelf();
        }

        @Override
        public void draw(Canvas canvas) {
            Rect b = getBounds();
            // The body is inset by the arrow's depth on both edges of the current axis, leaving
            // those strips for the triangle. This matches the padding that AnchorableView
            // reserves.
            RectF body = new RectF(b.left, b.top + arrow, b.right, b.bottom - arrow);
            if (side == AnchorSide.LEFT || side == AnchorSide.RIGHT) {
                body = new RectF(b.left + arrow, b.top, b.right - arrow, b.bottom);
            }
            Path path = new Path();
            path.addRoundRect(body, radius, radius, Path.Direction.CW);
            boolean vertical = side == AnchorSide.TOP || side == AnchorSide.BOTTOM;
            float length = vertical ? b.width() : b.height();
            // Keeps the arrow at least radius + arrow away from each end so it does not overlap a
            // rounded corner. Example: length 300, radius 18 and arrow 24 clamp 10 up to 42, and
            // 290 down to 258.
            float at = arrowAt < 0 ? length / 2 : Math.max(radius + arrow, Math.min(arrowAt, length - radius - arrow));
            Path tip = new Path();
            // TOP means the bubble sits above its target, so the tip runs from the body's bottom
            // down to the drawable's bottom edge. The other cases mirror this.
            switch (side) {
                case TOP:
                    tip.moveTo(b.left + at - arrow, body.bottom);
                    tip.lineTo(b.left + at, b.bottom);
                    tip.lineTo(b.left + at + arrow, body.bottom);
                    break;
                case BOTTOM:
                    tip.moveTo(b.left + at - arrow, body.top);
                    tip.lineTo(b.left + at, b.top);
                    tip.lineTo(b.left + at + arrow, body.top);
                    break;
                case LEFT:
                    tip.moveTo(body.right, b.top + at - arrow);
                    tip.lineTo(b.right, b.top + at);
                    tip.lineTo(body.right, b.top + at + arrow);
                    break;
                default:
                    tip.moveTo(body.left, b.top + at - arrow);
                    tip.lineTo(b.left, b.top + at);
                    tip.lineTo(body.left, b.top + at + arrow);
                    break;
            }
            tip.close();
            path.addPath(tip);
            // A gradient needs at least two colours and runs from top to bottom. Once set, the
            // shader stays on the paint and takes the place of the solid colour.
            if (gradient != null && gradient.getColors() != null && gradient.getColors().length > 1) {
                paint.setShader(new LinearGradient(0, b.top, 0, b.bottom, gradient.getColors(), null, Shader.TileMode.CLAMP));
            }
            canvas.drawPath(path, paint);
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            // Reported as TRANSLUCENT because the rounded corners and the strips beside the arrow
            // are left undrawn.
            return PixelFormat.TRANSLUCENT;
        }
    }
}

package g;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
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
 * The tooltip bubble of tooltip steps (TooltipOverlayView): a title and description, or the
 * step's own content, placed on a side of the target's bounds in the activity's content view.
 */
public class Tooltip {

    public enum AnchorSide {TOP, BOTTOM, LEFT, RIGHT}

    public interface Callback {
        /** The user tapped the bubble away. */
        void onDismiss();

        /** The bubble is off the screen. */
        void onHidden();
    }

    public static AnchorableView create(Activity activity, Builder builder) {
        return new AnchorableView(activity, builder);
    }

    public static class Builder {
        View content;
        View anchor;
        AnchorSide side = AnchorSide.TOP;
        Rect bounds;
        boolean dismissOnTap = true;
        String title;
        String description;
        Typeface typeface;
        double fontSize = 14;
        Integer color;
        int margin;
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

        public Builder build() {
            return this;
        }
    }

    public static class AnchorableView extends LinearLayout {
        private final Activity activity;
        private final Builder builder;
        private int offsetX;
        private int offsetY;

        AnchorableView(Activity activity, Builder builder) {
            super(activity);
            this.activity = activity;
            this.builder = builder;
            setOrientation(VERTICAL);
            int padding = ViewUtils.dpToPxInt(12);
            setPadding(padding, padding, padding, padding);
            GradientDrawable background = builder.gradient != null
                    ? new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, builder.gradient.getColors())
                    : new GradientDrawable();
            if (builder.gradient == null) {
                background.setColor(Color.WHITE);
            }
            background.setCornerRadius(ViewUtils.dpToPxInt(6));
            setBackground(background);
            if (builder.shadow != null) {
                setElevation(builder.shadow.getRadius());
            }
            if (builder.content != null) {
                if (builder.content.getParent() instanceof ViewGroup) {
                    ((ViewGroup) builder.content.getParent()).removeView(builder.content);
                }
                addView(builder.content);
            } else {
                addText(builder.title, Typeface.BOLD);
                addText(builder.description, Typeface.NORMAL);
            }
            setOnClickListener(v -> {
                if (builder.dismissOnTap) {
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
            view.setTypeface(builder.typeface, style);
            view.setTextColor(builder.color != null ? builder.color : Color.BLACK);
            addView(view);
        }

        public void show(View owner, EventOptions animation) {
            ViewGroup content = activity.findViewById(android.R.id.content);
            if (content == null) {
                return;
            }
            if (getParent() == null) {
                int width = builder.width > 0 ? builder.width : FrameLayout.LayoutParams.WRAP_CONTENT;
                content.addView(this, new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.WRAP_CONTENT));
            }
            addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> place());
            ViewTransitions.createAnimator(this, animation, true).start();
        }

        /** Puts the bubble on its side of the bounds (or of the anchor view), the margin away. */
        private void place() {
            Rect target = builder.bounds != null ? builder.bounds : builder.anchor != null ? ViewUtils.getViewRect(builder.anchor) : null;
            if (target == null) {
                return;
            }
            int gap = builder.margin;
            float x;
            float y;
            switch (builder.side) {
                case BOTTOM:
                    x = target.centerX() - getWidth() / 2f;
                    y = target.bottom + gap;
                    break;
                case LEFT:
                    x = target.left - getWidth() - gap;
                    y = target.centerY() - getHeight() / 2f;
                    break;
                case RIGHT:
                    x = target.right + gap;
                    y = target.centerY() - getHeight() / 2f;
                    break;
                default:
                    x = target.centerX() - getWidth() / 2f;
                    y = target.top - getHeight() - gap;
                    break;
            }
            setX(x + offsetX);
            setY(y + offsetY);
        }

        public void setOffset(int x, int y) {
            offsetX = x;
            offsetY = y;
            place();
        }

        public void setBounds(Rect bounds) {
            builder.bounds = bounds;
            place();
        }

        public void dismiss() {
            if (getParent() instanceof ViewGroup) {
                ((ViewGroup) getParent()).removeView(this);
                if (builder.callback != null) {
                    builder.callback.onHidden();
                }
            }
        }

        public void destroy() {
            removeAllViews();
        }
    }
}

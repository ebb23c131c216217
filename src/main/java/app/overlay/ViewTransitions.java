/*
 * Builds the 300 ms ObjectAnimator that shows or hides a campaign view. Null options, or any type
 * but 1, fade the alpha. A slide asks isVerticalSlide which translation property to move.
 */
package app.overlay;

import android.animation.ObjectAnimator;
import android.view.View;

/**
 * The entrance and exit of campaign views (EventOptions): type 1 slides the view in from, or out
 * to, the side its direction names (0 top, 1 bottom, 2 left, 3 right); anything else fades.
 */
public abstract class ViewTransitions {
    public static final int TYPE_SLIDE = 1;
    private static final int DURATION_MS = 300;

    public static boolean isVerticalSlide(EventOptions options) {
        return options.getType() == TYPE_SLIDE && options.getDirection() <= 1;
    }

    public static ObjectAnimator createAnimator(View view, EventOptions options, boolean in) {
        ObjectAnimator animator;
        if (options != null && options.getType() == TYPE_SLIDE) {
            boolean vertical = isVerticalSlide(options);
            float size = vertical ? view.getRootView().getHeight() : view.getRootView().getWidth();
            // Even directions sit on the negative side: with a root height of 1920, entering with
            // direction 0 runs translationY from -1920 to 0, and direction 1 runs it from 1920 to
            // 0.
            float away = options.getDirection() % 2 == 0 ? -size : size;
            String property = vertical ? "translationY" : "translationX";
            animator = in ? ObjectAnimator.ofFloat(view, property, away, 0f) : ObjectAnimator.ofFloat(view, property, 0f, away);
        } else {
            animator = in ? ObjectAnimator.ofFloat(view, "alpha", 0f, 1f) : ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
        }
        animator.setDuration(DURATION_MS);
        return animator;
    }
}

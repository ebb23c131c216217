/*
 * Base view for overlays, centred in their parent, that animate in on show and animate out and
 * then detach themselves on hide. show keeps its options, so hide can run the inner view's exit
 * animation with the same options; the overlay itself always animates with null options.
 * Subclasses set innerView and backdrop and may override onDismissed and update.
 */
package app.overlay;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public abstract class OverlayView extends RelativeLayout {
    public BubbleContainer innerView;
    public FrameLayout backdrop;
    public RelativeLayout.LayoutParams layoutParams;
    public EventOptions callback;
    public StepCallback listener;

    public OverlayView(Context context, RelativeLayout.LayoutParams params) {
        super(context);
        setLayoutParams(params);
        // The params object is the one just set, so the rule still applies.
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        this.layoutParams = params;
        // ViewTouchTracker compares view tags against this exact string and skips any view
        // carrying it, together with that view's subtree.
        setTag("WALKME_VIEW");
    }

    public void show(EventOptions options) {
        callback = options;
        animateView(this, null);
        // The backdrop is animated only when innerView is set.
        if (innerView != null) {
            animateView(innerView, options);
            if (backdrop != null) {
                animateView(backdrop, options);
            }
        }
    }

    /**
     * callback holds the options from the last show; if show was never called, the inner view
     * animates out with null options.
     */
    public void hide() {
        if (innerView != null) {
            animateOut(innerView, callback);
        }
        animateOut(this, null);
    }

    private void removeFromParent() {
        try {
            if (getParent() != null) {
                ((ViewGroup) getParent()).removeView(this);
            }
        } catch (Exception e) {
            Logger.i(e.getMessage());
        }
    }

    /**
     * Every path ends in removeFromParent: when the animation ends, at once when no animator is
     * created, or after an exception. hide calls this twice, and the second call does nothing once
     * the first has detached the view.
     */
    public final void animateOut(View view, EventOptions event) {
        try {
            ObjectAnimator animator = ViewTransitions.createAnimator(view, event, false);
            if (animator != null) {
                animator.addListener(new AnimatorListenerAdapter() {
                    public void onAnimationEnd(Animator anim) {
                        removeFromParent();
                    }
                });
                animator.start();
            } else {
                removeFromParent();
            }
        } catch (Exception e) {
            Logger.i(e.getMessage());
            removeFromParent();
        }
    }

    public void animateView(View view, EventOptions event) {
        try {
            ObjectAnimator animator = ViewTransitions.createAnimator(view, event, true);
            if (animator != null) {
                animator.start();
            }
        } catch (Exception e) {
            Logger.i(e.getMessage());
        }
    }

    /** Called when the campaign is dismissed; a view with a dismiss action runs it here. */
    public void onDismissed() {
    }

    public void setListener(StepCallback callback) {
        listener = callback;
    }

    public void update() {
    }
}

/*
 * Full-screen touch layer for picking a precise point. A tap moves the draggable label there, and
 * onDrag hit-tests the view at that point on a WorkerThread and passes it to
 * HybridCursor.searchAt. The cursor calls back onHighlight or onClear, which add, update or remove
 * a BorderView by posting to the main looper. After each highlight, SelectionListener gets the
 * cursor index and range flag. pause and resume step the cursor back and forward, and getResult
 * returns it only if its description refreshes.
 */
package app.overlay;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.lang.ref.WeakReference;

public class PreciseCaptureView extends RelativeLayout
        implements DraggableImageView.DragListener,
        View.OnTouchListener,
        HybridCursor.HighlightListener {

    public DraggableImageView labelView;
    public HybridCursor resultView;
    public BorderView highlight;
    public SelectionListener listener;
    /**
     * Runs the hit tests submitted by onDrag.
     */
    public WorkerThread tracker;

    public interface SelectionListener {
        void onSelection(int position, boolean isWithinRange);
    }

    public PreciseCaptureView(Context context, SelectionListener listener) {
        super(context);
        this.setClickable(true);
        setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        labelView = new DraggableImageView(context, this);
        resultView = new HybridCursor(this);
        addView(labelView);
        setOnTouchListener(this);
        this.listener = listener;

        tracker = new WorkerThread("PreciseCapture", true);
    }

    @Override
    public void onHighlight(final WeakReference view, final RectF rect, final boolean mapped) {
        if (view.get() == null && rect == null) return;
        RectF target = rect;

        // The view's window location takes precedence over rect. A view at (100,200) sized 50x40
        // gives RectF(100,200,150,240).
        if (view.get() != null) {
            int [] loc = ViewUtils.getLocationInWindow((View) view.get());
            target = new RectF(loc[0], loc[1], (float)loc[0] + ((View) view.get()).getWidth(), (float)loc[1] + ((View) view.get()).getHeight());
        }

        String colorHex = Theme.COLOR_ERROR;

        // An unmapped target gets alpha 7D (125 of 255) inserted after the '#', so "#RRGGBB"
        // becomes "#7DRRGGBB".
        if (!mapped) {
            colorHex = colorHex.replace("#", "#7D");
        }

        final int color = Color.parseColor(colorHex);

        // A border update is posted only when there is no border yet, the rect changed, or the
        // color changed. The listener below is notified on every call.
        if (highlight == null || 
            (highlight.getRect() != null && target != null && !highlight.getRect().equals(target)) || 
            color != highlight.getColor()) {

            final RectF finalRect = target;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (highlight == null) {
                            // Created lazily on the main thread with 10 passed to BorderView.
                            highlight = new BorderView(getContext(), 10);
                        }

                        if (finalRect != null) {
                            highlight.setBorderColor(color);
                            highlight.setRect(finalRect);

                            if (highlight.getParent() == null) {
                                addView(highlight);
                            }
                        }
                    } catch (Exception ex) {
                        Logger.error(ex.getMessage());
                    }
                }
            });
        }
        // Runs right away on the calling thread, before the posted border update.
        listener.onSelection(resultView.getIndex(), resultView.isWithinRange());
    }

    @Override
    public void onClear() {
        if (highlight != null && highlight.getParent() != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Checked again because the border may have been removed between posting
                        // and running.
                        if (highlight != null && highlight.getParent() != null) {
                            ((ViewGroup)highlight.getParent()).removeView(highlight);

                            highlight = null;
                        }
                    } catch (Exception ex) {
                        Logger.error(ex.getMessage());
                    }
                }
            });

        }
    }

    public void pause() {
        resultView.moveBack();
    }

    public void resume() {
        resultView.moveForward();
    }

    public HybridCursor getResult() {
        // Null when there is no cursor or its description cannot be refreshed.
        return resultView != null && resultView.refreshDescription() ? resultView : null;
    }

    /**
     * Respond to a tap at point (x, y)
     */
    @Override
    public void onDrag(final int x, final int y, final boolean select) {
        // The hit test runs on the tracker; x and y are raw screen coordinates from onTouch.
        tracker.runOnWorker(new Runnable() {
            @Override
            public void run() {
                Activity current = AppInspector.getInstance().getCurrentActivity();
                if (current == null) return;
                View root = ViewUtils.getRootView2(current);
                View hit = root != null ?
                        ScrollUtil.findViewAt(new WeakReference<ViewGroup>((ViewGroup) root), x, y) :
                        null;
                if (hit != null) {
                    if (select) {
                        // A selecting tap first reports position 0 and whether the hit view has a
                        // View parent.
                        listener.onSelection(0, hit.getParent() != null && hit.getParent() instanceof View);
                    }
                    resultView.searchAt(new WeakReference<View>(hit), x, y, select);
                }
            }
        });
    }

    /**
     * Centers the label in this view, then clears the highlight and resets the cursor.
     */
    public void layoutCentered() {
        labelView.setX((getWidth() - labelView.getWidth()) / 2.0F);
        labelView.setY((getHeight() - labelView.getHeight()) / 2.0F);
        onClear();
        resultView.reset();
    }

    @Override
    public boolean onTouch(android.view.View v, MotionEvent event) {
        // Only ACTION_DOWN acts. Returning true consumes every touch, so nothing beneath receives
        // it.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int xpos = (int) event.getRawX();
            int ypos = (int) event.getRawY();
            labelView.centerAt(xpos, ypos);
            onDrag(xpos, ypos, true);
        }
        return true;
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Any visibility other than VISIBLE removes the highlight.
        if (visibility != View.VISIBLE) {
            onClear();
        }
    }

}

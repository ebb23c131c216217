/*
 * An image view the user drags around its parent by touch, reporting the point under its centre
 * through a DragListener. The constructor centres it in a RelativeLayout parent, lifts its
 * elevation, and loads the marker bitmap through ImageCache with a BitmapTarget that fills it in
 * once the bitmap is ready. It then installs itself as its own touch listener. A press records
 * where the finger and the view start. Each move shifts the view by the finger's travel and
 * reports the centre with lastDrag false. Lifting the finger reports the final centre with
 * lastDrag true.
 */
package app.overlay;

import android.view.View.OnTouchListener;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.view.ViewCompat;

@SuppressLint({"AppCompatCustomView", "ClickableViewAccessibility"})
public class DraggableImageView extends AppCompatImageView implements OnTouchListener
{
    // View position captured at ACTION_DOWN, the base that every later move offsets from.
    public int startX, startY;
    // Raw screen coordinates of the press, subtracted from later raw coordinates to get the
    // finger's travel.
    public float downX, downY;

    public interface DragListener
    {
        void onDrag(int newX, int newY, boolean lastDrag);
    }

    public DragListener listener;

    public DraggableImageView(Context context, DragListener dragListener)
    {
        super(context);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        setLayoutParams(params);

        ViewCompat.setElevation(this, 4);

        BitmapTarget t = new BitmapTarget(this)
        {
            @Override
            public void onBitmapReady(Bitmap b)
            {
                ImageView i = (ImageView) getTarget();

                if (i != null)
                    i.setImageBitmap(b);
            }
        };

        ImageCache.getInstance().loadImage(CampaignKeys.captureRegionMarkerPath, t);
        setOnTouchListener(this);

        listener = dragListener;
    }

    // Places the view so its centre sits at x,y. For example, width 40 and x 100 give setX(80).
    // Before layout the width and height are 0, so the top-left corner lands on the point instead.
    public void centerAt(int x, int y)
    {
        setX(x - getWidth()/2);
        setY(y - getHeight()/2);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                startX = (int)v.getX();
                startY = (int)v.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Raw coordinates are used because they stay fixed on screen while the view moves.
                // Coordinates relative to the view would shift with every setX and setY.
                v.setX((int)(startX + (event.getRawX() - downX)));
                v.setY((int)(startY + (event.getRawY() - downY)));
                break;
            case MotionEvent.ACTION_UP:
                // Centre from the final position, e.g. x 80 and width 40 give 100. Returning here
                // skips the non-final report below.
                listener.onDrag((int) v.getX() + v.getWidth() / 2, (int) v.getY() + v.getHeight() / 2, true);
                return true;
            // Other actions, such as a cancel, are consumed without any callback.
            default:
                return true;
        }

        // Reached only after a down or a move, so a plain press also reports its centre with
        // lastDrag false.
        listener.onDrag((int) v.getX() + v.getWidth() / 2, (int) v.getY() + v.getHeight() / 2, false);

        return true;
    }
}

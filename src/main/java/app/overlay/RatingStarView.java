package app.overlay;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

/**
 * One selectable rating image. RatingBarView tags each instance with its step and handles its
 * clicks.
 */
public class RatingStarView extends AppCompatImageView {

    public RatingStarView(@NonNull Context context) {
        super(context);
    }

    // uses the width spec for both dimensions so the view stays square
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

}

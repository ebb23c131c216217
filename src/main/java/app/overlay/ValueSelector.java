/*
 * Contract for a control that holds an integer value and reports rating-bar changes.
 */
package app.overlay;

import android.widget.RatingBar;

public interface ValueSelector {

  void setListener(RatingBar.OnRatingBarChangeListener listener);

  int getValue();

  void setValue(int value);

}

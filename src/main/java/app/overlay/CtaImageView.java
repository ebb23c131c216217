/*
 * An image view that reports call-to-action activity to a CtaListener and rounds bitmaps according
 * to its promotion style before display. Ordinary clicks and accessibility click events both
 * notify the listener. setCtaListener installs the click handler, which notifies the listener and
 * sets clickReported. When the accessibility click event for that same click is populated, it
 * skips its own notification and clears the flag, so a click reported by the handler is not
 * reported twice.
 */
package app.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import androidx.appcompat.widget.AppCompatImageView;

import app.overlay.ClickBinder;

public class CtaImageView extends AppCompatImageView implements CtaHolder {
  public String cta;
  public long ctaId;
  public CtaHolder.CtaListener ctaListener;
  public boolean appAccessibilityEnabled;
  public String promotionId = "";
  public ViewStyle promoStyle;
  /**
   * Set by the click handler and cleared by the next qualifying accessibility click event; this
   * pairing suppresses a second listener call for one click.
   */
  private boolean clickReported;


  public CtaImageView(Context context,
               ViewStyle promoStyle) {
    super(context);
    this.promoStyle = promoStyle;
  }

  @Override
  public String getCta() {
    return cta;
  }

  @Override
  public long getCtaId() {
    return ctaId;
  }

  public String getPromotionId() {
    return promotionId;
  }

  @Override
  public void onPopulateAccessibilityEvent(AccessibilityEvent event) {
    super.onPopulateAccessibilityEvent(event);
    // Acts only when app accessibility is enabled, a listener exists, the event is a view click
    // and the API level is above N.
    if (appAccessibilityEnabled &&
        ctaListener != null &&
        event.getEventType() == AccessibilityEvent.TYPE_VIEW_CLICKED &&
        Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
      // Unless the click listener already reported this click.
      if (!clickReported) {
        ctaListener.onCtaUpdated(this);
      }
      // Cleared either way, so a later accessibility-only click, one with no preceding click
      // handler call, is reported.
      clickReported = false;
    }
  }

  public void setAppAccessibilityEnabled(boolean appAccessibilityEnabled) {
    this.appAccessibilityEnabled = appAccessibilityEnabled;
  }

  public void setCta(String cta) {
    this.cta = cta;
  }

  public void setCtaId(long ctaId) {
    this.ctaId = ctaId;
  }

  public void setCtaListener(CtaHolder.CtaListener listener) {
    this.ctaListener = listener;
    // The handler reads the ctaListener field at click time, so assigning null to the field
    // directly later silences reports and leaves clickReported unchanged.
    ClickBinder.setOnClickListener(this, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (ctaListener != null) {
          ctaListener.onCtaUpdated(CtaImageView.this);
          clickReported = true;
        }
      }
    });
  }

  @Override
  public void setImageBitmap(Bitmap bitmap) {
    // Rounding happens only for a non-null bitmap whose style has corners, a positive height or a
    // positive resolved width; otherwise the bitmap passes through unchanged.
    if (bitmap != null &&
        promoStyle != null &&
        (promoStyle.getCorners() != null || promoStyle.getHeight() > 0 || promoStyle.getResolvedWidth() > 0)) {
      bitmap = WidgetBuilder.roundBitmap(bitmap, promoStyle);
    }
    super.setImageBitmap(bitmap);
  }


  public void setPromotionId(String promotionId) {
    this.promotionId = promotionId;
  }

}

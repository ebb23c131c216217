/*
 * A RelativeLayout used as a call-to-action button. It carries a CTA string, an id and a promotion
 * id, and reports itself to a CtaListener when clicked, either through its click listener or
 * through an accessibility click event. clickReported links the two paths, so a click already
 * reported by the listener is not reported again by the accessibility event.
 */
package app.overlay;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.RelativeLayout;

/*
Custom button that implements the CtaHolder interface
 */

public class CtaButton extends RelativeLayout implements CtaHolder, EnabledListener {

    public long ctaId;
    public String cta;
    public String promotionId = "";
    public CtaListener ctaListener;
    public boolean appAccessibilityEnabled;
    /**
     * Set after the click listener reports. Cleared by the next qualifying accessibility click,
     * which then skips its own report.
     */
    private boolean clickReported;

    public CtaButton(Context context) {
        super(context);
        initClickListener();
    }

    /**
     * Clicks are ignored until setCtaListener supplies a listener, which may happen after
     * construction.
     */
    public final void initClickListener(){
        Bindings.ClickBinder.setOnClickListener(CtaButton.this, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ctaListener != null){
                    ctaListener.onCtaUpdated(CtaButton.this);
                    clickReported = true;
                }
            }
        });
    }


    public void setCtaListener(CtaListener ctaListener) {
        this.ctaListener = ctaListener;
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        super.dispatchPopulateAccessibilityEvent(event);
        // An accessibility click reports the button (unless the click listener already did) and
        // returns true only when app accessibility
        // is on, a listener is set and the platform is newer than Android N. Otherwise super
        // populates the event and false is returned.
        if (appAccessibilityEnabled && ctaListener != null && event.getEventType() == AccessibilityEvent.TYPE_VIEW_CLICKED && Build.VERSION.SDK_INT > Build.VERSION_CODES.N){
            if (!clickReported) {
                ctaListener.onCtaUpdated(this);
            }
            clickReported = false;
            return true;
        } else {
            return false;
        }
    }


    public void setCta(String cta) {
        this.cta = cta;

    }

    @Override
    public String getCta() {
        return cta;
    }

    @Override
    public long getCtaId() {
        return ctaId;
    }

    public void setCtaId(long ctaId) {
        this.ctaId = ctaId;
    }

    public String getPromotionId() {
        return promotionId;
    }

    public void setPromotionId(String promotionId) {
        this.promotionId = promotionId;
    }

    /**
     * A disabled button is drawn at 40% opacity and, being disabled, no longer performs clicks.
     */
    @Override
    public void setIsEnabled(boolean enable) {
        setEnabled(enable);
        setAlpha(enable ? 1.0f : 0.4f);
    }

    /**
     * Must be true for dispatchPopulateAccessibilityEvent to report clicks or return true.
     */
    public void setAppAccessibilityEnabled(boolean appAccessibilityEnabled) {
        this.appAccessibilityEnabled = appAccessibilityEnabled;
    }
}

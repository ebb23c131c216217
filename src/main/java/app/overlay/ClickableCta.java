/*
 * Makes the whole text of a SpannableString clickable and, on each tap, reports this holder to its
 * listener, which can then read the cta text and id set on it.
 */
package app.overlay;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A clickable cta that will get the callback when a user taps the element.
 */
public class ClickableCta implements CtaHolder {

    public CtaListener listener;

    public String cta;
    public long ctaId;


    public ClickableCta(SpannableString spannableString) {
        applyClickSpan(spannableString);
    }

    public void setCtaId(long ctaId) {
        this.ctaId = ctaId;
    }

    /**
     * The span covers the whole string, from 0 to its length. updateDrawState keeps the default
     * link styling but turns off the underline, and taps are ignored until a listener is set.
     */
    public final void applyClickSpan(SpannableString spannableString) {
        final ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                if (listener != null) {
                    listener.onCtaUpdated(ClickableCta.this);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };
        spannableString.setSpan(clickableSpan, 0, spannableString.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public void setListener(CtaListener listener) {
        this.listener = listener;
    }

    public void setCta(String cta) {
        this.cta = cta;
    }

    public void setHint(String hint) {
    }

    @Override
    public String getCta() {
        return cta;
    }

    @Override
    public long getCtaId() {
        return ctaId;
    }
}

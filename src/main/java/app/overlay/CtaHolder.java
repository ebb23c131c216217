/*
 * Exposes a call-to-action string and numeric id, plus a nested listener for CTA updates and
 * clicks, slide clicks and transfers with position and view counts, and step completion.
 */
package app.overlay;

public interface CtaHolder {
    String getCta();

    long getCtaId();

    interface CtaListener {
        void onCtaUpdated(CtaHolder holder);

        void onSlideClicked(int position, Integer lastSeenPosition, int viewCounts);

        void onCtaClicked(long ctaId, String cta, String value);

        void onSlideTransferred(int position, Integer lastSeenPosition, int viewCounts);

        void onStepDone();
    }
}

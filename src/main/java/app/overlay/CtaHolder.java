package app.overlay;

public interface CtaHolder {
    String getCta();

    long getCtaId();

    interface CtaListener {
        void onCtaUpdated(CtaHolder holder);

        void onCtaShown(int requestId, Integer promotionId, int segmentId);

        /**
         * Clicks are keyed by target and revision id. Shows and hides are keyed by request,
         * promotion and segment.
         */
        void onCtaClicked(long targetId, String campaignRevisionId, String cta);

        void onCtaHidden(int requestId, Integer promotionId, int segmentId);
    }
}

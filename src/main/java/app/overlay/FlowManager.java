/*
 * Keeps one process-wide holder for the current presenter of the overlay flow and answers status
 * questions by checking which presenter subtype is stored. start() creates an initial
 * PromoController only when nothing is stored. setState() swaps presenters, releasing the old one
 * and attaching the new one to the bus. reset() releases and clears the presenter so start() can
 * build a new one.
 */
package app.overlay;

public class FlowManager {
    public static FlowManager instance = null;
    public static final Object lock = new Object();
    public volatile PowerModeDialogPresenter state;

    public static FlowManager getInstance() {
        if (FlowManager.instance == null) {
            synchronized (FlowManager.lock) {
                if (FlowManager.instance == null) {
                    FlowManager.instance = new FlowManager();
                }
            }
        }
        return FlowManager.instance;
    }

    public FlowManager() {
        new ForegroundTokenChecker();
    }

    /**
     * The previous presenter is released before it is replaced; presenter must not be null.
     */
    public void setState(final PowerModeDialogPresenter presenter) {
        if (this.state != null) {
            this.state.release();
        }
        this.state = presenter;
        this.state.attachToBus();
    }

    public boolean isRunning() {
        return this.hasState() && this.state != null && this.state.isPromotionShowing();
    }

    public boolean isPaused() {
        return this.state != null && this.state instanceof StepOverlayPresenter;
    }

    public boolean isStarted() {
        // Other classes test this to decide whether a flow is under way; a StepOverlayPresenter
        // counts as both started and paused.
        return this.state != null && (this.state instanceof DiscardEditsAction || this.state instanceof StepOverlayPresenter);
    }

    public boolean isFinished() {
        return this.state != null && this.state instanceof PowerModeSimulate;
    }

    public boolean hasState() {
        // The initial PromoController from start() does not count as a state, so isRunning stays
        // false until setState installs another presenter.
        return this.state != null && !(this.state instanceof PromoController);
    }

    public void pause() {
        if (this.state != null) {
            this.state.pausePowerMode();
        }
    }

    public void resume() {
        if (this.state != null) {
            this.state.resetPowerMode();
        }
    }

    public void start() {
        if (this.state == null) {
            synchronized (FlowManager.lock) {
                // The check is repeated inside the lock so two racing callers create only one
                // PromoController.
                if (this.state == null) {
                    SessionManager sm = new SessionManager(this);
                    this.state = new PromoController(sm);
                    this.state.attachToBus();
                }
            }
        }
    }

    public void reset() {
        if (this.state != null) {
            this.state.release();
            this.state = null;
        }
    }
}

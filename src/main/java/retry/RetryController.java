/*
 * Runs a subclass's work for a bounded number of attempts and reports progress to a StateListener
 * on the main thread. start sets the limit and listener, resets the count and calls startWork; the
 * subclass then reports each outcome through retry, succeed or finish, and each posts at most one
 * callback. Ending a run sets the count to its limit and calls stop, which cancels the work and
 * turns later outcome calls into no-ops until start or resume. isComplete needs both ready and
 * done, set through the protected setters.
 */
package retry;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public abstract class RetryController {
    protected Context context;
    private ErrorListener errorListener;
    /**
     * Bound to the main looper, so every posted listener callback runs on the main thread.
     */
    private Handler handler;
    private StateListener listener;
    private boolean done = false;
    private boolean ready = false;
    /**
     * Used until start replaces it.
     */
    private int maxRetries = 3;
    private int retryCount = 0;
    private boolean started = false;
    private boolean stopped = false;

    public RetryController(Context context, ErrorListener errorListener) {
        this.context = context;
        this.errorListener = errorListener;
        this.handler = new Handler(Looper.getMainLooper());
    }

    public void stop() {
        this.stopped = true;
        cancelWork();
    }

    public boolean isComplete() {
        return this.ready && this.done;
    }

    public boolean getReady() {
        return this.ready;
    }

    public boolean getDone() {
        return this.done;
    }

    protected void reportError(Throwable throwable) {
        ErrorListener errorListener = this.errorListener;
        if (errorListener != null && throwable != null) {
            errorListener.onError(throwable);
        }
    }

    protected void finish(final boolean successful) {
        if (this.stopped) {
            return;
        }
        // Success on the very first attempt is reported separately.
        final boolean firstTrySuccess = successful && this.retryCount == 0;
        // Setting the count to the limit makes resume refuse to restart once the run has ended.
        this.retryCount = this.maxRetries;
        if (this.listener != null) {
            // The listener field is read when the Runnable runs, not when it is posted.
            post(new Runnable() {
                @Override
                public void run() {
                    if (firstTrySuccess) {
                        RetryController.this.listener.onSuccess();
                    } else {
                        RetryController.this.listener.onFinish(successful);
                    }
                }
            });
        }
        stop();
    }

    protected void retry() {
        if (this.stopped) {
            return;
        }
        // With maxRetries 3, the first and second calls post onRetry(2) and onRetry(1) and restart
        // the work; the third reaches 3 and calls finish(false), which posts onFinish(false).
        int attempts = this.retryCount + 1;
        this.retryCount = attempts;
        if (attempts < this.maxRetries) {
            if (this.listener != null) {
                final int remaining = this.maxRetries - attempts;
                post(new Runnable() {
                    @Override
                    public void run() {
                        RetryController.this.listener.onRetry(remaining);
                    }
                });
            }
            // When shouldRetry returns false, onRetry is still posted but no work starts until
            // resume or start.
            if (shouldRetry()) {
                startWork();
                return;
            }
            return;
        }
        finish(false);
    }

    protected void succeed() {
        if (this.stopped) {
            return;
        }
        this.retryCount = this.maxRetries;
        if (this.listener != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    RetryController.this.listener.onSuccess();
                }
            });
        }
        stop();
    }

    public void resume() {
        // Restarts only a run that was started, has a listener and has not ended; a finished or
        // exhausted run holds retryCount at maxRetries and is ignored.
        if (this.started && this.listener != null && this.retryCount < this.maxRetries) {
            this.stopped = false;
            startWork();
        }
    }

    protected boolean shouldRetry() {
        return true;
    }

    protected void setReady(boolean ready) {
        this.ready = ready;
    }

    protected void setDone(boolean done) {
        this.done = done;
    }

    protected void post(Runnable runnable) {
        this.handler.post(runnable);
    }

    public void start(int maxRetries, StateListener stateListener) {
        this.maxRetries = maxRetries;
        this.listener = stateListener;
        this.started = true;
        this.stopped = false;
        this.retryCount = 0;
        startWork();
    }

    protected abstract void cancelWork();

    protected abstract void startWork();

    public interface ErrorListener {
        void onError(Throwable throwable);
    }

    public interface StateListener {
        void onCancel();

        void onFinish(boolean successful);

        void onSuccess();

        void onRetry(int remainingRetries);
    }
}

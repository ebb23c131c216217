/*
 * Base class for polling until a subclass condition holds: scheduleRetry checks isDone once per
 * second, runs performAction once it is true, and stops silently after maxAttempts retries.
 * Results and dismissals go to the optional callback.
 */
package app.overlay;

import org.json.JSONObject;

public abstract class RetryPoller {
    public int maxAttempts = 120;
    public int attempts = 0;

    public String[] options;

    public ResultCallback callback;

    public RetryPoller(String[] options, ResultCallback callback) {
        this.options = options;
        this.callback = callback;
    }

    public void onCancel(){
        if(callback != null)
            callback.onDismissed();
    }

    public abstract boolean isDone();

    public abstract void performAction();

    public void onResult(JSONObject data) {
        if(callback != null && data != null)
            callback.onResult(data);
    }

    /**
     * With 120 attempts and a 1000 ms delay, polling lasts about two minutes. attempts is not
     * reset here, so a later call uses whatever budget is left.
     */
    public void scheduleRetry() {
        if (isDone()) {
            performAction();
        } else {
            if (attempts < maxAttempts) {
                attempts++;
                AsyncExecutors.executeParallelDelay(new Runnable() {
                    @Override
                    public void run() {
                        scheduleRetry();
                    }
                }, 1000L);
            } // stop after maxAttempts retries
        }
    }
}

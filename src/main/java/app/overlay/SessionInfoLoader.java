/*
 * A RetryPoller that is always done: performAction only calls onCancel, so polling ends on the
 * first round without loading anything.
 */
package app.overlay;

/**
 * The "wd_vars" data plugin (PluginDataLoader). This build has no host SDK to read these
 * variables from, so the poller is done at once and reports that nothing was loaded.
 */
public class SessionInfoLoader extends RetryPoller {

    public SessionInfoLoader(String[] options, ResultCallback callback) {
        super(options, callback);
    }

    @Override
    public boolean isDone() {
        return true;
    }

    @Override
    public void performAction() {
        onCancel();
    }
}

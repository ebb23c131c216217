/*
 * Runs tasks on one named HandlerThread, starting it in the constructor and starting a new one if
 * it has died before a post. In throttled mode a message with what 999 marks a post in progress,
 * and new posts are dropped while that message is still queued.
 */
package app.overlay;

import android.os.Handler;
import android.os.HandlerThread;

public class WorkerThread {

    public final String name;
    public HandlerThread thread;
    public Handler handler;

    public boolean throttled = false;

    public WorkerThread(String name) {
        this.name = name;
        startThread();
    }

    public Handler getHandler() {
        return this.handler;
    }


    public WorkerThread(String handlerName, boolean throttled) {
        this(handlerName);
        this.throttled = throttled;
    }

    public void runOnWorker(Runnable r) {
        try {
            if(thread == null || handler == null) return;

            if(!thread.isAlive()) {
                Logger.o("HandlerThread of '%s' was dead. recreating.", name);
                startThread();
            }

            // The marker is queued after the task, so with throttling a call is dropped until the
            // previous task has run.
            if(throttled && handler.hasMessages(999)) return;
            if(thread.isAlive()) {
                handler.post(r);
                if(throttled) handler.sendEmptyMessage(999);
            }
        } catch (Exception e) {
            Logger.i("failed to runOnWorkerThread " + e.getMessage());
        }
    }

    public void postDelayedOnWorker(Runnable r, int delay) {
        if(thread == null || handler == null) return;

        if(!thread.isAlive()) {
            Logger.o("HandlerThread of '%s' was dead. recreating.", name);
            startThread();
        }

        if(throttled && handler.hasMessages(999)) return;
        handler.postDelayed(r, delay);
        // Here the marker is due at once while the task waits for its delay, so the throttle holds
        // only until the marker is dispatched, not until the task runs.
        if(throttled) handler.sendEmptyMessage(999);
    }

    public final void startThread() {
        try {
            thread = new HandlerThread(this.name);
            thread.start();
            handler = new Handler(thread.getLooper());
        } catch (Exception e) {
            Logger.i("failed to init " + e.getMessage());
        }
    }

    public void quitThread() {
        try {
            // quitSafely lets messages already due run and drops later ones. Once the thread has
            // exited, a later post starts a new one.
            if(thread != null) thread.quitSafely();
        } catch (Exception e) {
            Logger.i(e.getMessage());
        }
    }
}

/*
 * Relays the process-wide foreground state to a delegate and to listeners. start subscribes to
 * ProcessLifecycleOwner, whose onStart and onStop arrive on the main thread when the app's first
 * activity starts and shortly after its last one stops. Each change goes to the delegate first,
 * then to every listener.
 */
package app.delivery;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.config.Settings;

/**
 * Tells its listeners, and the delegate if one is set, when the app's screens become visible
 * (an activity started) or hidden (the last one stopped).
 */
public class NotificationController {

    public interface Listener {
        void setVisibleMode(boolean visible);
    }

    /**
     * Copy-on-write, so a listener added during a dispatch neither breaks the loop nor hears that
     * change.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private Listener delegate;

    public static NotificationController create(Settings settings) {
        return new NotificationController();
    }

    /**
     * Call on the main thread.
     */
    public void start() {
        // Each call adds another observer, so calling start twice delivers every change twice; an
        // observer added while the app is already visible gets onStart at once.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new DefaultLifecycleObserver() {
            @Override
            public void onStart(LifecycleOwner owner) {
                setVisibleMode(true);
            }

            @Override
            public void onStop(LifecycleOwner owner) {
                setVisibleMode(false);
            }
        });
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void setDelegate(Listener delegate) {
        this.delegate = delegate;
    }

    private void setVisibleMode(boolean visible) {
        if (delegate != null) {
            delegate.setVisibleMode(visible);
        }
        for (Listener listener : listeners) {
            listener.setVisibleMode(visible);
        }
    }
}

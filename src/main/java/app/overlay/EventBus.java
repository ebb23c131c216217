/*
 * A process-wide publish/subscribe hub. Listeners register under the string from their toString()
 * for one or more topics, and dispatchEvent runs the listeners of a topic through AsyncExecutors.
 * Listeners are held only by weak references, so a caller must keep its own strong reference or
 * the listener is dropped the next time it would be dispatched to. Two maps work together:
 * listeners maps each key to its entry, and keysByTopic maps each topic to the keys that asked for
 * it. Every method that touches them is synchronized on the bus.
 */
package app.overlay;

import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventBus {
    public static final EventBus INSTANCE = new EventBus();
    /**
     * Keyed by listener.toString(). Registering again under the same key replaces the entry, while
     * the topic lists from the earlier registration keep that key.
     */
    public final Map<String, ListenerEntry> listeners = new HashMap<>();
    public final Map<String, List<String>> keysByTopic = new HashMap<>();

    public interface BroadcastListener {
        void onEvent(String name, Bundle bundle);
    }

    public static class ListenerEntry {
        public final String[] topics;
        public WeakReference<BroadcastListener> listenerRef;

        public ListenerEntry(String[] topics, BroadcastListener listener) {
            this.topics = topics;
            this.listenerRef = new WeakReference<>(listener);
        }
    }

    public static EventBus getInstance() {
        return INSTANCE;
    }

    public synchronized void unregister(BroadcastListener listener) {
        try {
            String key = listener.toString();
            // Only a key that is currently registered is removed.
            if (listeners.containsKey(key)) {
                removeEntry(key);
            }
        } catch (Exception exception) {
            Logger.error("failed to unregister " + exception.getMessage());
        }
    }

    public synchronized void register(BroadcastListener listener, String... topics) {
        try {
            String key = listener.toString();
            ListenerEntry entry = new ListenerEntry(topics, listener);
            listeners.put(key, entry);

            // A key is added to a topic's list at most once, even when the same topic is passed
            // twice.
            for (String topic : topics) {
                List<String> keys = keysByTopic.get(topic);
                if (keys == null) {
                    keys = new ArrayList<>();
                    keysByTopic.put(topic, keys);
                }
                if (!keys.contains(key)) {
                    keys.add(key);
                }
            }
        } catch (Exception exception) {
            Logger.error("failed to register listener " + exception.getMessage());
        }
    }

    public final synchronized void removeEntry(String key) {
        if (key == null) {
            return;
        }

        try {
            ListenerEntry entry = listeners.remove(key);
            if (entry == null) {
                return;
            }

            // Removes the key from the topic lists named in the removed entry only.
            for (String topic : entry.topics) {
                List<String> keys = keysByTopic.get(topic);
                if (keys != null) {
                    keys.remove(key);
                }
            }
        } catch (Exception exception) {
            Logger.error(exception.getMessage());
        }
    }

    /**
     * Copies the list while holding the bus lock, so the background loop can go through it while
     * register or unregister change the original.
     */
    private synchronized List<String> snapshotKeys(List<String> keys) {
        return new ArrayList<>(keys);
    }

    private synchronized ListenerEntry entryFor(String key) {
        return listeners.get(key);
    }

    public synchronized void dispatchEvent(String name, Bundle data) {
        final List<String> keys = keysByTopic.get(name);

        if (keys == null || keys.isEmpty()) {
            return;
        }

        // The snapshot is taken inside the runnable, so listeners registered between this call and
        // the run are included.
        AsyncExecutors.executeParallel(new Runnable() {
            @Override
            public void run() {
                try {
                    // Listeners that were garbage collected are removed after the dispatch
                    List<String> staleKeys = new ArrayList<>();

                    // An exception thrown by one listener ends the whole loop, so later listeners
                    // and the stale-key removal are skipped for this event.
                    for (String key : snapshotKeys(keys)) {
                        ListenerEntry entry = entryFor(key);
                        if (entry != null) {
                            if (entry.listenerRef.get() != null) {
                                ((BroadcastListener) entry.listenerRef.get()).onEvent(name, data != null ? data : new Bundle());
                            } else {
                                staleKeys.add(key);
                            }
                        }
                    }

                    for (String key : staleKeys) {
                        removeEntry(key);
                    }
                } catch (Exception exception) {
                    Logger.error("failed to call to onBroadcastEvent " + exception.getMessage());
                }
            }
        });
    }
}

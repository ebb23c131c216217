package support;

import android.content.ServiceConnection;

/**
 * Marks a connection that ServiceBinder binds and unbinds without tracking it.
 */
public interface BoundConnection extends ServiceConnection {
}

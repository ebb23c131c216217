package service.binder;

import support.BoundConnection;

import com.google.android.gms.common.util.PlatformVersion;

import com.google.android.gms.common.wrappers.Wrappers;

import com.google.android.gms.common.internal.Preconditions;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.NoSuchElementException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

/**
 * Binds and unbinds service connections, keeping track of the connections
 * it bound so that they can be unbound again.
 */
public class ServiceBinder {
    /**
     * volatile is required by the double-checked locking below, so no thread sees a half-built
     * instance.
     */
    private static volatile ServiceBinder instance = null;
    private final static Object lock = new Object();

    /**
     * Each tracked connection maps to itself; the stored value is what unbind passes to
     * unbindService.
     */
    public ConcurrentHashMap<ServiceConnection, ServiceConnection> connections = new ConcurrentHashMap<ServiceConnection, ServiceConnection>();

    private ServiceBinder() {}

    /**
     * Gets the shared ServiceBinder instance, creating it on first use.
     *
     * @return  The shared ServiceBinder instance.
     */
    public static ServiceBinder getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new ServiceBinder();
                }
            }
        }
        Preconditions.checkNotNull(instance);
        return instance;
    }

    /**
     * Bind a connection to a service and perform book keeping on it.
     *
     * @param context      The {@link Context} to bind the connection on.
     * @param intent       An intent representing the service to bind to.
     * @param conn         The connection object to bind to.
     * @param flags        Flags for {@link Context#bindService}.
     * @return             true if the service was bound, otherwise false. False is also returned
     *                     when the target package is in the stopped state.
     */
    public boolean bind(Context context, Intent intent, ServiceConnection conn, int flags) {
        // The context's class name serves as "who", and the connection is tracked unless it is a
        // BoundConnection.
        return bindInternal(context, context.getClass().getName(), intent, conn, flags, true, null);
    }

    /**
     * Unbind a connection and do house-keeping, removing its tracking information.
     *
     * @param context      The same {@link Context} given to {@link #bind bind}.
     * @param conn         The {@link ServiceConnection} to unbind from, also given to {@link #bind bind}.
     */
    public void unbind(Context context, ServiceConnection conn) {
        // The tracking entry is removed even if unbinding throws. Untracked or unknown connections
        // are still unbound directly.
        if (shouldTrackConnection(conn) && connections.containsKey(conn)) {
            try {
                unbindQuietly(context, connections.get(conn));
            } finally {
                connections.remove(conn);
            }
        } else {
            unbindQuietly(context, conn);
        }
    }

    private static void unbindQuietly(
            final Context context,
            final ServiceConnection conn
    ) {
        // unbindService throws IllegalArgumentException for a connection that is not bound. These
        // exceptions are swallowed, so a double unbind is harmless.
        try {
            context.unbindService(conn);
        } catch (IllegalArgumentException | IllegalStateException | NoSuchElementException ignored) {
        }
    }

    public final boolean bindWithExecutor(
            final Context context,
            final String who,
            final Intent service,
            final ServiceConnection conn,
            final int flags,
            final Executor executor
    ) {
        return bindInternal(context, who, service, conn, flags, true, executor);
    }

    private boolean bindInternal(
            final Context context,
            final String who,
            final Intent service,
            final ServiceConnection conn,
            final int flags,
            final boolean connTracked,
            final Executor executor
    ) {
        // Implicit intents (no component) skip the stopped-package check.
        final ComponentName component = service.getComponent();
        if (component != null) {
            final String packageName = component.getPackageName();
            "com.google.android.gms".equals(packageName);
            // If the package is not found, the check is skipped and the bind is still attempted.
            try {
                // Do not bind to a service whose package is in the stopped state.
                if ((Wrappers.packageManager(context).getApplicationInfo(packageName, 0).flags & ApplicationInfo.FLAG_STOPPED) != 0) {
                    return false;
                }
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        boolean willBindSucceed;
        if (shouldTrackConnection(conn)) {
            // A repeated bind with the same connection keeps the first entry, so one unbind clears
            // it.
            final ServiceConnection exists = connections.putIfAbsent(
                    conn,
                    conn
            );
            if (exists != null && conn != exists) {
                String.format(
                        "Duplicate binding with the same ServiceConnection: %s, %s, %s.",
                        conn, who, service.getAction()
                );
            }

            // If bindService throws, the entry is dropped only while it still maps to this
            // connection, then the error propagates.
            try {
                willBindSucceed = doBind(context, service, conn, flags, executor);
            } catch (final Throwable e) {
                connections.remove(conn, conn);
                throw e;
            }

            // A refused bind is never left tracked, so a later unbind takes the untracked path.
            if (!willBindSucceed) {
                connections.remove(conn, conn);
                return false;
            }
        } else {
            willBindSucceed = doBind(context, service, conn, flags, executor);
        }

        return willBindSucceed;
    }

    private static boolean shouldTrackConnection(final ServiceConnection conn) {
        // BoundConnection instances are bound without being tracked.
        return !(conn instanceof BoundConnection);
    }

    private static final boolean doBind(
            final Context context,
            final Intent intent,
            final ServiceConnection conn,
            final int flags,
            final Executor executor
    ) {
        // The executor overload exists only on Q and later. Below Q, or with no executor, the
        // executor is ignored.
        if (PlatformVersion.isAtLeastQ() && executor != null) {
            return context.bindService(intent, flags, executor, conn);
        } else {
            return context.bindService(intent, conn, flags);
        }
    }
}

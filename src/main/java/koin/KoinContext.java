package koin;

import org.koin.core.Koin;

/**
 * Gives access to the started Koin. KoinManager throws until start() has run.
 */
public interface KoinContext {
    Koin get();
}

package koin;

import cb.a_2;

/**
 * Gives access to the started a_2. KoinManager throws until start() has run.
 */
public interface KoinContext {
    a_2 get();
}

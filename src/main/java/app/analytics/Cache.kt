/*
 * Declares a member-less Cache interface and CacheImpl, which adds no behaviour.
 */
package app.analytics

/**
 * The cache each ScopedInstance owns.
 */
interface Cache

class CacheImpl : Cache

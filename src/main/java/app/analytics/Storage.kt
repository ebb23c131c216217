/*
 * Declares a member-less Storage interface and StorageImpl, which adds no behaviour.
 */
package app.analytics

/**
 * The storage each ScopedInstance owns.
 */
interface Storage

class StorageImpl : Storage

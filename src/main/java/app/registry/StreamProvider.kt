package app.registry

/**
 * Supplies streams; StreamLocator hands out the one in use.
 */
interface StreamProvider

/**
 * The provider StreamLocator starts with.
 */
object DefaultStreamProvider : StreamProvider

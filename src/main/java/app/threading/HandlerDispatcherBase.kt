package app.threading

import dispatch.BaseDispatcher
import dispatch.DispatcherFeature

/**
 * Sealed: subclasses must be declared in this package and module.
 */
sealed class HandlerDispatcherBase : BaseDispatcher(), DispatcherFeature

/*
 * A coroutine dispatcher that posts every block to its Handler. immediate is a second instance on
 * the same Handler, and it runs in place when the calling thread's looper is the Handler's. Delays
 * use postDelayed and are withdrawn if the waiting coroutine is cancelled.
 */
package app.threading

import android.os.Handler
import android.os.Looper
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.InternalCoroutinesApi
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume

/**
 * Runs coroutines on the handler's thread. The immediate form runs in place when already there.
 */
@OptIn(InternalCoroutinesApi::class)
class HandlerContext(
    private val handler: Handler,
    private val invokeImmediately: Boolean = false,
) : HandlerDispatcherBase() {

    override val immediate: HandlerContext =
        if (invokeImmediately) this else HandlerContext(handler, true)

    override fun isDispatchNeeded(context: CoroutineContext): Boolean =
        !invokeImmediately || Looper.myLooper() != handler.looper

    override fun dispatch(context: CoroutineContext, block: Runnable) {
        handler.post(block)
    }

    override fun scheduleResumeAfterDelay(timeMillis: Long, continuation: CancellableContinuation<Unit>) {
        val block = Runnable { continuation.resume(Unit) }
        // The cap at half of Long.MAX_VALUE stops a huge delay from overflowing when it is added
        // to the current uptime.
        handler.postDelayed(block, timeMillis.coerceAtMost(Long.MAX_VALUE / 2))
        continuation.invokeOnCancellation { handler.removeCallbacks(block) }
    }
}

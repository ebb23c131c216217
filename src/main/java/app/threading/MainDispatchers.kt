/*
 * Supplies the main-thread coroutine dispatcher, built on a Handler for the main Looper, along
 * with createHandler. That function makes async Handlers through reflection where it can. main is
 * null whenever building the HandlerContext throws.
 */
package app.threading

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer

object MainDispatchers {

    @Volatile
    private var choreographer: Choreographer? = null

    val main: HandlerDispatcherBase? = runCatching {
        HandlerContext(createHandler(Looper.getMainLooper(), true))
    }.getOrNull()

    /**
     * With async false a plain Handler is returned; with async true, API 28 and later call the
     * static Handler.createAsync by reflection.
     */
    fun createHandler(looper: Looper, async: Boolean): Handler = when {
        async && Build.VERSION.SDK_INT >= 28 -> {
            Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java)
                .invoke(null, looper) as Handler
        }
        // Below API 28 the three-argument constructor with async set to true is tried, and only
        // NoSuchMethodException falls back to a plain Handler. Any other reflection error
        // propagates, which for main is caught by runCatching.
        async -> try {
            Handler::class.java
                .getDeclaredConstructor(
                    Looper::class.java, Handler.Callback::class.java, Boolean::class.java,
                ).newInstance(looper, null, true)
        } catch (_: NoSuchMethodException) {
            Handler(looper)
        }
        else -> Handler(looper)
    }
}

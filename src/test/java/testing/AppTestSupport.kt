package testing

import android.app.Application
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Looper
import android.widget.FrameLayout
import android.widget.RemoteViewsService
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import app.overlay.AppContext
import app.overlay.FlowManager
import app.userconfig.DateSyncData
import app.userconfig.UserConfigData
import com.galsabex.root.platts.MainApplication
import com.galsabex.root.platts.R
import com.galsabex.root.platts.wear.IAppUserInteractor
import com.galsabex.root.platts.widget.workers.WorkerUtilsKt
import java.nio.file.Path
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubs.backend.BackendStub
import stubs.backend.LocalTls
import java.time.Duration

/** The app under Robolectric against the backend stand-in. */
object AppTestSupport {
    const val EMAIL = "ana.lima@example.com"
    const val PASSWORD = "Widget#2026"

    init {
        // The stand-ins' certificate is trusted from here on: the app's HTTP clients read the
        // JVM's trust store when they are built, which may be before a test starts a stand-in.
        LocalTls.serverCertificates()
    }

    val backend: BackendStub by lazy { BackendStub(Path.of("stubs/backend/data")).also { it.start(0) } }

    val app: MainApplication get() = RuntimeEnvironment.getApplication() as MainApplication

    inline fun <reified T : Any> koin(): T = GlobalContext.get().get(T::class)

    /** WorkManager as the app configures it, running its work at once on the calling thread. */
    fun initWorkManager() {
        val config = Configuration.Builder(app.workManagerConfiguration).setExecutor(SynchronousExecutor()).build()
        WorkManagerTestInitHelper.initializeTestWorkManager(app, config)
    }

    /** Stores the user config that the React side hands over on sign-in. */
    fun storeUser(email: String = EMAIL, password: String = PASSWORD) {
        koin<IAppUserInteractor>().storeUserConfig(UserConfigData(email = email, password = password, platts = backend.baseUrl(), menuAppKey = "key-1"))
    }

    /** Stores the user and the date settings that the React side hands over on sign-in. */
    fun signIn() {
        storeUser()
        koin<IAppUserInteractor>().storeDateSync(DateSyncData(culture = "en-GB"))
    }

    /** Saves a widget's configuration as its configuration screen does, and reloads the widget. */
    fun configure(widgetId: Int, save: IAppUserInteractor.() -> Unit) {
        koin<IAppUserInteractor>().save()
        WorkerUtilsKt.onWidgetConfigChanged(app, widgetId)
    }

    /** The texts of the view textId in the first count rows that the widget's list service builds. */
    /** The list factory that the widget's RemoteViewsService gives the host, created. */
    fun viewsFactory(service: Class<out RemoteViewsService>, widgetId: Int): RemoteViewsService.RemoteViewsFactory =
        Robolectric.buildService(service).create().get()
            .onGetViewFactory(Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId))
            .apply { onCreate() }

    fun rows(service: Class<out RemoteViewsService>, widgetId: Int, textId: Int, count: Int): List<String> {
        val factory = viewsFactory(service, widgetId)
        var texts = emptyList<String>()
        waitUntil {
            factory.onDataSetChanged()
            texts = (0 until count).mapNotNull { position ->
                factory.getViewAt(position).apply(app, FrameLayout(app)).findViewById<TextView>(textId)?.text?.toString()
            }.filter { it.isNotEmpty() }
            texts.size == count
        }
        return texts
    }

    /**
     * The overlay SDK keeps its state across tests, with its lifecycle observer on the first test's
     * Application: it is started anew on this test's one unless it already follows it.
     */
    fun startOverlaySdkOnThisApp() {
        val callbacks = Application::class.java.getDeclaredField("mActivityLifecycleCallbacks").apply { isAccessible = true }
        if ((callbacks.get(app) as List<*>).contains(AppContext.lifecycleCallbacks)) return
        // stopSdk does nothing while a flow (power mode, a walk-thru) holds state.
        FlowManager.getInstance().reset()
        AppContext.stopSdk()
        AppContext.lifecycleCallbacks = null
        AppContext.initialize(app.getString(R.string.overlay_app_key), app.getString(R.string.overlay_app_code), app)
    }

    /** Runs block on a thread of its own and waits for it: the SDK's store answers off the main thread only. */
    fun <T> onWorker(block: () -> T): T {
        var result: T? = null
        Thread { result = block() }.apply { start(); join() }
        @Suppress("UNCHECKED_CAST")
        return result as T
    }

    /** Runs the main looper, letting its clock move on, until condition holds. */
    fun waitUntil(timeoutMillis: Long = 15_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMillis
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
    }
}

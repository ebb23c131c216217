package run

import android.appwidget.AppWidgetManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.View.MeasureSpec
import com.facebook.react.ReactApplication
import com.galsabex.root.platts.MainActivity
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import testing.AppTestSupport

/**
 * The README's start command: the app as Android would start it under Robolectric, against the
 * backend stand-in. Writes what it shows under target/run: screenshots and app-run.log.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppRun {
    private val out = File("target/run").apply { mkdirs() }
    private val log = StringBuilder()

    private fun note(line: String) {
        log.appendLine(line)
        println(line)
    }

    private fun screenshot(view: View, name: String) {
        if (view.width == 0) {
            view.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1920, MeasureSpec.AT_MOST))
            view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        }
        val bitmap = Bitmap.createBitmap(view.width, view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File(out, "$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        note("screenshot: target/run/$name.png")
    }

    @Test
    fun startTheApp() {
        val app = AppTestSupport.app
        note("backend stand-in: ${AppTestSupport.backend.baseUrl()}")
        note("application: ${app.javaClass.name}")
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        note("launcher activity: ${launch.component!!.className}")
        val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        note("resumed: ${activity.javaClass.name}")
        screenshot(activity.window.decorView, "main-activity")

        // The React side signs the user in, as its Wear module call does on a device.
        (app as ReactApplication).reactNativeHost.reactInstanceManager.currentReactContext.callNativeModule(
            "Wear", "sendCredentials", AppTestSupport.EMAIL, AppTestSupport.PASSWORD,
            mapOf("culture" to "en-GB", "hasNews" to true, "hasReports" to true, "hasWatchListAccess" to true),
            mapOf("Platts" to AppTestSupport.backend.baseUrl(), "menuAppKey" to "key-1"), "workflow")
        shadowOf(Looper.getMainLooper()).idle()
        note("signed in as ${AppTestSupport.EMAIL}")
        File(out, "app-run.log").writeText(log.toString())
    }
}

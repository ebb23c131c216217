/*
 * Starts the app under Robolectric and checks its start-up paths: MainActivity resumes and sign-in
 * with the stored user completes, an orientation change is sent to JS, a proxy in the system
 * properties makes start-up open SecurityActivity, and the overlay SDK's deep-link scheme resolves
 * to MainActivity. setUp initialises WorkManager and stores a user before any activity is built.
 * tearDown stops Koin and clears the proxy properties, so no later test sees them.
 */
package com.galsabex.root.platts

import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.Uri
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import com.facebook.react.ReactApplication
import com.facebook.react.bridge.ReadableMap
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import startup.AppInitializer
import sync.AuthInteractor
import testing.AppTestSupport
import testing.AppTestSupport.koin
import testing.AppTestSupport.waitUntil

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Before
    fun setUp() {
        AppTestSupport.initWorkManager()
        AppTestSupport.storeUser()
    }

    @After
    fun tearDown() {
        stopKoin()
        System.clearProperty("http.proxyHost")
        System.clearProperty("http.proxyPort")
    }

    @Test
    fun theLauncherActivityResumesAndSignsInWithTheStoredUser() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        assertEquals(Lifecycle.State.RESUMED, activity.lifecycle.currentState)
        // Sign-in completes after start-up, so the state is polled rather than asserted at once.
        waitUntil { koin<AuthInteractor>().state.value == AuthInteractor.AuthState.AUTHENTICATED }
    }

    @Test
    fun aLandscapeConfigurationChangeIsSentToJs() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // The listener is added before the change, so single() checks that exactly one message is
        // sent.
        val events = mutableListOf<Any?>()
        (AppTestSupport.app as ReactApplication).reactNativeHost.reactInstanceManager.currentReactContext
            .addEventListener("message") { events += it }

        // A copy of the current configuration with only the orientation changed.
        controller.configurationChange(Configuration(controller.get().resources.configuration).apply {
            orientation = Configuration.ORIENTATION_LANDSCAPE
        })

        assertEquals(mapOf("type" to "onConfigurationChanged", "orientation" to "LANDSCAPE"), (events.single() as ReadableMap).toHashMap())
    }

    @Test
    fun aFailedSecurityCheckOpensTheSecurityScreen() {
        // A proxy set in the JVM's system properties is what makes the security check fail here.
        System.setProperty("http.proxyHost", "proxy.invalid")
        System.setProperty("http.proxyPort", "3128")

        AppInitializer.initialize(AppTestSupport.app)

        // peek waits without consuming the intent; nextStartedActivity then takes it.
        waitUntil { shadowOf(AppTestSupport.app).peekNextStartedActivity() != null }
        val started = shadowOf(AppTestSupport.app).nextStartedActivity
        assertEquals(SecurityActivity::class.java.name, started.component!!.className)

        // The screen is built from the intent that was started, as the system would build it.
        val screen = Robolectric.buildActivity(SecurityActivity::class.java, started).setup().get()
        assertEquals(screen.getString(R.string.security_title), screen.findViewById<TextView>(R.id.titleText)!!.text.toString())
        assertEquals(screen.getString(R.string.security_message), screen.findViewById<TextView>(R.id.labelText)!!.text.toString())
    }

    @Test
    fun anOverlaySdkDeepLinkOpensTheMainScreen() {
        // DeepLinkHandler takes links whose scheme holds "com.walkme" and the SDK's app key
        val scheme = "com.walkme." + AppTestSupport.app.getString(R.string.overlay_app_key)
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("$scheme://sdk/set_user_id/u1")).addCategory(Intent.CATEGORY_BROWSABLE)

        // MATCH_DEFAULT_ONLY requires the matching filter to carry the DEFAULT category as well as
        // BROWSABLE.
        val resolved = AppTestSupport.app.packageManager.resolveActivity(link, PackageManager.MATCH_DEFAULT_ONLY)

        assertEquals(MainActivity::class.java.name, resolved!!.activityInfo.name)
    }
}

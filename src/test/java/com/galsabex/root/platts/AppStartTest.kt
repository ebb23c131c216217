package com.galsabex.root.platts

import android.content.res.Configuration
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
        waitUntil { koin<AuthInteractor>().state.value == AuthInteractor.AuthState.AUTHENTICATED }
    }

    @Test
    fun aLandscapeConfigurationChangeIsSentToJs() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val events = mutableListOf<Any?>()
        (AppTestSupport.app as ReactApplication).reactNativeHost.reactInstanceManager.currentReactContext
            .addEventListener("message") { events += it }

        controller.configurationChange(Configuration(controller.get().resources.configuration).apply {
            orientation = Configuration.ORIENTATION_LANDSCAPE
        })

        assertEquals(mapOf("type" to "onConfigurationChanged", "orientation" to "LANDSCAPE"), (events.single() as ReadableMap).toHashMap())
    }

    @Test
    fun aFailedSecurityCheckOpensTheSecurityScreen() {
        System.setProperty("http.proxyHost", "proxy.invalid")
        System.setProperty("http.proxyPort", "3128")

        AppInitializer.initialize(AppTestSupport.app)

        waitUntil { shadowOf(AppTestSupport.app).peekNextStartedActivity() != null }
        assertEquals(SecurityActivity::class.java.name, shadowOf(AppTestSupport.app).nextStartedActivity.component!!.className)
    }
}

package app.overlay

import com.galsabex.root.platts.MainActivity
import com.galsabex.root.platts.MainApplication
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import testing.AppTestSupport
import testing.OverlayServer

@RunWith(RobolectricTestRunner::class)
@Config(application = MainApplication::class)
class OverlayStartTest {
    @Before
    fun setUp() {
        AppTestSupport.initWorkManager()
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun theSdkStartsWithTheAppAndSendsItsSessionEvents() {
        Robolectric.buildActivity(MainActivity::class.java).setup()

        AppTestSupport.waitUntil { OverlayServer.recorded("events").any { it.get("type")?.asString == "session_started" } }
    }
}

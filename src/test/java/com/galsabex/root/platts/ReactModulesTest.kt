/*
 * Calls the native modules of the app's React host by module and method name, as JS would, and
 * checks what they return or change. It covers directory paths from ReportUtil, the window colour
 * set by RootViewColor, and random bytes from RNGetRandomValues. Koin is stopped after each test
 * so the next one can start the app again.
 */
package com.galsabex.root.platts

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Environment
import android.util.Base64
import com.facebook.react.ReactApplication
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import testing.AppTestSupport

/** The JS-callable modules of MainApplication's React host, called as JS would call them. */
@RunWith(RobolectricTestRunner::class)
class ReactModulesTest {
    @After
    fun tearDown() {
        stopKoin()
    }

    /**
     * Arguments pass through unchanged; numbers are given as Double, the type JS numbers arrive
     * as.
     */
    private fun callJs(module: String, method: String, vararg args: Any?): Any? =
        (AppTestSupport.app as ReactApplication).reactNativeHost.reactInstanceManager.currentReactContext
            .callNativeModule(module, method, *args)

    @Test
    fun reportUtilResolvesTheDirectoryPath() {
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).absolutePath,
            callJs("ReportUtil", "getDirectoryPath", "Download"))
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).absolutePath,
            callJs("ReportUtil", "getDirectoryPath", "Picture"))
        // "Documents" resolves to the root of external storage, not to a public Documents
        // directory.
        assertEquals(Environment.getExternalStorageDirectory().absolutePath,
            callJs("ReportUtil", "getDirectoryPath", "Documents"))
    }

    @Test
    fun rootViewColorSetsTheWindowBackgroundOfMainActivity() {
        AppTestSupport.initWorkManager()
        // with no activity yet there is nothing to colour
        callJs("RootViewColor", "setRootViewColor", 10.0, 20.0, 30.0, 128.0)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        // Now that MainActivity exists, the same call colours its window.
        callJs("RootViewColor", "setRootViewColor", 10.0, 20.0, 30.0, 128.0)

        // The arguments are red, green, blue and alpha, so 10, 20, 30, 128 gives argb(128, 10, 20,
        // 30).
        assertEquals(Color.argb(128, 10, 20, 30), (activity.window.decorView.background as ColorDrawable).color)
    }

    @Test
    fun getRandomValuesGivesTheAskedNumberOfRandomBytes() {
        val first = Base64.decode(callJs("RNGetRandomValues", "getRandomBase64", 32.0) as String, Base64.NO_WRAP)
        val second = Base64.decode(callJs("RNGetRandomValues", "getRandomBase64", 32.0) as String, Base64.NO_WRAP)

        assertEquals(32, first.size)
        // Two 32-byte draws match only with negligible chance, so equal results mean the bytes are
        // not random.
        assertFalse(first.contentEquals(second))
    }
}

package com.galsabex.root.platts

import android.app.Application
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Environment
import com.facebook.react.PackageList
import com.facebook.react.ReactActivity
import com.facebook.react.ReactApplication
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.ReactContext
import com.facebook.react.defaults.DefaultReactNativeHost
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The app's JS-callable modules, called through the React Native stand-in as JS would call them. */
@RunWith(RobolectricTestRunner::class)
@Config(application = ReactModulesTest.App::class)
class ReactModulesTest {
    class App : Application(), ReactApplication {
        private val host = object : DefaultReactNativeHost(this) {
            override fun getUseDeveloperSupport() = false
            override fun getPackages(): List<ReactPackage> =
                PackageList(this).packages + listOf(RootViewColorPackage(), ReportUtilPackage())
        }

        override fun getReactNativeHost(): ReactNativeHost = host
    }

    class HostActivity : ReactActivity() {
        override fun onCreate(savedInstanceState: Bundle?) {
            setTheme(androidx.appcompat.R.style.Theme_AppCompat)
            super.onCreate(savedInstanceState)
        }
    }

    private fun reactContext(): ReactContext =
        (RuntimeEnvironment.getApplication() as ReactApplication).reactNativeHost.reactInstanceManager.currentReactContext

    @Test
    fun reportUtilResolvesTheDirectoryPath() {
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).absolutePath,
            reactContext().callNativeModule("ReportUtil", "getDirectoryPath", "Download"))
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).absolutePath,
            reactContext().callNativeModule("ReportUtil", "getDirectoryPath", "Picture"))
        assertEquals(Environment.getExternalStorageDirectory().absolutePath,
            reactContext().callNativeModule("ReportUtil", "getDirectoryPath", "Documents"))
    }

    @Test
    fun rootViewColorSetsTheWindowBackgroundOfTheCurrentActivity() {
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()

        reactContext().callNativeModule("RootViewColor", "setRootViewColor", 10.0, 20.0, 30.0, 128.0)

        assertEquals(Color.argb(128, 10, 20, 30), (activity.window.decorView.background as ColorDrawable).color)
    }
}

/*
 * Hosts the React Native screen that runs the JavaScript component "spgplattsmobile" and connects
 * it to two injected sync services. Start and destroy callbacks go to the SyncLifecycle instance,
 * while pause and resume go to the WearSyncService. Configuration changes are sent both as an
 * Android broadcast and as a "message" event to JavaScript with the orientation. On creation the
 * activity registers itself in the injected ActivityHolder.
 */
package com.galsabex.root.platts

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import app.preferences.ActivityHolder
import app.sync.SyncLifecycle
import app.sync.WearSyncService
import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.ReactApplication
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import org.koin.android.ext.android.inject

class MainActivity : ReactActivity() {

    val wearSyncService: WearSyncService by inject()
    val lifecycleHandler: SyncLifecycle by inject()
    private val activityHolder: ActivityHolder by inject()

    override fun getMainComponentName(): String = "spgplattsmobile"

    private fun sendEventToJs(map: WritableMap) {
        // If no React context exists yet, the event is dropped without any error.
        val context = reactContext ?: return
        context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
            .emit("message", map)
    }

    /**
     * Looked up again on every access, so it always reflects the instance manager's current
     * context. The cast throws if the application does not implement ReactApplication.
     */
    private val reactContext: ReactContext?
        get() {
            val reactApplication = application as ReactApplication
            val reactInstanceManager = reactApplication.reactNativeHost.reactInstanceManager
            return reactInstanceManager.currentReactContext
        }

    /**
     * Returns the instance of the [ReactActivityDelegate].
     */
    override fun createReactActivityDelegate(): ReactActivityDelegate =
        MainActivityDelegate(this, mainComponentName)

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // The broadcast's action is the literal "onConfigurationChanged", and it carries the whole
        // Configuration under "newConfig".
        Intent("onConfigurationChanged").also { intent ->
            intent.putExtra("newConfig", newConfig)
            sendBroadcast(intent)
        }

        // Every value other than landscape, including undefined or square, is reported as
        // "PORTRAIT".
        val orientation =
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) "LANDSCAPE" else "PORTRAIT"
        val message: WritableMap = Arguments.createMap().apply {
            putString("type", "onConfigurationChanged")
            putString("orientation", orientation)
        }

        sendEventToJs(message)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // This is assigned before super.onCreate, so the holder already refers to this instance
        // during the base activity's creation. The base class receives null instead of
        // savedInstanceState.
        activityHolder.activity = this
        super.onCreate(null)
    }

    override fun onDestroy() {
        super.onDestroy()
        lifecycleHandler.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        wearSyncService.onPause()
    }

    override fun onResume() {
        super.onResume()
        wearSyncService.onResume()
    }

    override fun onStart() {
        super.onStart()
        lifecycleHandler.onStart()
    }
}

/*
 * Reads the SSL-pinning feature flag from LaunchDarkly for an anonymous context and keeps the
 * first answer for the lifetime of the instance. The first call builds the config, initializes the
 * client and waits for it, so that call blocks its thread until initialization finishes.
 */
package auth

import android.app.Application
import com.launchdarkly.sdk.LDContext
import com.launchdarkly.sdk.android.Components
import com.launchdarkly.sdk.android.LDClient
import com.launchdarkly.sdk.android.LDConfig

class SslPinningFlagProvider(
    private val application: Application
) : SslPinningFlag {

    /**
     * Null until the first lookup; afterwards isEnabled returns it without contacting LaunchDarkly
     * again.
     */
    private var cachedFlag: Boolean? = null

    companion object {
        private val productionMobileKey = Pair("NORTHWIND_MOBILE_KEY", "PRODUCTION_MOBILE_KEY_PLACEHOLDER")
        private val developmentMobileKey = Pair("Platts Development", "DEVELOPMENT_MOBILE_KEY_PLACEHOLDER")
        private val stagingMobileKey = Pair("Platts Staging", "STAGING_MOBILE_KEY_PLACEHOLDER")
    }

    override fun isEnabled(): Boolean {
        return if (cachedFlag != null) {
            val v = cachedFlag!!
            StringBuilder().append("stored value: ").append(cachedFlag)
            v
        } else {
            val context = LDContext.builder("0").anonymous(true).build()

            val config: LDConfig = LDConfig.Builder().apply {
                mobileKey(productionMobileKey.second)
                secondaryMobileKeys(mapOf(developmentMobileKey, stagingMobileKey))
                dataSource(Components.streamingDataSource().streamEvenInBackground(false))
                dataSource(Components.pollingDataSource().pollIntervalMillis(30 * 1000))
                disableBackgroundUpdating(true)
            }.build()

            // get() blocks on the initialization future; the flag evaluates to false when the key
            // is missing or no value is available.
            val client: LDClient = LDClient.init(application, config, context).get()
            cachedFlag = client.boolVariation("fflag_platts_mobile_ssl_pinning", false)

            StringBuilder().append("value received: ").append(cachedFlag)
            cachedFlag ?: false
        }
    }
}

/*
 * Treats the process as proxied when the JVM system properties http.proxyHost and http.proxyPort
 * are both set and non-empty, and logs the pair at debug level.
 */
package detect

import timber.log.Timber

class ProxyDetector {

    private fun isProxyConfigured(): Boolean {
        try {
            val proxyAddress = System.getProperty("http.proxyHost")
            val proxyPort = System.getProperty("http.proxyPort")
            // A host without a port, or an empty value, is not reported. Any Throwable is logged
            // and yields false.
            if (proxyAddress != null && proxyAddress.isNotEmpty() &&
                proxyPort != null && proxyPort.isNotEmpty()
            ) {
                Timber.d("Proxy detected. proxyAddress=" + proxyAddress +
                        " proxyPort=" + proxyPort)
                return true
            }
        } catch (t: Throwable) {
            Timber.e(t)
        }
        return false
    }

    private suspend fun checkProxy(): Boolean {
        return isProxyConfigured()
    }

    suspend fun isProxyDetected(): Boolean {
        return checkProxy()
    }
}

package detect

class ProxyDetector {

    private fun isProxyConfigured(): Boolean {
        try {
            val proxyAddress = System.getProperty("http.proxyHost")
            val proxyPort = System.getProperty("http.proxyPort")
            // Both the host and the port must be set and non-empty. A host without a port counts
            // as no proxy.
            if (proxyAddress != null && proxyAddress.isNotEmpty() &&
                proxyPort != null && proxyPort.isNotEmpty()
            ) {
                xb.a_2.a.a("Proxy detected. proxyAddress=" + proxyAddress +
                        " proxyPort=" + proxyPort)
                return true
            }
        } catch (t: Throwable) {
            xb.a_2.a.c(t)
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

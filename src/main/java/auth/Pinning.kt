/*
 * Decides whether pinning is on and supplies the pinner. SslPinningCheckProvider asks the remote
 * flag on every call. CertificatePinnerProvider builds a new CertificatePinner each time it is
 * called.
 */
package auth

import okhttp3.CertificatePinner

/** Whether the HTTP clients pin the backend's certificates. */
interface PinningConfig {
    fun isPinningEnabled(): Boolean
}

/** The remote ssl-pinning feature flag. */
interface SslPinningFlag {
    fun isEnabled(): Boolean
}

/** Pinning follows the remote flag. */
class SslPinningCheckProvider(private val flag: SslPinningFlag) : PinningConfig {
    override fun isPinningEnabled(): Boolean = flag.isEnabled()
}

/**
 * The pinner the clients add when pinning is on. The backend's pins are not part of these
 * sources, so it holds none and OkHttp checks certificates as usual.
 */
object CertificatePinnerProvider {
    fun getCertificatePinner(): CertificatePinner = CertificatePinner.Builder().build()
}

package testing

import java.io.File
import java.security.KeyStore
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate

/**
 * The app's HTTP clients speak TLS only. Local test servers serve this machine's certificate,
 * which the JVM's default trust store is pointed at.
 */
object TestTls {
    private val certificate: HeldCertificate = HeldCertificate.Builder()
        .addSubjectAlternativeName("localhost")
        .addSubjectAlternativeName("127.0.0.1")
        .build()

    val serverCertificates: HandshakeCertificates by lazy {
        val store = File.createTempFile("local-trust", ".p12").apply { deleteOnExit() }
        KeyStore.getInstance("PKCS12").apply {
            load(null, null)
            setCertificateEntry("local", certificate.certificate)
            store.outputStream().use { store(it, "changeit".toCharArray()) }
        }
        System.setProperty("javax.net.ssl.trustStore", store.path)
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit")
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
        HandshakeCertificates.Builder().heldCertificate(certificate).build()
    }
}

/*
 * LocalTls: the certificate that the local stand-in servers serve, and this JVM's trust of it.
 * The app's HTTP clients speak TLS only (ConnectionSpec.RESTRICTED_TLS), so the stand-ins serve
 * HTTPS. The trust store is written to -Dbackend.truststore (default: a temporary file), so that
 * another JVM can be pointed at it with -Djavax.net.ssl.trustStore.
 */
package stubs.backend;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

public final class LocalTls {
    private static final String PASSWORD = "changeit";
    private static HandshakeCertificates certificates;

    private LocalTls() {
    }

    /** The server side of the handshake; the first call also makes this JVM trust it. */
    public static synchronized HandshakeCertificates serverCertificates() {
        if (certificates == null) {
            // Each Robolectric sandbox loads this class anew: the first one's certificate serves
            // them all, so the JVM's trust store is written once.
            String shared = System.getProperty("backend.certificate");
            HeldCertificate held = shared != null ? HeldCertificate.decode(shared) : newTrustedCertificate();
            certificates = new HandshakeCertificates.Builder().heldCertificate(held).build();
        }
        return certificates;
    }

    /** A new certificate for 127.0.0.1, written to the trust store that this JVM then uses. */
    private static HeldCertificate newTrustedCertificate() {
        HeldCertificate held = new HeldCertificate.Builder()
                .addSubjectAlternativeName("localhost")
                .addSubjectAlternativeName("127.0.0.1")
                .build();
        try {
            String given = System.getProperty("backend.truststore");
            Path store = given != null ? Path.of(given) : Files.createTempFile("local-trust", ".p12");
            if (given == null) {
                store.toFile().deleteOnExit();
            }
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(null, null);
            keyStore.setCertificateEntry("local", held.certificate());
            try (OutputStream out = Files.newOutputStream(store)) {
                keyStore.store(out, PASSWORD.toCharArray());
            }
            System.setProperty("javax.net.ssl.trustStore", store.toAbsolutePath().toString());
            System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            System.setProperty("backend.certificate", held.certificatePem() + held.privateKeyPkcs8Pem());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        return held;
    }
}

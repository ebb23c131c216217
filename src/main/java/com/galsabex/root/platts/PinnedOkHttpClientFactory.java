/*
 * Installed by MainApplication as React Native's network client factory. Each client starts from
 * React Native's default builder, so that builder's other settings are kept.
 */
package com.galsabex.root.platts;

import auth.CertificatePinnerProvider;
import auth.PinningConfig;

import com.facebook.react.modules.network.OkHttpClientFactory;
import com.facebook.react.modules.network.OkHttpClientProvider;

import kotlin.collections.CollectionsKt;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;

/**
 * Builds React Native's network client restricted to RESTRICTED_TLS, with certificate pinning
 * when the injected pinning config enables it.
 */
public final class PinnedOkHttpClientFactory implements OkHttpClientFactory {
    /**
     * The lazy value is resolved from Koin on the first getValue, so a client can be built only
     * once Koin holds a PinningConfig.
     */
    private final kotlin.Lazy pinningConfigLazy = org.koin.java.KoinJavaComponent.inject(PinningConfig.class);

    private PinningConfig getPinningConfig() {
        return (PinningConfig) pinningConfigLazy.getValue();
    }

    @Override
    public OkHttpClient createNewNetworkModuleClient() {

        OkHttpClient.Builder client = OkHttpClientProvider.createClientBuilder();
        // The flag is read again for each new client rather than cached.
        if (getPinningConfig().isPinningEnabled()) {
            client.certificatePinner(CertificatePinnerProvider.INSTANCE.getCertificatePinner());
        }
        // RESTRICTED_TLS is the only spec listed, so cleartext is excluded and plain http requests
        // fail, as do servers that support none of its TLS versions and cipher suites.
        return client
                .connectionSpecs(CollectionsKt.listOf(ConnectionSpec.RESTRICTED_TLS))
                .build();
    }
}

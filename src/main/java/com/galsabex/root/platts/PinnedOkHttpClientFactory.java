package com.galsabex.root.platts;

import auth.CertificatePinnerProvider;
import auth.PinningConfig;

import com.facebook.react.modules.network.OkHttpClientFactory;
import com.facebook.react.modules.network.OkHttpClientProvider;

import collections.CollectionUtils;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;

/**
 * Builds React Native's network client restricted to RESTRICTED_TLS, with certificate pinning
 * when the injected pinning config enables it.
 */
public final class PinnedOkHttpClientFactory implements OkHttpClientFactory {
    /**
     * Resolved through Koin on first getValue, so Koin must be started before a client is built.
     */
    private final runtime.Lazy pinningConfigLazy = koinjava.ComponentInjector.injectWithDefaults(PinningConfig.class, null, null, 6, null);

    private PinningConfig getPinningConfig() {
        return (PinningConfig) pinningConfigLazy.getValue();
    }

    @Override
    public OkHttpClient createNewNetworkModuleClient() {

        // Starts from React Native's default builder, so its standard settings are kept.
        OkHttpClient.Builder client = OkHttpClientProvider.createClientBuilder();
        if (getPinningConfig().isPinningEnabled()) {
            client.certificatePinner(CertificatePinnerProvider.INSTANCE.create());
        }
        // This replaces the default spec list, so cleartext connections and older TLS versions and
        // cipher suites are refused.
        return client
                .connectionSpecs(CollectionUtils.listOf(ConnectionSpec.RESTRICTED_TLS))
                .build();
    }
}

/*
 * Builds Retrofit clients for three endpoint groups, each on its own OkHttpClient with the same
 * setup: optional certificate pinning, a restricted TLS connection spec, an API-specific header
 * interceptor followed by the supplied token refresh interceptor, one timeout in seconds for
 * connect, read and write, and Gson decoding. The static WithDefaults forms substitute a 10-second
 * timeout when bit 8 of the mask is set and otherwise pass the given timeout through. They call
 * the instance methods on the ApiClients argument, normally the singleton.
 */
package net.ellazo;

import auth.CertificatePinnerProvider;
import auth.SslPinningCheckProvider;
import auth.TokenRefreshInterceptor;

import config.UserConfig;

import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public final class ApiClients {
    /**
     * The only instance, since the constructor is private; the factory methods keep no state, so
     * it can be shared.
     */
    public static final ApiClients instance = new ApiClients();

    private ApiClients() {
    }

    /**
     * Bit 8 marks the timeout as defaulted: a mask of 8 with timeoutSeconds 0 builds a client with
     * 10-second timeouts, while a mask of 0 keeps the passed value. The marker argument is not
     * read.
     */
    public static MarketDataApi createMarketDataApiWithDefaults(ApiClients apiClients, SslPinningCheckProvider sllPinningCheckProvider, TokenRefreshInterceptor tokenRefreshInterceptor, UserConfig userConfig, long timeoutSeconds, int defaultsMask, Object marker) {
        if ((defaultsMask & 8) != 0) {
            timeoutSeconds = 10;
        }
        return apiClients.createMarketDataApi(sllPinningCheckProvider, tokenRefreshInterceptor, userConfig, timeoutSeconds);
    }

    public static AuthApi createAuthApiWithDefaults(ApiClients apiClients, SslPinningCheckProvider sllPinningCheckProvider, TokenRefreshInterceptor tokenRefreshInterceptor, UserConfig userConfig, long timeoutSeconds, int defaultsMask, Object marker) {
        if ((defaultsMask & 8) != 0) {
            timeoutSeconds = 10;
        }
        return apiClients.createAuthApi(sllPinningCheckProvider, tokenRefreshInterceptor, userConfig, timeoutSeconds);
    }

    public static WatchlistApi createWatchlistApiWithDefaults(ApiClients apiClients, SslPinningCheckProvider sllPinningCheckProvider, TokenRefreshInterceptor tokenRefreshInterceptor, UserConfig userConfig, long timeoutSeconds, int defaultsMask, Object marker) {
        if ((defaultsMask & 8) != 0) {
            timeoutSeconds = 10;
        }
        return apiClients.createWatchlistApi(sllPinningCheckProvider, tokenRefreshInterceptor, userConfig, timeoutSeconds);
    }

    /**
     * The three parameter checks throw before any client is built, naming the parameter that was
     * null.
     */
    public final MarketDataApi createMarketDataApi(SslPinningCheckProvider sllPinningCheckProvider, TokenRefreshInterceptor authInterceptor, UserConfig creds, long timeoutSeconds) {
        Intrinsics.checkNotNullParameter(sllPinningCheckProvider, "sllPinningCheckProvider");
        Intrinsics.checkNotNullParameter(authInterceptor, "authInterceptor");
        Intrinsics.checkNotNullParameter(creds, "creds");
        // Configured but never attached to the client.
        new HttpLoggingInterceptor().level(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Pinning is attached only when the provider reports it enabled; otherwise the client
        // relies on ordinary certificate validation.
        if (sllPinningCheckProvider.isPinningEnabled()) {
            builder.certificatePinner(CertificatePinnerProvider.INSTANCE.getCertificatePinner());
        }
        TimeUnit timeUnit = TimeUnit.SECONDS;
        // OkHttp runs application interceptors in the order they were added, so
        // MarketDataInterceptor sets appKey and X-Origin-App before the token refresh interceptor
        // sees the request. Listing only RESTRICTED_TLS leaves no cleartext spec and limits
        // connections to that spec's TLS versions and cipher suites.
        OkHttpClient client = builder.connectionSpecs(CollectionsKt.listOf(ConnectionSpec.RESTRICTED_TLS)).addInterceptor(new MarketDataInterceptor(creds)).addInterceptor(authInterceptor).connectTimeout(timeoutSeconds, timeUnit).readTimeout(timeoutSeconds, timeUnit).writeTimeout(timeoutSeconds, timeUnit).build();
        // Retrofit needs a base URL to build. Each MarketDataApi method takes its address through
        // @Url, and an absolute URL there replaces the base.
        return (MarketDataApi) new Retrofit.Builder().baseUrl("http://localhost").client(client).addConverterFactory(GsonConverterFactory.create()).build().create(MarketDataApi.class);
    }

    /**
     * Same construction as createMarketDataApi, with AuthInterceptor as the first interceptor and
     * AuthApi as the created interface.
     */
    public final AuthApi createAuthApi(SslPinningCheckProvider sllPinningCheckProvider, TokenRefreshInterceptor authInterceptor, UserConfig creds, long timeoutSeconds) {
        Intrinsics.checkNotNullParameter(sllPinningCheckProvider, "sllPinningCheckProvider");
        Intrinsics.checkNotNullParameter(authInterceptor, "authInterceptor");
        Intrinsics.checkNotNullParameter(creds, "creds");
        // Configured but never attached to the client.
        new HttpLoggingInterceptor().level(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        if (sllPinningCheckProvider.isPinningEnabled()) {
            builder.certificatePinner(CertificatePinnerProvider.INSTANCE.getCertificatePinner());
        }
        TimeUnit timeUnit = TimeUnit.SECONDS;
        OkHttpClient client = builder.connectionSpecs(CollectionsKt.listOf(ConnectionSpec.RESTRICTED_TLS)).addInterceptor(new AuthInterceptor(creds)).addInterceptor(authInterceptor).connectTimeout(timeoutSeconds, timeUnit).readTimeout(timeoutSeconds, timeUnit).writeTimeout(timeoutSeconds, timeUnit).build();
        return (AuthApi) new Retrofit.Builder().baseUrl("http://localhost").client(client).addConverterFactory(GsonConverterFactory.create()).build().create(AuthApi.class);
    }

    /**
     * Same construction again, with WatchlistInterceptor first. This is the only one of the three
     * whose header interceptor sends the app key from UserConfig.
     */
    public final WatchlistApi createWatchlistApi(SslPinningCheckProvider sllPinningCheckProvider, TokenRefreshInterceptor authInterceptor, UserConfig creds, long timeoutSeconds) {
        Intrinsics.checkNotNullParameter(sllPinningCheckProvider, "sllPinningCheckProvider");
        Intrinsics.checkNotNullParameter(authInterceptor, "authInterceptor");
        Intrinsics.checkNotNullParameter(creds, "creds");
        // Configured but never attached to the client.
        new HttpLoggingInterceptor().level(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        if (sllPinningCheckProvider.isPinningEnabled()) {
            builder.certificatePinner(CertificatePinnerProvider.INSTANCE.getCertificatePinner());
        }
        TimeUnit timeUnit = TimeUnit.SECONDS;
        OkHttpClient client = builder.connectionSpecs(CollectionsKt.listOf(ConnectionSpec.RESTRICTED_TLS)).addInterceptor(new WatchlistInterceptor(creds)).addInterceptor(authInterceptor).connectTimeout(timeoutSeconds, timeUnit).readTimeout(timeoutSeconds, timeUnit).writeTimeout(timeoutSeconds, timeUnit).build();
        return (WatchlistApi) new Retrofit.Builder().baseUrl("http://localhost").client(client).addConverterFactory(GsonConverterFactory.create()).build().create(WatchlistApi.class);
    }
}

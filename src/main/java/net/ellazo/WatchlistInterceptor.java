/*
 * Header interceptor for the WatchlistApi client, built like the other two but keyed to the user
 * configuration. It sets appKey and X-Origin-App, decorates the builder, and proceeds down the
 * chain.
 */
package net.ellazo;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import config.UserConfig;

import requests.RequestBuilderDecorator;

import kotlin.jvm.internal.Intrinsics;

public final class WatchlistInterceptor implements Interceptor {
    final UserConfig userConfig;

    public WatchlistInterceptor(UserConfig userConfig) {
        this.userConfig = userConfig;
    }

    @Override
    public final Response intercept(Interceptor.Chain chain) throws IOException {
        Intrinsics.checkNotNullParameter(chain, "chain");
        Request request = chain.request();
        // Both sides name WatchlistApi.class, so the test is always true and appKey comes from
        // userConfig.getAppKey() on every request.
        String appKey = Intrinsics.areEqual(WatchlistApi.class, WatchlistApi.class) ? this.userConfig.getAppKey() : "realtime";
        Request.Builder builder = request.newBuilder();
        builder.header("appKey", appKey);
        builder.header("X-Origin-App", "Android-Watch/Widget");
        RequestBuilderDecorator.decorate(builder);
        return chain.proceed(builder.build());
    }
}

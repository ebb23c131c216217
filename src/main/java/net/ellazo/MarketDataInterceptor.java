/*
 * Header interceptor for the MarketDataApi client. It rebuilds each request with appKey and
 * X-Origin-App set, lets RequestBuilderDecorator add to the builder, then hands the request to the
 * next interceptor.
 */
package net.ellazo;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import config.UserConfig;

import requests.RequestBuilderDecorator;

import kotlin.jvm.internal.Intrinsics;

public final class MarketDataInterceptor implements Interceptor {
    final UserConfig userConfig;

    public MarketDataInterceptor(UserConfig userConfig) {
        this.userConfig = userConfig;
    }

    @Override
    public final Response intercept(Interceptor.Chain chain) throws IOException {
        Intrinsics.checkNotNullParameter(chain, "chain");
        Request request = chain.request();
        // The comparison is between two different class literals and is always false, so every
        // market data request carries appKey "realtime".
        String appKey = Intrinsics.areEqual(MarketDataApi.class, WatchlistApi.class) ? this.userConfig.getAppKey() : "realtime";
        Request.Builder builder = request.newBuilder();
        builder.header("appKey", appKey);
        builder.header("X-Origin-App", "Android-Watch/Widget");
        RequestBuilderDecorator.decorate(builder);
        return chain.proceed(builder.build());
    }
}

package net.ellazo;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import config.UserConfig;

import requests.RequestBuilderDecorator;

import va.l_2;

/**
 * Adds the app key and an origin header to every request on the market data client.
 */
public final class MarketDataInterceptor implements Interceptor {
    final UserConfig userConfig;

    public MarketDataInterceptor(UserConfig userConfig) {
        this.userConfig = userConfig;
    }

    @Override
    public final Response intercept(Interceptor.Chain chain) {
        l_2.f(chain, "chain");
        Request request = chain.request();
        // The l_2.a check decides between the key from the user config and the fixed value
        // "realtime".
        String appKey = l_2.a(MarketDataApi.class, WatchlistApi.class) ? this.userConfig.getAppKey() : "realtime";
        Request.Builder builder = request.newBuilder();
        // header replaces any existing value with the same name instead of adding a second one.
        builder.header("appKey", appKey);
        builder.header("X-Origin-App", "Android-Watch/Widget");
        // Runs last, so it sees the headers set above.
        RequestBuilderDecorator.decorate(builder);
        return chain.proceed(builder.build());
    }
}

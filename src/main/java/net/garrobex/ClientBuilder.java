/*
 * Fluent setup of a timeout and OkHttp interceptors. Each setter returns the builder, and build
 * yields a CallFactory.
 */
package net.garrobex;

import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;

public interface ClientBuilder {

    public ClientBuilder timeout(long timeOut, TimeUnit timeUnit);

    public ClientBuilder addInterceptor(Interceptor interceptor);

    public CallFactory build();
}

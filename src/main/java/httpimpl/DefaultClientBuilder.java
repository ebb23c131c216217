/*
 * Adapts OkHttp to the net.garrobex HTTP interfaces. Settings collect on an OkHttpClient.Builder,
 * and build() turns them into one client behind a CallFactory whose calls run synchronously. Each
 * response is wrapped, so callers see only HttpResponse and ResponseBody2. newClientBuilder()
 * starts from the built client's settings, so derived clients inherit its timeouts and
 * interceptors.
 */
package httpimpl;

import java.io.IOException;
import java.io.Reader;
import java.util.concurrent.TimeUnit;

import exception.WrappedRuntimeException;
import net.garrobex.CallFactory;
import net.garrobex.ClientBuilder;
import net.garrobex.HttpCall;
import net.garrobex.HttpRequest;
import net.garrobex.HttpResponse;
import net.garrobex.ResponseBody2;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * ClientBuilder over OkHttp. I/O failures surface as WrappedRuntimeException, since the
 * net.garrobex interfaces declare no checked exceptions.
 */
public class DefaultClientBuilder implements ClientBuilder {
    /**
     * Every setter changes this builder. build() takes a snapshot of it, so later setter calls do
     * not affect factories that were already built.
     */
    private final OkHttpClient.Builder builder;

    private DefaultClientBuilder(OkHttpClient.Builder builder) {
        this.builder = builder;
    }

    /**
     * Starts from a fresh OkHttp builder, so until the setters are called only OkHttp's defaults
     * apply.
     */
    public static ClientBuilder create() {
        return new DefaultClientBuilder(new OkHttpClient.Builder());
    }

    /**
     * Applies to connecting, reading and writing alike.
     */
    @Override
    public ClientBuilder timeout(long timeOut, TimeUnit timeUnit) {
        builder.connectTimeout(timeOut, timeUnit).readTimeout(timeOut, timeUnit).writeTimeout(timeOut, timeUnit);
        return this;
    }

    @Override
    public ClientBuilder addInterceptor(Interceptor interceptor) {
        // Interceptors run in the order they were added.
        builder.addInterceptor(interceptor);
        return this;
    }

    @Override
    public CallFactory build() {
        final OkHttpClient client = builder.build();
        return new CallFactory() {
            @Override
            public HttpCall newCall(final HttpRequest request) {
                // Nothing is sent until the HttpCall is invoked. Each invocation executes a new
                // OkHttp call and blocks the calling thread until the response headers arrive.
                return () -> {
                    try {
                        return wrap(client.newCall(request.getRequest()).execute());
                    } catch (IOException e) {
                        // Only IOException is wrapped. Any other exception thrown by execute
                        // passes through unchanged.
                        throw new WrappedRuntimeException(e);
                    }
                };
            }

            @Override
            public ClientBuilder newClientBuilder() {
                // client.newBuilder() copies the client's timeouts and interceptors and shares its
                // connection pool and dispatcher.
                return new DefaultClientBuilder(client.newBuilder());
            }
        };
    }

    private static HttpResponse wrap(final Response response) {
        // A response without a body yields a null ResponseBody2.
        final ResponseBody2 body = response.body() == null ? null : new ResponseBody2() {
            @Override
            public Reader charStream() {
                return response.body().charStream();
            }

            @Override
            public String string() {
                // OkHttp's string() reads the whole body and then closes it, so it can be used
                // only once per response.
                try {
                    return response.body().string();
                } catch (IOException e) {
                    throw new WrappedRuntimeException(e);
                }
            }

            @Override
            public void close() {
                response.body().close();
            }
        };
        return new HttpResponse() {
            @Override
            public int code() {
                return response.code();
            }

            @Override
            public boolean isSuccessful() {
                return response.isSuccessful();
            }

            @Override
            public Headers headers() {
                return response.headers();
            }

            @Override
            public ResponseBody2 body() {
                return body;
            }

            @Override
            public void close() {
                // Closing the response also closes its body, so callers need to close one or the
                // other after reading.
                response.close();
            }
        };
    }
}

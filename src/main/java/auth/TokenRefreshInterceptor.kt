/*
 * OkHttp interceptor that adds a bearer token to every request except the token endpoint and, on
 * an auth failure, refreshes credentials once and retries. The token lives in the companion field,
 * so all instances share it. tokenFetcher and onRefreshFailed must be assigned by the owner, since
 * their defaults return null and do nothing. Refreshes are serialized on refreshCount.
 */
package auth

import config.UserConfig
import net.ellazo.WatchlistApi
import requests.RequestBuilderDecorator
import okhttp3.Interceptor
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import retrofit2.Invocation
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.runBlocking

class TokenRefreshInterceptor(private val credsProviders: UserConfig) : Interceptor {

    companion object {
        var cachedToken: String = ""
    }

    var tokenFetcher: suspend (String, String) -> String? = { _, _ -> null }
    var onRefreshFailed: () -> Unit = {}
    private val refreshCount = AtomicInteger(0)

    private fun createRefreshFailedResponse(request: Request): Response {
        // A status code outside the HTTP range marks a synthetic response meaning the refresh
        // failed, so callers can tell it apart from a server reply.
        val refreshFailureResponseCode = 42
        return Response
            .Builder()
            .code(refreshFailureResponseCode)
            .body(ResponseBody.create(null, ""))
            .protocol(Protocol.HTTP_1_0)
            .message((fun(): String { return "refresh token fail" }).invoke())
            .request(request)
            .build()
    }

    private fun refreshAndRetry(
        request: Request,
        chain: Interceptor.Chain,
        apiClass: Class<*>,
        response: Response
    ): Response {
        var actualResponse = response
        // Reading the text drains the body; a WatchlistApi response reporting an unmatched route
        // is returned without a refresh.
        if ((actualResponse.body?.charStream()?.readText() ?: "").contains("no Route matched with those values") &&
            apiClass == WatchlistApi::class.java) {
            return actualResponse
        }

        val username = credsProviders.username
        val password = credsProviders.password

        synchronized(refreshCount) {
        runBlocking {
            while (true) {
                // The counter limits the loop to one fetch: attempt 1 calls tokenFetcher, and if
                // that returns null or empty, attempt 2 exceeds 1 and the loop exits.
                val attempt = refreshCount.incrementAndGet()
                if (attempt > 1) break    // stop after the first refresh attempt

                val newToken = tokenFetcher(username, password)
                StringBuilder().append("newToken = ").append(newToken)
                if (newToken != null && !newToken.isEmpty()) {
                    StringBuilder().append("refreshed successfully token: ").append(username).append(", ").append(password)
                    break
                }
            }
        }

        // Resetting inside the lock lets the next failing request refresh again.
        refreshCount.set(0)
        }

        var r: Response
        // The retry uses cachedToken, not newToken, so it goes ahead only if cachedToken is
        // non-empty here; with cachedToken "abc" the request is resent with "Bearer abc".
        if (cachedToken.count() > 0) {
            val builder = request.newBuilder().header("Authorization", "Bearer $cachedToken")
            RequestBuilderDecorator.decorate(builder)

            val newRequest = builder.build()
            actualResponse.close()
            r = chain.proceed(newRequest)

            // A 401 even after refreshing is treated as a failed refresh and reported through the
            // code 42 response.
            if (r.code == 401) {
                StringBuilder().append("refreshed token but 401 after it: ").append(username).append(", ").append(password)
                onRefreshFailed()
                actualResponse = createRefreshFailedResponse(request)
                r = actualResponse
            }
        } else {
            StringBuilder().append("refreshed token failed: ").append(username).append(", ").append(password)
            onRefreshFailed()
            actualResponse = createRefreshFailedResponse(request)
            r = actualResponse
        }
        return r
    }

    private fun isTokenRequest(request: Request): Boolean {
        return request.url.toString().contains("/gettoken/token")
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()

        return if (isTokenRequest(request)) {
            chain.proceed(request)
        } else {
            val invocation = chain.call().request().tag(Invocation::class.java)
            // Requires the Retrofit Invocation tag; a request without it throws here.
            val apiClass = invocation!!.method().declaringClass
            val builder = request.newBuilder().header("Authorization", "Bearer $cachedToken")
            RequestBuilderDecorator.decorate(builder)
            val newRequest = builder.build()
            val response = chain.proceed(newRequest)

            // && binds tighter than ||, so any 401 triggers a refresh, but a 404 does so only for
            // APIs other than WatchlistApi.
            if (response.code == 401 || response.code == 404 && apiClass != WatchlistApi::class.java) {
                refreshAndRetry(request, chain, apiClass, response)
            } else {
                response
            }
        }
    }
}

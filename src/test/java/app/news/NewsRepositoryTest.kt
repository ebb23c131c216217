/*
 * Checks that the ArticlesApi from the Koin graph turns an HTTP 500 into ApiResult.ApiError
 * carrying the status and the body. It also checks that the request goes to the news search path
 * under the configured base url. setUp must start the HTTPS MockWebServer before it stores the
 * user config, because the stored base url is taken from server.url.
 */
package app.news

import app.userconfig.UserConfigData
import auth.ApiResult
import com.galsabex.root.platts.wear.IAppUserInteractor
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import stubs.backend.LocalTls
import testing.AppTestSupport
import testing.AppTestSupport.koin

/** The news search as di/CoreModule builds it, on a server error (which the backend stand-in doesn't give). */
@RunWith(RobolectricTestRunner::class)
class NewsRepositoryTest {
    private val server = MockWebServer()

    @Before
    fun setUp() {
        // The server serves TLS with the LocalTls certificates. The false argument means it
        // answers directly rather than as a tunnelling proxy.
        server.useHttps(LocalTls.serverCertificates().sslSocketFactory(), false)
        server.start()
        koin<IAppUserInteractor>().storeUserConfig(UserConfigData(email = AppTestSupport.EMAIL,
            password = AppTestSupport.PASSWORD, platts = server.url("/api").toString(), menuAppKey = "key-1"))
    }

    @After
    fun tearDown() {
        server.shutdown()
        stopKoin()
    }

    @Test
    fun anErrorStatusComesBackAsApiError() {
        server.enqueue(MockResponse().setResponseCode(500).setBody("search is down"))

        // runBlocking waits for the suspending fetch. The one queued response answers its single
        // request.
        val result = runBlocking { koin<ArticlesApi>().fetch(emptyMap()) }

        assertTrue(result is ApiResult.ApiError)
        assertEquals(500, (result as ApiResult.ApiError).code)
        assertEquals("search is down", result.message)
        // The recorded path shows that the client appended news/v1/search to the /api base it was
        // given.
        assertEquals("/api/news/v1/search", server.takeRequest().path)
    }
}

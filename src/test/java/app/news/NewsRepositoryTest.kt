package app.news

import auth.ApiResult
import auth.SslPinningCheckProvider
import auth.SslPinningFlag
import auth.TokenRefreshInterceptor
import config.UserConfig
import kotlinx.coroutines.runBlocking
import net.ellazo.ApiClients
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import stubs.backend.LocalTls

@RunWith(RobolectricTestRunner::class)
class NewsRepositoryTest {
    private val server = MockWebServer()
    private lateinit var repository: NewsRepository

    @Before
    fun setUp() {
        server.useHttps(LocalTls.serverCertificates().sslSocketFactory(), false)
        server.start()
        val config = object : UserConfig {
            override fun getAppKey() = "key-1"
            override fun getBaseUrl() = server.url("/api").toString()
            override fun getUsername() = "user@example.com"
            override fun getPassword() = "secret"
        }
        val pinning = SslPinningCheckProvider(object : SslPinningFlag {
            override fun isEnabled() = false
        })
        val api = ApiClients.instance.createMarketDataApi(pinning, TokenRefreshInterceptor(config), config, 10)
        repository = NewsRepository(api, config)
    }

    @After
    fun tearDown() {
        server.shutdown()
        stopKoin()
    }

    @Test
    fun newsSearchParsesTheArticlesThatTheServerReturns() {
        server.enqueue(MockResponse().setBody(
            """{"Items":[{"Id":"a-1","Headline":"Crude firms","Commodity":["Crude Oil"]},
                {"Id":"a-2","Headline":"Brent slips","Commodity":["Crude Oil"]}],
                "TotalPages":1,"TotalRecordCount":2,"Page":1,"PageSize":20}"""))

        val result = runBlocking { repository.fetch(mapOf("commodity" to listOf("Crude Oil"), "region" to listOf("Europe"))) }

        val items = (result as ApiResult.SuccessResult).data.items
        assertEquals(listOf("a-1" to "Crude firms", "a-2" to "Brent slips"), items.map { it!!.id to it.headline })
        val request = server.takeRequest()
        assertEquals("/api/news/v1/search", request.path)
        assertEquals("Android-Watch/Widget", request.getHeader("X-Origin-App"))
        val body = JSONObject(request.body.readUtf8())
        assertEquals("Crude Oil", body.getJSONArray("commodity").getString(0))
        assertEquals("Europe", body.getJSONArray("geography").getString(0))
    }

    @Test
    fun anErrorStatusComesBackAsApiError() {
        server.enqueue(MockResponse().setResponseCode(500).setBody("search is down"))

        val result = runBlocking { repository.fetch(emptyMap()) }

        assertTrue(result is ApiResult.ApiError)
        assertEquals(500, (result as ApiResult.ApiError).code)
        assertEquals("search is down", result.message)
    }
}

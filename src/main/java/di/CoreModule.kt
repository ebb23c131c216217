/*
 * Declares the app-wide Koin singletons: JSON, preference storage, resources, connectivity, the
 * feature-flag store, the user config, SSL pinning settings, the token interceptor, the backend
 * API clients built from them, and AuthInteractor, which ties the auth client to the interceptor.
 * Koin builds each single only when something first asks for it. Each get() is resolved by the
 * parameter type it fills, so the order of declarations here does not matter.
 */
package di

import android.net.ConnectivityManager
import app.news.ArticlesApi
import app.news.NewsRepository
import app.news.ReportsApi
import app.preferences.ActivityHolder
import app.preferences.AndroidResourceProvider
import app.preferences.MapListener
import app.preferences.PreferenceStore
import app.preferences.ResourceProvider
import app.preferences.SharedPreferenceStore
import app.di2.UserConfigProvider
import auth.PinningConfig
import auth.SslPinningCheckProvider
import auth.SslPinningFlag
import auth.SslPinningFlagProvider
import auth.TokenRefreshInterceptor
import com.google.gson.Gson
import featureflags.FeatureFlagsStore
import net.ellazo.ApiClients
import org.koin.android.ext.koin.androidApplication
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.bind
import org.koin.dsl.module
import storage.PreferencesProvider
import sync.AuthInteractor

/** Storage, resources and the backend's clients. */
object CoreModule {
    /**
     * Passed as the last argument to all three ApiClients factories below, so the market data,
     * auth and watchlist clients share one value.
     */
    private const val TIMEOUT_SECONDS = 10L

    private val module = module {
        single { Gson() }
        single<PreferenceStore> { SharedPreferenceStore(PreferencesProvider(androidContext()).sharedPreferences, get()) }
        single { ActivityHolder() }
        single<ResourceProvider> { AndroidResourceProvider(androidContext()) }
        single { androidContext().getSystemService(ConnectivityManager::class.java) }
        single<MapListener> { FeatureFlagsStore(get()) }
        // One UserConfigProvider instance answers for both app.config.UserConfig and
        // config.UserConfig, so code asking for either type gets the same object.
        single<app.config.UserConfig> { UserConfigProvider(get()) } bind config.UserConfig::class
        single<SslPinningFlag> { SslPinningFlagProvider(androidApplication()) }
        // The bind makes this same instance serve requests for PinningConfig as well as for
        // SslPinningCheckProvider.
        single { SslPinningCheckProvider(get()) } bind PinningConfig::class
        single { TokenRefreshInterceptor(get()) }
        // Each get() is filled from the singletons above, matched by the parameter type of the
        // factory method.
        single { ApiClients.instance.createMarketDataApi(get(), get(), get(), TIMEOUT_SECONDS) }
        single { ApiClients.instance.createAuthApi(get(), get(), get(), TIMEOUT_SECONDS) }
        single { ApiClients.instance.createWatchlistApi(get(), get(), get(), TIMEOUT_SECONDS) }
        single<ArticlesApi> { NewsRepository(get(), get()) }
        single { ReportsApi(get(), get()) }
        single { AuthInteractor(get(), get(), get()) }
    }

    @JvmStatic
    fun getModule() = module
}

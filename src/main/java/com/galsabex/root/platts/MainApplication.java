/*
 * Process-wide setup. It owns the single React Native host, gives WorkManager a configuration that
 * uses the widget worker factory, and in onCreate wires up CodePush, dependency injection,
 * networking, native libraries and WebView debugging before the remaining startup work. The order
 * in onCreate matters: CodePush gets the host before anything else. Koin is started before the
 * pinned HTTP client factory is installed, because that factory resolves its pinning config from
 * Koin when it builds a client.
 */
package com.galsabex.root.platts;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.webkit.WebView;

import androidx.work.Configuration;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactHost;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.modules.network.OkHttpClientProvider;
import com.facebook.soloader.SoLoader;
import com.galsabex.root.platts.widget.workers.WidgetWorkerFactory;

import app.di2.AppModule;
import app.di2.StorageModule;
import app.di2.ViewModelModule;
import app.di2.WidgetModule;

import kotlin.jvm.functions.Function1;

import koin.KoinManager;

import org.koin.core.KoinApplication;

import org.koin.core.logger.Level;

import kotlin.Unit;

public final class MainApplication extends Application implements ReactApplication, Configuration.Provider {
    /**
     * One host for the process; getReactNativeHost and CodePush both use this instance.
     */
    private final MainReactNativeHost reactNativeHost =
        new MainReactNativeHost(this);

    @Override
    public ReactNativeHost getReactNativeHost() {
        return reactNativeHost;
    }

    @Override
    public ReactHost getReactHost() {
        // Delegates to the ReactApplication interface default.
        return ReactApplication.super.getReactHost();
    }

  @Override
  public Configuration getWorkManagerConfiguration() {
    // WorkManager obtains this through Configuration.Provider. Workers are created by
    // WidgetWorkerFactory, and logging starts at DEBUG level.
    return new Configuration.Builder()
            .setWorkerFactory(new WidgetWorkerFactory())
            .setMinimumLoggingLevel(android.util.Log.DEBUG)
            .build();
  }

    @Override
    public void onCreate() {
        com.microsoft.codepush.react.CodePush.setReactInstanceHolder(reactNativeHost);

        super.onCreate();

      KoinManager.INSTANCE.start(new Function1<KoinApplication, Unit>() {
        @Override
        public Unit invoke(KoinApplication koinApplication) {
          // Koin's own logger reports only errors.
          org.koin.android.ext.koin.KoinExtKt.androidLogger(koinApplication, Level.ERROR);
          org.koin.android.ext.koin.KoinExtKt.androidContext(koinApplication, MainApplication.this);
              // All six modules are registered in one start call, so a definition in any of them
              // can depend on one in another.
              koinApplication.modules(
                      AppModule.getAppModule(),
                      ViewModelModule.getModule(),
                      di.CoreModule.getModule(),
                      StorageModule.getModule(),
                      di.FeatureModule.getModule(),
                      WidgetModule.getModule()
              );
          return Unit.INSTANCE;
        }
      });

        OkHttpClientProvider.setOkHttpClientFactory(new PinnedOkHttpClientFactory());

        SoLoader.init(this, false);

      // WebView content debugging follows the manifest's debuggable flag; for example, a build
      // with FLAG_DEBUGGABLE clear has it off.
      WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

      // Runs last, after injection, networking and native libraries are set up.
      startup.AppInitializer.INSTANCE.initialize(this);
    }
}

// Plain stand-in for React Native's OkHttpClientProvider, for running the app under Robolectric:
// createClient builds the client React Native's network module would use.
package com.facebook.react.modules.network;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class OkHttpClientProvider {
  private static OkHttpClientFactory sFactory;

  public static void setOkHttpClientFactory(OkHttpClientFactory factory) {
    sFactory = factory;
  }

  public static OkHttpClient createClient() {
    return sFactory != null ? sFactory.createNewNetworkModuleClient() : createClientBuilder().build();
  }

  /**
   * Unlike React Native's builder, no ReactCookieJarContainer is set, so OkHttp keeps no cookies.
   */
  public static OkHttpClient.Builder createClientBuilder() {
    // No timeouts, as in React Native.
    return new OkHttpClient.Builder()
        .connectTimeout(0, TimeUnit.MILLISECONDS)
        .readTimeout(0, TimeUnit.MILLISECONDS)
        .writeTimeout(0, TimeUnit.MILLISECONDS);
  }
}

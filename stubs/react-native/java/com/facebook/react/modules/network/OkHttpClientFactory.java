// Plain stand-in for React Native's OkHttpClientFactory, for running the app under Robolectric.
package com.facebook.react.modules.network;

import okhttp3.OkHttpClient;

public interface OkHttpClientFactory {
  OkHttpClient createNewNetworkModuleClient();
}

// Plain stand-in for React Native's ReactApplication, for running the app under Robolectric.
package com.facebook.react;

public interface ReactApplication {
  ReactNativeHost getReactNativeHost();

  default ReactHost getReactHost() {
    return null;
  }
}

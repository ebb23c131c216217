// Plain stand-in for React Native's DefaultReactNativeHost, for running the app under Robolectric.
package com.facebook.react.defaults;

import android.app.Application;

import com.facebook.react.ReactNativeHost;

public abstract class DefaultReactNativeHost extends ReactNativeHost {
  protected DefaultReactNativeHost(Application application) {
    super(application);
  }

  protected boolean isNewArchEnabled() {
    return false;
  }

  protected Boolean isHermesEnabled() {
    return null;
  }
}

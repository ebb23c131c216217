// Plain stand-in for React Native's DefaultReactActivityDelegate, for running the app under
// Robolectric (the new-architecture flags change nothing here).
package com.facebook.react.defaults;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;

public class DefaultReactActivityDelegate extends ReactActivityDelegate {
  public DefaultReactActivityDelegate(ReactActivity activity, String mainComponentName,
      boolean fabricEnabled, boolean concurrentReactEnabled) {
    super(activity, mainComponentName);
  }
}

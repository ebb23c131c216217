// Plain stand-in for React Native's NativeModule, for running the app under Robolectric.
package com.facebook.react.bridge;

public interface NativeModule {
  String getName();
}

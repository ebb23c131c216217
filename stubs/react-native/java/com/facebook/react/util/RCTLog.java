// Plain stand-in for React Native's RCTLog, for running the app under Robolectric.
package com.facebook.react.util;

import com.facebook.react.bridge.JavaScriptModule;

public interface RCTLog extends JavaScriptModule {
  void logIfNoNativeHook(String level, String message);
}

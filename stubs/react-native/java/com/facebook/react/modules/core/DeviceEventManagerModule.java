// Plain stand-in for React Native's DeviceEventManagerModule, for running the app under
// Robolectric: ReactContext.getJSModule(RCTDeviceEventEmitter.class) hands emitted events to the
// listeners of ReactContext.addEventListener.
package com.facebook.react.modules.core;

import com.facebook.react.bridge.JavaScriptModule;

public class DeviceEventManagerModule {
  public interface RCTDeviceEventEmitter extends JavaScriptModule {
    void emit(String eventName, Object data);
  }
}

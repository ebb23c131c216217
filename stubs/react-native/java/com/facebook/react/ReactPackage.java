// Plain stand-in for React Native's ReactPackage, for running the app under Robolectric.
// createViewManagers returns List<? extends ViewManager> so that packages written against either
// List<ViewManager> or List<ViewManager<?, ?>> compile.
package com.facebook.react;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.List;

public interface ReactPackage {
  List<NativeModule> createNativeModules(ReactApplicationContext reactContext);

  List<? extends ViewManager> createViewManagers(ReactApplicationContext reactContext);
}

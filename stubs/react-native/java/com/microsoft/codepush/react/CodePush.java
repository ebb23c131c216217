// Plain stand-in for CodePush, for running the app under Robolectric: there is no update server,
// so the bundle is always the one shipped in the app's assets and the package adds no modules.
package com.microsoft.codepush.react;

import android.content.Context;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

public class CodePush implements ReactPackage {
  /**
   * All three arguments are dropped, where CodePush itself keeps the deployment key and debug
   * flag.
   */
  public CodePush(String deploymentKey, Context context, boolean isDebugMode) {}

  /** CodePush reloads the holder's instance after installing an update; none is ever installed here. */
  public static void setReactInstanceHolder(ReactInstanceHolder reactInstanceHolder) {}

  public static String getJSBundleFile() {
    return "assets://index.android.bundle";
  }

  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactApplicationContext) {
    return Collections.emptyList();
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactApplicationContext) {
    return Collections.emptyList();
  }
}

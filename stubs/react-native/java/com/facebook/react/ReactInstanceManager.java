// Plain stand-in for React Native's ReactInstanceManager, for running the app under Robolectric:
// its React context is made at once and holds the native modules of the host's packages.
package com.facebook.react;

import android.app.Activity;
import android.app.Application;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;

import java.util.List;

public class ReactInstanceManager {
  private final ReactApplicationContext mCurrentReactContext;

  ReactInstanceManager(Application application, List<ReactPackage> packages) {
    mCurrentReactContext = new ReactApplicationContext(application);
    for (ReactPackage reactPackage : packages) {
      mCurrentReactContext.addNativeModules(reactPackage.createNativeModules(mCurrentReactContext));
    }
  }

  public ReactContext getCurrentReactContext() {
    return mCurrentReactContext;
  }

  public void onHostResume(Activity activity) {
    mCurrentReactContext.onHostResume(activity);
  }

  public void onHostDestroy(Activity activity) {
    if (mCurrentReactContext.getCurrentActivity() == activity) {
      mCurrentReactContext.onHostDestroy();
    }
  }
}

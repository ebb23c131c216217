// Plain stand-in for React Native's ReactNativeHost, for running the app under Robolectric: the
// instance manager it builds holds the native modules of getPackages(); no JS bundle is loaded.
package com.facebook.react;

import android.app.Application;

import java.util.List;

public abstract class ReactNativeHost {
  private final Application mApplication;
  private ReactInstanceManager mReactInstanceManager;

  protected ReactNativeHost(Application application) {
    mApplication = application;
  }

  public ReactInstanceManager getReactInstanceManager() {
    if (mReactInstanceManager == null) {
      // Unlike React Native's builder, this never reads getUseDeveloperSupport,
      // getJSMainModuleName or getJSBundleFile.
      mReactInstanceManager = new ReactInstanceManager(mApplication, getPackages());
    }
    return mReactInstanceManager;
  }

  protected final Application getApplication() {
    return mApplication;
  }

  public abstract boolean getUseDeveloperSupport();

  protected abstract List<ReactPackage> getPackages();

  protected String getJSMainModuleName() {
    return "index.android";
  }

  protected String getJSBundleFile() {
    return null;
  }
}

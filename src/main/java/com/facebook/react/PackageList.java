/*
 * Gives the React Native host its native packages. getPackages builds a new list on each call:
 * first CodePush, set up from the CodePushDeploymentKey string resource and the debuggable flag,
 * then the random-values package.
 */
package com.facebook.react;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import com.galsabex.root.platts.R;

import java.util.ArrayList;
import java.util.Arrays;

// Autolinked packages of the app's npm dependencies (react-native-code-push,
// react-native-get-random-values).
import com.microsoft.codepush.react.CodePush;
import app.reactnative.RNGetRandomValuesPackage;

public class PackageList {
  private final ReactNativeHost reactNativeHost;

  public PackageList(ReactNativeHost reactNativeHost) {
    this.reactNativeHost = reactNativeHost;
  }

  public ArrayList<ReactPackage> getPackages() {
    Application application = reactNativeHost.getApplication();
    // The debuggable flag stands for BuildConfig.DEBUG, which this build does not generate.
    boolean debug = (application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    // A fresh mutable ArrayList, so the caller may add more packages to it.
    return new ArrayList<>(Arrays.<ReactPackage>asList(
      new CodePush(application.getResources().getString(R.string.CodePushDeploymentKey), application.getApplicationContext(), debug),
      new RNGetRandomValuesPackage()
    ));
  }
}

// Plain stand-in for React Native's ReactActivityDelegate, for running the app under Robolectric:
// the root view is an empty FrameLayout; resume and destroy set and clear the React context's
// current activity, as React Native does (a pause keeps it).
package com.facebook.react;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

public class ReactActivityDelegate {
  private final Activity mActivity;

  public ReactActivityDelegate(ReactActivity activity, String mainComponentName) {
    mActivity = activity;
  }

  protected Bundle getLaunchOptions() {
    return null;
  }

  protected Activity getPlainActivity() {
    return mActivity;
  }

  protected ReactNativeHost getReactNativeHost() {
    return ((ReactApplication) getPlainActivity().getApplication()).getReactNativeHost();
  }

  protected void onCreate(Bundle savedInstanceState) {
    getPlainActivity().setContentView(new FrameLayout(getPlainActivity()));
  }

  protected void onResume() {
    getReactNativeHost().getReactInstanceManager().onHostResume(getPlainActivity());
  }

  protected void onDestroy() {
    getReactNativeHost().getReactInstanceManager().onHostDestroy(getPlainActivity());
  }

  public boolean onNewIntent(Intent intent) {
    // This always returns false, so ReactActivity always passes the intent to super; React
    // Native's delegate hands it to an existing instance and returns true.
    return false;
  }
}

/*
 * Lets JavaScript, through the "RootViewColor" module, set the current activity window's
 * background color from red, green, blue and alpha components.
 */
package com.galsabex.root.platts;

import android.app.Activity;
import android.graphics.Color;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class RootViewColorModule extends ReactContextBaseJavaModule {
  public RootViewColorModule(ReactApplicationContext context) {
    super(context);
  }

  @Override
  public String getName() {
    return "RootViewColor";
  }

  @ReactMethod
  public void setRootViewColor(final int red, final int green, final int blue, final int alpha) {

    // With no activity attached, the call does nothing and JavaScript gets no signal.
    final Activity activity = getCurrentActivity();
    if (activity == null) {
      return;
    }
    // The decor view must be changed on the UI thread, but React methods arrive on a background
    // thread.
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // Color.argb takes alpha first and expects each component in 0 to 255; for example, a call
        // of (255, 0, 0, 255) gives opaque red.
        activity.getWindow().getDecorView().setBackgroundColor(Color.argb(alpha, red, green, blue));
      }
    });
  }
}

// Plain stand-in for Facebook's FLog, writing to Android's log, for running the app under
// Robolectric.
package com.facebook.common.logging;

import android.util.Log;

public class FLog {
  public static void i(String tag, String msg) {
    Log.i(tag, msg);
  }

  public static void w(String tag, String msg) {
    Log.w(tag, msg);
  }
}

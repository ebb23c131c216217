// Plain stand-in for React Native's WritableMap, backed by a plain map, for running the app under
// Robolectric.
package com.facebook.react.bridge;

public class WritableMap extends ReadableMap {
  WritableMap() {}

  public void putString(String key, String value) {
    mValues.put(key, value);
  }

  public void putInt(String key, int value) {
    mValues.put(key, (double) value);
  }

  public void putDouble(String key, double value) {
    mValues.put(key, value);
  }
}

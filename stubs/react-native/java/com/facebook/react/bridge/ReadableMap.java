// Plain stand-in for React Native's ReadableMap, backed by a plain map, for running the app under
// Robolectric. As from JS, numbers are held as doubles.
package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.Map;

public class ReadableMap {
  final HashMap<String, Object> mValues = new HashMap<>();

  ReadableMap() {}

  public boolean hasKey(String name) {
    return mValues.containsKey(name);
  }

  public String getString(String name) {
    return (String) mValues.get(name);
  }

  /**
   * A missing key throws NullPointerException here, where React Native throws NoSuchKeyException.
   */
  public int getInt(String name) {
    return ((Number) mValues.get(name)).intValue();
  }

  public boolean getBoolean(String name) {
    return (Boolean) mValues.get(name);
  }

  public ReadableMap getMap(String name) {
    return (ReadableMap) mValues.get(name);
  }

  public HashMap<String, Object> toHashMap() {
    HashMap<String, Object> map = new HashMap<>();
    for (Map.Entry<String, Object> entry : mValues.entrySet()) {
      map.put(entry.getKey(), Arguments.toJava(entry.getValue()));
    }
    return map;
  }
}

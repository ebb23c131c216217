// Plain stand-in for React Native's Arguments, for running the app under Robolectric.
package com.facebook.react.bridge;

import java.util.List;
import java.util.Map;

public class Arguments {
  public static WritableMap createMap() {
    return new WritableMap();
  }

  /** A map as JS would pass it: nested maps and lists become ReadableMap/ReadableArray, numbers doubles. */
  public static WritableMap makeNativeMap(Map<String, Object> map) {
    WritableMap nativeMap = new WritableMap();
    for (Map.Entry<String, Object> entry : map.entrySet()) {
      nativeMap.mValues.put(entry.getKey(), fromJava(entry.getValue()));
    }
    return nativeMap;
  }

  /** A list as JS would pass it, converted as in makeNativeMap. */
  public static ReadableArray makeNativeArray(List<?> list) {
    ReadableArray nativeArray = new ReadableArray();
    for (Object value : list) {
      nativeArray.mValues.add(fromJava(value));
    }
    return nativeArray;
  }

  @SuppressWarnings("unchecked")
  private static Object fromJava(Object value) {
    if (value instanceof Map) {
      return makeNativeMap((Map<String, Object>) value);
    }
    if (value instanceof List) {
      return makeNativeArray((List<?>) value);
    }
    return value instanceof Number ? ((Number) value).doubleValue() : value;
  }

  static Object toJava(Object value) {
    if (value instanceof ReadableMap) {
      return ((ReadableMap) value).toHashMap();
    }
    return value instanceof ReadableArray ? ((ReadableArray) value).toArrayList() : value;
  }
}

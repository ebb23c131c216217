// Plain stand-in for React Native's ReadableArray, backed by a plain list, for running the app
// under Robolectric.
package com.facebook.react.bridge;

import java.util.ArrayList;

public class ReadableArray {
  final ArrayList<Object> mValues = new ArrayList<>();

  ReadableArray() {}

  public ArrayList<Object> toArrayList() {
    ArrayList<Object> list = new ArrayList<>();
    for (Object value : mValues) {
      list.add(Arguments.toJava(value));
    }
    return list;
  }
}

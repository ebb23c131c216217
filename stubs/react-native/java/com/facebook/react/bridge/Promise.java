// Plain stand-in for React Native's Promise, for running the app under Robolectric.
package com.facebook.react.bridge;

public interface Promise {
  /**
   * Unlike React Native's Promise, this has no reject methods.
   */
  void resolve(Object value);
}

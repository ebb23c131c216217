// Plain stand-in for React Native's DefaultNewArchitectureEntryPoint, for running the app under
// Robolectric: the new architecture is never loaded, so both flags stay false.
package com.facebook.react.defaults;

public final class DefaultNewArchitectureEntryPoint {
  private DefaultNewArchitectureEntryPoint() {}

  public static boolean getFabricEnabled() {
    return false;
  }

  public static boolean getConcurrentReactEnabled() {
    return false;
  }
}

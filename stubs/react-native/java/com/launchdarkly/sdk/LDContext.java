// Plain stand-in for LaunchDarkly's LDContext, for running the app under Robolectric.
package com.launchdarkly.sdk;

public final class LDContext {
  LDContext() {}

  public static ContextBuilder builder(String key) {
    // The key is dropped, unlike LaunchDarkly.
    return new ContextBuilder();
  }
}

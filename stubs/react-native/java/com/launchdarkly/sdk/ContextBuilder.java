// Plain stand-in for LaunchDarkly's ContextBuilder, for running the app under Robolectric.
package com.launchdarkly.sdk;

public final class ContextBuilder {
  ContextBuilder() {}

  /**
   * The flag is ignored, unlike LaunchDarkly's builder.
   */
  public ContextBuilder anonymous(boolean anonymous) {
    return this;
  }

  public LDContext build() {
    return new LDContext();
  }
}

// Plain stand-in for LaunchDarkly's LDConfig, for running the app under Robolectric: the client
// never connects, so no setting is kept.
package com.launchdarkly.sdk.android;

import com.launchdarkly.sdk.android.subsystems.ComponentConfigurer;
import com.launchdarkly.sdk.android.subsystems.DataSource;

import java.util.Map;

public class LDConfig {
  LDConfig() {}

  public static class Builder {
    public Builder mobileKey(String mobileKey) {
      return this;
    }

    /**
     * No check is made here; LaunchDarkly's builder throws IllegalArgumentException when a key
     * repeats.
     */
    public Builder secondaryMobileKeys(Map<String, String> secondaryMobileKeys) {
      return this;
    }

    public Builder dataSource(ComponentConfigurer<DataSource> dataSourceConfigurer) {
      return this;
    }

    public Builder disableBackgroundUpdating(boolean disableBackgroundUpdating) {
      return this;
    }

    public LDConfig build() {
      return new LDConfig();
    }
  }
}

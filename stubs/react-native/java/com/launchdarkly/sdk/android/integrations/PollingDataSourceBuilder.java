// Plain stand-in for LaunchDarkly's PollingDataSourceBuilder, for running the app under
// Robolectric.
package com.launchdarkly.sdk.android.integrations;

import com.launchdarkly.sdk.android.subsystems.ComponentConfigurer;
import com.launchdarkly.sdk.android.subsystems.DataSource;

public class PollingDataSourceBuilder implements ComponentConfigurer<DataSource> {
  /**
   * The interval is not kept, unlike LaunchDarkly's builder.
   */
  public PollingDataSourceBuilder pollIntervalMillis(int pollIntervalMillis) {
    return this;
  }
}

// Plain stand-in for LaunchDarkly's Components, for running the app under Robolectric.
package com.launchdarkly.sdk.android;

import com.launchdarkly.sdk.android.integrations.PollingDataSourceBuilder;
import com.launchdarkly.sdk.android.integrations.StreamingDataSourceBuilder;

public abstract class Components {
  public static StreamingDataSourceBuilder streamingDataSource() {
    return new StreamingDataSourceBuilder();
  }

  public static PollingDataSourceBuilder pollingDataSource() {
    return new PollingDataSourceBuilder();
  }
}

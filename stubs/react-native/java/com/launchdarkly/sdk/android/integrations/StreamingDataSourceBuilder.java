// Plain stand-in for LaunchDarkly's StreamingDataSourceBuilder, for running the app under
// Robolectric.
package com.launchdarkly.sdk.android.integrations;

import com.launchdarkly.sdk.android.subsystems.ComponentConfigurer;
import com.launchdarkly.sdk.android.subsystems.DataSource;

public class StreamingDataSourceBuilder implements ComponentConfigurer<DataSource> {
  /**
   * The setting is not kept, unlike LaunchDarkly's builder.
   */
  public StreamingDataSourceBuilder streamEvenInBackground(boolean streamEvenInBackground) {
    return this;
  }
}

// Plain stand-in for LaunchDarkly's DataSource, for running the app under Robolectric.
package com.launchdarkly.sdk.android.subsystems;

public interface DataSource {}

// Plain stand-in for LaunchDarkly's ComponentConfigurer, for running the app under Robolectric.
package com.launchdarkly.sdk.android.subsystems;

public interface ComponentConfigurer<T> {}

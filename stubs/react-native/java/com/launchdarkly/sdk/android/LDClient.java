// Plain stand-in for LaunchDarkly's LDClient, for running the app under Robolectric: it answers as
// a client with no connection does, with each flag's given default.
package com.launchdarkly.sdk.android;

import android.app.Application;

import com.launchdarkly.sdk.LDContext;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

public class LDClient {
  private LDClient() {}

  public static Future<LDClient> init(Application application, LDConfig config, LDContext context) {
    // Completes at once, where LaunchDarkly's future waits for the first flag fetch.
    return CompletableFuture.completedFuture(new LDClient());
  }

  public boolean boolVariation(String flagKey, boolean defaultValue) {
    return defaultValue;
  }
}

// Plain stand-in for React Native's JavaScriptModule (marker of JS-side interfaces), for running
// the app under Robolectric.
package com.facebook.react.bridge;

public interface JavaScriptModule {}

// Plain stand-in for React Native's ReactHost (new architecture, unused here), for running the app
// under Robolectric.
package com.facebook.react;

public interface ReactHost {}

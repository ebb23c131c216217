// Plain stand-in for CodePush's ReactInstanceHolder, for running the app under Robolectric.
package com.microsoft.codepush.react;

import com.facebook.react.ReactInstanceManager;

public interface ReactInstanceHolder {
  ReactInstanceManager getReactInstanceManager();
}

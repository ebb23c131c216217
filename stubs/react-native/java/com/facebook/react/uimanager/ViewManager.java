// Plain stand-in for React Native's ViewManager, for running the app under Robolectric.
package com.facebook.react.uimanager;

import android.view.View;

public abstract class ViewManager<T extends View, C> {}

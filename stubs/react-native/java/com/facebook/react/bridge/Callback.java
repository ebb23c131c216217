// Plain stand-in for React Native's Callback (named by react-native-get-random-values, not
// called), for running the app under Robolectric.
package com.facebook.react.bridge;

/**
 * Unlike React Native's Callback, this has no invoke method.
 */
public interface Callback {}

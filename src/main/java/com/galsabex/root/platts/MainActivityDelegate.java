/*
 * Supplies the React activity's launch options from intent extras. onCreate captures the starting
 * intent's extras before the superclass loads the app, onNewIntent replaces them with the new
 * intent's extras, and getLaunchOptions returns whatever was stored last.
 */
package com.galsabex.root.platts;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.ReactActivity;
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint;
import com.facebook.react.defaults.DefaultReactActivityDelegate;

public final class MainActivityDelegate extends DefaultReactActivityDelegate {
    private Bundle launchOptions;

    /**
     * The Fabric and concurrent-React flags come from DefaultNewArchitectureEntryPoint, not from
     * the caller.
     */
    public MainActivityDelegate(ReactActivity activity, String mainComponentName) {
        super(activity, mainComponentName, DefaultNewArchitectureEntryPoint.getFabricEnabled(), DefaultNewArchitectureEntryPoint.getConcurrentReactEnabled());
    }

    @Override
    protected Bundle getLaunchOptions() {
        return launchOptions;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, which loads the app with these launch options. A launch
        // without extras leaves this null.
        launchOptions = getPlainActivity().getIntent().getExtras();

        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onNewIntent(Intent intent) {
        // A null intent clears the stored options. They are stored before the superclass handles
        // the intent.
        launchOptions = intent != null ? intent.getExtras() : null;
        return super.onNewIntent(intent);
    }
}

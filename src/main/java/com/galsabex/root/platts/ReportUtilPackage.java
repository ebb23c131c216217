/*
 * Registers ReportUtilModule with React Native; MainReactNativeHost adds this package to its list.
 */
package com.galsabex.root.platts;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ReportUtilPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // A new module instance is created for each React context passed in.
        List<NativeModule> modules = new ArrayList<>();

        modules.add(new ReportUtilModule(reactContext));

        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // Contributes no views, only the module.
        return Collections.emptyList();
    }
}

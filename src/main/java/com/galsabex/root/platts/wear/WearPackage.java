/*
 * React Native package that exposes one native module, a NativeModule built with the React
 * context, and no view managers. createNativeModules builds a new mutable list on each call.
 */
package com.galsabex.root.platts.wear;

public final class WearPackage implements com.facebook.react.ReactPackage {
    @Override
    public java.util.List<com.facebook.react.bridge.NativeModule>
    createNativeModules(
        com.facebook.react.bridge.ReactApplicationContext reactContext
    ) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(
            reactContext,
            "reactContext"
        );
        java.util.List<com.facebook.react.bridge.NativeModule>
                modules = new java.util.ArrayList<>();

        modules.add(
            new com.galsabex.root.platts.wear.NativeModule(reactContext)
        );
        return modules;
    }


    @Override
    public java.util.List<com.facebook.react.uimanager.ViewManager<?, ?>>
    createViewManagers(
        com.facebook.react.bridge.ReactApplicationContext reactContext
    ) {

        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(
            reactContext,
            "reactContext"
        );
        // Kotlin's emptyList returns an immutable empty list, so no view managers are registered.
        return kotlin.collections.CollectionsKt
            .emptyList();
    }
}

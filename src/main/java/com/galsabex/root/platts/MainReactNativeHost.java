/*
 * React Native host for this app, which also serves CodePush as its instance holder. It loads the
 * JavaScript bundle from the path CodePush reports. It runs with developer support and the new
 * architecture off and Hermes on, and appends three in-app packages to the autolinked ones.
 */
package com.galsabex.root.platts;

import android.app.Application;

import com.facebook.react.PackageList;
import com.facebook.react.defaults.DefaultReactNativeHost;
import com.microsoft.codepush.react.CodePush;
import com.microsoft.codepush.react.ReactInstanceHolder;
import com.galsabex.root.platts.wear.WearPackage;

import java.util.List;

public class MainReactNativeHost extends DefaultReactNativeHost implements ReactInstanceHolder {

    MainReactNativeHost(Application application) {
        super(application);
    }

    @Override
    public boolean getUseDeveloperSupport() {
        return false;
    }

    @Override
    protected List getPackages() {
        // PackageList supplies the autolinked packages, and the in-app ones are added after them.
        List packages = new PackageList(this).getPackages();

        packages.add(new RootViewColorPackage());
        packages.add(new ReportUtilPackage());
        packages.add(new WearPackage());

        return packages;
    }

    @Override
    protected String getJSMainModuleName() {
        return "index";
    }

    @Override
    protected boolean isNewArchEnabled() {
        return false;
    }

    @Override
    protected Boolean isHermesEnabled() {
        return Boolean.TRUE;
    }

    @Override
    protected String getJSBundleFile() {
        // CodePush chooses the bundle file, so a downloaded update can take the place of the one
        // shipped with the app.
        return CodePush.getJSBundleFile();
    }
}

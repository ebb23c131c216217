/*
 * Native module exposed to JavaScript as "ReportUtil" for report files. It resolves an external
 * storage path for a named folder and reports whether any installed app can open Excel
 * spreadsheets. Both methods answer by resolving the promise.
 */
package com.galsabex.root.platts;

import android.content.Intent;
import android.os.Environment;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class ReportUtilModule extends ReactContextBaseJavaModule {

    public ReportUtilModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "ReportUtil";
    }

    @ReactMethod
    public void getDirectoryPath(String dir, Promise promise) {

        // Matching is exact and case-sensitive. "Picture" gives the public Pictures directory and
        // "Download" the public Downloads directory, while any other string, such as "pictures",
        // gives the root of external storage.
        switch (dir) {
            case "Picture" :
                promise.resolve(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath());
                break;
            case "Download":

                promise.resolve(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());
                break;
            default: promise.resolve(Environment.getExternalStorageDirectory().getAbsolutePath());
        }
    }

    @ReactMethod
    public void isExcelAvailable(Promise promise) {
        try {
            // Probes with an ACTION_VIEW intent for this MIME type. resolveActivity returns null
            // when no installed activity handles it, which resolves false.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setType("application/vnd.ms-excel");
    
            promise.resolve(intent.resolveActivity(getReactApplicationContext().getPackageManager()) != null);
        } catch (Exception e) {
            // A failure during the probe counts as unavailable rather than rejecting the promise.
            promise.resolve(false);
        }
    }
}

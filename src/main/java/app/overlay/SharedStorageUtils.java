package app.overlay;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;

import java.util.List;

import app.prefs.SharedStorageProvider;

public abstract class SharedStorageUtils {

    /**
     * Scans providers of installed packages visible to this app and signed with the same
     * certificate, and returns the first authority with the given suffix, in PackageManager
     * order. If none matches, returns this
     * app's own provider uri. Returns null when there is no current activity or on any exception.
     */
    public static Uri getSharedStorageUri() {
        try {
            Context context = AppInspector.getInstance().getCurrentActivity();
            if (null != context) {
                PackageManager packageManager = context.getPackageManager();
                List<PackageInfo> pInfos = packageManager.getInstalledPackages(PackageManager.GET_PROVIDERS);
                for (PackageInfo pInfo : pInfos) {
                    ProviderInfo[] providers = pInfo.providers;

                    if (providers != null) {
                        for (ProviderInfo pi1 : providers) {
                            if (null != pi1) {
                                if (null != pi1.authority) {
                                    if (pi1.authority.endsWith(".abbi.io.abbisdk.api.WMContentProvider")
                                            && packageManager.checkSignatures(context.getPackageName(), pInfo.packageName)
                                            == PackageManager.SIGNATURE_MATCH) {
                                        return SharedStorageProvider.buildUri(pi1.authority);
                                    }
                                }
                            }
                        }
                    }
                }
                // Makes sure the bundled provider component is enabled before its uri is handed
                // out. DONT_KILL_APP keeps the running process alive.
                packageManager.setComponentEnabledSetting(
                        new ComponentName(context, SharedStorageProvider.class),
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                        PackageManager.DONT_KILL_APP);
                return SharedStorageProvider.defaultUri;
            }
        } catch (Exception e) {
            Logger.i("failed to get Active Shared Storage Content Uri " + e.getMessage());
        }
        return null;
    }

    /**
     * False when no config has been received yet.
     */
    public static boolean isSessionActive() {
        AppConfig appConfig = AppInspector.getInstance().getConfigValue();
        return appConfig != null && appConfig.isGlobalStorageEnabled();
    }


}

/*
 * Exposes the user configuration held by IAppUserInteractor as plain strings for the UserConfig
 * contract. Each getter asks the interactor for the current UserConfigData on every call and
 * caches nothing, so a change made through the interactor shows on the next read. A missing config
 * object and a missing field both come back as an empty string, never as null.
 */
package app.di2;

import app.config.UserConfig;

import app.userconfig.UserConfigData;

import com.galsabex.root.platts.wear.IAppUserInteractor;

import kotlin.jvm.internal.Intrinsics;

public final class UserConfigProvider implements UserConfig {
    /**
     * Required; the constructor throws if it is null.
     */
    private final IAppUserInteractor appUserInteractor;

    public UserConfigProvider(IAppUserInteractor appUserInteractor) {
        Intrinsics.checkNotNullParameter(appUserInteractor, "appUserInteractor");
        this.appUserInteractor = appUserInteractor;
    }

    @Override
    public String getMenuAppKey() {
        // Example: when getUserConfig returns null, the ternary yields null and the method returns
        // an empty string; when the config holds a menu app key of abc, abc is returned unchanged.
        UserConfigData userConfig = this.appUserInteractor.getUserConfig();
        String menuAppKey = userConfig != null
                ? userConfig.getMenuAppKey()
                : null;
        return menuAppKey == null ? "" : menuAppKey;
    }

    @Override
    public String getPlatts() {
        UserConfigData userConfig = this.appUserInteractor.getUserConfig();
        String platts = userConfig != null
                ? userConfig.getPlatts()
                : null;
        return platts == null ? "" : platts;
    }

    @Override
    public String getOktaToken() {
        UserConfigData userConfig = this.appUserInteractor.getUserConfig();
        String oktaToken = userConfig != null
                ? userConfig.getOktaToken()
                : null;
        // Same null handling as the other getters; callers cannot tell a missing token from one
        // stored as empty.
        return oktaToken == null ? "" : oktaToken;
    }

    @Override
    public String getPassword() {
        UserConfigData userConfig = this.appUserInteractor.getUserConfig();
        String password = userConfig != null
                ? userConfig.getPassword()
                : null;
        return password == null ? "" : password;
    }

    @Override
    public String getEmail() {
        UserConfigData userConfig = this.appUserInteractor.getUserConfig();
        String email = userConfig != null
                ? userConfig.getEmail()
                : null;
        return email == null ? "" : email;
    }

    @Override
    public String getOkta() {
        UserConfigData userConfig = this.appUserInteractor.getUserConfig();
        String okta = userConfig != null
                ? userConfig.getOkta()
                : null;
        return okta == null ? "" : okta;
    }

    @Override
    public String getPlattsMenu() {
        UserConfigData userConfig = this.appUserInteractor.getUserConfig();
        String plattsMenu = userConfig != null
                ? userConfig.getPlattsMenu()
                : null;
        return plattsMenu == null ? "" : plattsMenu;
    }
}

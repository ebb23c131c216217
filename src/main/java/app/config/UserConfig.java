/*
 * Maps the getters of config.UserConfig onto the app's stored fields by default: the app key comes
 * from the menu app key, the base URL from getPlatts and the username from the email.
 */
package app.config;

/**
 * The stored user config as the app keeps it; the HTTP clients read it as config.UserConfig.
 */
public interface UserConfig extends config.UserConfig {
    String getMenuAppKey();

    String getEmail();

    String getPassword();

    String getOkta();

    String getOktaToken();

    String getPlatts();

    String getPlattsMenu();

    @Override
    default String getAppKey() {
        return getMenuAppKey();
    }

    @Override
    default String getBaseUrl() {
        return getPlatts();
    }

    @Override
    default String getUsername() {
        return getEmail();
    }
}

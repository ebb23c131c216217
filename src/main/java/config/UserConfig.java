/*
 * Four string getters; the interface checks none of the values.
 */
package config;

/**
 * What the HTTP clients read of the signed-in user's config.
 */
public interface UserConfig {
    String getAppKey();

    String getBaseUrl();

    String getUsername();

    String getPassword();
}

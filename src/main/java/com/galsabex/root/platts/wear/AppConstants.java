/*
 * String constants for message paths and stored data keys. The class has no behaviour, and its
 * private constructor leaves INSTANCE as the single instance.
 */
package com.galsabex.root.platts.wear;

public final class AppConstants {
    public static final String COMMAND_MESSAGE = "/message";
    public static final String CONFIG_DEFAULT_VALUE = "";
    public static final String TIMESTAMP_KEY = "timestamp";
    public static final String WEAR_DATA_PATH = "/wear_data";
    public static final String WATCHLIST_ORDER_KEY = "watchListOrder";
    public static final String WATCHLIST_SYMBOL_ORDER_KEY = "watchListSymbolsSortOrder";

    public static final com.galsabex.root.platts.wear.AppConstants INSTANCE = new com.galsabex.root.platts.wear.AppConstants();

    private AppConstants() {
    }
}

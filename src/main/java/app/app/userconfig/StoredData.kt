package app.userconfig

/**
 * Marks the values that the app keeps for the widgets and pushes to the paired watch.
 */
interface StoredData

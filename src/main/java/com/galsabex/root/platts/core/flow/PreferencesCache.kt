/*
 * Keeps four objects in memory and in a PreferenceStore: the user config, the date sync data, the
 * LME session and the news filter data. Each store method updates the memory field and then writes
 * the store. Each getter reads the store only while its field is null, so a loaded value stays in
 * use until clear(). clear() resets all four fields and removes their keys.
 */
package com.galsabex.root.platts.core.flow

import app.preferences.PreferenceStore
import app.userconfig.DateSyncData
import app.userconfig.FilterData
import app.userconfig.LmeSession
import app.userconfig.UserConfigData

/**
 * Base class for caching and storing different data in the preference store
 */
abstract class PreferencesCache(private val prefsStore: PreferenceStore) {

    private companion object {
        @Deprecated("Old preference key")
        const val STORED_USER_CONFIG = "STORED_USER_CONFIG"

        @Deprecated("Old preference key")
        const val STORED_DATE_SYNC = "STORED_DATE_SYNC"

        @Deprecated("Old preference key")
        const val STORED_LME_SESSION = "STORED_LME_SESSION"

    }

    /**
     * This field is protected, so subclasses can set it without writing to the store.
     */
    protected var cachedConfig: UserConfigData? = null
    private var cachedDateSync: DateSyncData? = null
    private var cachedLmeSession: LmeSession? = null
    private var newsFilterData: FilterData? = null

    open fun storeUserConfig(data: UserConfigData) {
        cachedConfig = data
        prefsStore.storeObject("STORED_USER_CONFIG", data)
    }

    open fun storeDateSync(data: DateSyncData) {
        cachedDateSync = data
        prefsStore.storeObject("STORED_DATE_SYNC", data)
        // The three entitlement flags are written only here. clear() does not remove them, so they
        // keep their last values.
        prefsStore.setFlagEnabled("hasNews", data.hasNewsEntitlement)
        prefsStore.setFlagEnabled("hasReports", data.hasReportsEntitlement)
        prefsStore.setFlagEnabled("hasWatchListAccess", data.hasWatchListEntitlement)
    }

    open fun storeLmeSession(data: LmeSession) {
        cachedLmeSession = data
        prefsStore.storeObject("STORED_LME_SESSION", data)
    }

    open fun storeNewsFilterData(newsFilterData: FilterData?) {
        this.newsFilterData = newsFilterData
        prefsStore.storeObject("STORED_NEWS_FILTER_DATA", newsFilterData)
    }

    open val userConfig: UserConfigData?
        get() {
            // Null means either not yet loaded or absent from the store. If the key is absent,
            // every access reads the store again.
            if (cachedConfig == null) {
                cachedConfig =
                    prefsStore.restoreObject("STORED_USER_CONFIG", UserConfigData::class.java)
            }
            return cachedConfig
        }

    open val dateSyncData: DateSyncData?
        get() {
            if (cachedDateSync == null) {
                cachedDateSync =
                    prefsStore.restoreObject("STORED_DATE_SYNC", DateSyncData::class.java)
            }
            return cachedDateSync
        }

    open val lmeSession: LmeSession?
        get() {
            if (cachedLmeSession == null) {
                cachedLmeSession =
                    prefsStore.restoreObject("STORED_LME_SESSION", LmeSession::class.java)
            }
            return cachedLmeSession
        }

    open fun getNewsFilterData(): FilterData? {
        // Storing a null filter leaves this field null, so the next call reads the store again
        // instead of returning the cached value.
        if (newsFilterData == null) {
            newsFilterData =
                prefsStore.restoreObject("STORED_NEWS_FILTER_DATA", FilterData::class.java)
        }
        return newsFilterData
    }

    open fun clear() {
        cachedConfig = null
        cachedDateSync = null
        cachedLmeSession = null
        newsFilterData = null

        // Only these four object keys are removed. The order of removal does not matter because
        // each key is independent.
        prefsStore.removeKey("STORED_DATE_SYNC")
        prefsStore.removeKey("STORED_USER_CONFIG")
        prefsStore.removeKey("STORED_LME_SESSION")
        prefsStore.removeKey("STORED_NEWS_FILTER_DATA")
    }
}

/*
 * Declares the cache contract. Most entries are keyed by both banner type and placement id, so two
 * placements of the same type keep separate offers, postbacks and params, while consent, the event
 * counter, update info and shared data are single values.
 */
package app.crashreport

import app.ads.AdData
import app.banner3.BannerType

/**
 * Where the SDK keeps its offers, postbacks, params, consent and config.
 */
interface CacheStore {
    fun getApps(adUnitType: BannerType, placementId: String): String
    fun saveApps(apps: String, adUnitType: BannerType, placementId: String)
    fun savePostback(postback: String, adUnitType: BannerType, placementId: String)
    fun saveFilteredApps(apps: String, adUnitType: BannerType, placementId: String)
    fun saveEventCounter(counter: Int)
    fun getUserConsent(): Boolean
    fun setUserConsent(userConsent: Boolean): Boolean
    fun clearStaleKeys()
    fun clearPostback(adUnitType: BannerType, placementId: String)
    fun saveParams(params: String, adUnitType: BannerType, placementId: String)
    fun clearParams(adUnitType: BannerType, placementId: String)
    /**
     * Takes the whole request model rather than a type and placement pair, unlike the other
     * per-placement methods.
     */
    fun saveLastAppsCallTime(ad: AdData)
    fun saveCachedAppsTime(adUnitType: BannerType, timestamp: Long)
    fun saveUpdateInfo(updateInfoString: String)
    fun saveSharedData(sharedDataString: String)
}

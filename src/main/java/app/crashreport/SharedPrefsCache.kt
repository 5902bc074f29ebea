/*
 * Stores per-ad-unit, per-placement strings (apps, postbacks, filtered apps, params) together with
 * an event counter, a consent flag, timestamps and config strings in two SharedPreferences files.
 * Each per-placement key is a prefix, the BannerType's string form and the placement id joined
 * with no separator. Apps values sit in an in-memory map in front of sdkPrefs and are compressed
 * on disk: getApps fills the map lazily, saveApps writes through to both, and clearStaleKeys
 * empties it. Most methods catch any Throwable, launch a crash reporter on the IO dispatcher and
 * return a fallback.
 */
package app.crashreport

import android.content.Context
import android.util.Base64
import app.ads.AdData
import app.banner3.BannerType
import app.common.AppLogger
import com.appnext.nexdk.AppnextSDK
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.util.concurrent.ConcurrentHashMap
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class SharedPrefsCache(context: Context) : CacheStore {

    /**
     * Holds the per-placement entries, the event counter and the consent flag; clearStaleKeys
     * removes entries from this file only.
     */
    internal val sdkPrefs = context.getSharedPreferences("SdkPrefs", Context.MODE_PRIVATE)
    /**
     * Holds timestamps and config strings; nothing in this class removes them.
     */
    internal val cachePrefs = context.getSharedPreferences("sharedPrefsCache", Context.MODE_PRIVATE)
    private val gzipPrefix = "gz:"
    /**
     * Caches only apps entries, in their uncompressed form, keyed exactly like sdkPrefs.
     */
    private val memoryCache = ConcurrentHashMap<String, String>()

    /**
     * A memory hit skips prefs entirely. A stored empty string returns "" without being cached, so
     * later calls read prefs again. Values without gzipPrefix are returned as stored, and a failed
     * decompress yields "", which is then cached.
     */
    override fun getApps(adUnitType: BannerType, placementId: String): String {
        // For example, placement "p1" with a type whose string form is "X" gives the key
        // "appsXp1".
        val key = "apps$adUnitType$placementId"
        memoryCache[key]?.let { return it }
        return try {
            var result = sdkPrefs.getString(key, "") ?: ""
            if (result.isEmpty()) return ""
            if (result.startsWith(gzipPrefix)) {
                result = decompress(result.removePrefix(gzipPrefix))
            }
            memoryCache[key] = result
            result
        } catch (t: Throwable) {
            GlobalScope.launch(Dispatchers.IO) { GetAppsSentToWebViewCacheCrashReporter(t).report() }
            ""
        }
    }

    override fun saveApps(apps: String, adUnitType: BannerType, placementId: String) {
        val key = "apps$adUnitType$placementId"
        try {
            // Memory is updated before compressing, so the in-memory value stands even if the
            // prefs write fails. An empty apps string is also cached here, so getApps returns ""
            // from memory.
            memoryCache[key] = apps
            AppLogger.logInfo(
                "saveAppsToCache",
                "key = apps + $adUnitType + $placementId"
            )
            // Non-empty values are stored gzip-compressed and Base64-encoded, marked by gzipPrefix
            val storedValue = if (apps.isEmpty()) "" else gzipPrefix + compress(apps)
            sdkPrefs.edit().putString(key, storedValue).apply()
        } catch (t: Throwable) {
            GlobalScope.launch(Dispatchers.IO) { SaveAppsToCacheRetryCrashReporter(t).report() }
        }
    }

    /**
     * Postbacks are stored uncompressed and bypass memoryCache.
     */
    override fun savePostback(postback: String, adUnitType: BannerType, placementId: String) {
        try {
            val editor = sdkPrefs.edit()
            AppLogger.logInfo(
                "saveAppsToCache",
                "key = postback + $adUnitType + $placementId"
            )
            editor.putString("postback$adUnitType$placementId", postback)
            editor.apply()
        } catch (t: Throwable) {
            GlobalScope.launch(Dispatchers.IO) { SaveAppsToCacheFallbackCrashReporter(t).report() }
        }
    }

    override fun saveFilteredApps(apps: String, adUnitType: BannerType, placementId: String) {
        try {
            val editor = sdkPrefs.edit()
            AppLogger.logInfo(
                "saveAppsFilteredToCache",
                "key = filtered_apps_new + $adUnitType + $placementId"
            )
            editor.putString("filtered_apps_new$adUnitType$placementId", apps)
            editor.apply()
        } catch (t: Throwable) {
            GlobalScope.launch(Dispatchers.IO) { SaveAppsToCacheCrashReporter(t).report() }
        }
    }

    /**
     * Overwrites the single counter value; there is no increment here.
     */
    override fun saveEventCounter(counter: Int) {
        try {
            sdkPrefs.edit()
                .putInt("event_counter", counter)
                .apply()
        } catch (t: Throwable) {
            GlobalScope.launch(Dispatchers.IO) { SetEventCounterCrashReporter(t).report() }
        }
    }

    /**
     * Reports consent as true both when no value was ever stored and when reading fails.
     */
    override fun getUserConsent(): Boolean = try {
        sdkPrefs.getBoolean("user_consent", true)
    } catch (t: Throwable) {
        GlobalScope.launch(Dispatchers.IO) { HasConsentCrashReporter(t).report() }
        true
    }

    /**
     * Clears the SDK singleton's gaid after each change; true only means the write was queued by
     * apply.
     */
    override fun setUserConsent(userConsent: Boolean): Boolean {
        return try {
            val editor = sdkPrefs.edit()
            editor.putBoolean("user_consent", userConsent)
            editor.apply()
            AppnextSDK.getInstance().gaid = null
            true
        } catch (t: Throwable) {
            GlobalScope.launch(Dispatchers.IO) { SetConsentCrashReporter(t).report() }
            false
        }
    }

    /**
     * Removes every key beginning with one of the four prefixes, including any unrelated key that
     * happens to share one. The event counter, consent flag and all of cachePrefs are kept, and
     * any failure is ignored without reporting.
     */
    override fun clearStaleKeys() {
        try {
            AppLogger.logDebug("SDK_NEW_VERSION_CHECK", "clearForNewSDK SharedPrefsSource")
            memoryCache.clear()
            // Copies the keys into a list so the removals below do not depend on the live map.
            val allKeys = sdkPrefs.all.keys.toList()
            val keysToRemove = allKeys.filter {
                it.startsWith("apps") ||
                        it.startsWith("postback") ||
                        it.startsWith("filtered_apps_new") ||
                        it.startsWith("params")
            }
            val editor = sdkPrefs.edit()
            for (key in keysToRemove) {
                editor.remove(key)
                AppLogger.logDebug("SDK_NEW_VERSION_CHECK", "remove key :$key")
            }
            editor.apply()
        } catch (_: Throwable) { }
    }

    override fun clearPostback(adUnitType: BannerType, placementId: String) {
        try {
            val key = "postback$adUnitType$placementId"
            // The contains check skips the edit when there is nothing to remove.
            if (sdkPrefs.contains(key)) {
                val editor = sdkPrefs.edit()
                AppLogger.logInfo(
                    "clear postback",
                    "key = postback + $adUnitType + $placementId"
                )
                editor.remove(key).apply()
            }
        } catch (t: Throwable) {
            GlobalScope.launch(Dispatchers.IO) { ClearPostbackCrashReporter(t).report() }
        }
    }

    override fun saveParams(params: String, adUnitType: BannerType, placementId: String) {
        try {
            val editor = sdkPrefs.edit()
            AppLogger.logInfo(
                "saveParams",
                "key = params + $adUnitType + $placementId"
            )
            editor.putString("params$adUnitType$placementId", params)
            editor.apply()
        } catch (t: Throwable) {
            GlobalScope.launch(Dispatchers.IO) { SaveParamsCrashReporter(t).report() }
        }
    }

    override fun clearParams(adUnitType: BannerType, placementId: String) {
        try {
            val key = "params$adUnitType$placementId"
            // Works like clearPostback, but for the params key.
            if (sdkPrefs.contains(key)) {
                val editor = sdkPrefs.edit()
                AppLogger.logInfo(
                    "clear postback",
                    "key = params + $adUnitType + $placementId"
                )
                editor.remove(key).apply()
            }
        } catch (t: Throwable) {
            GlobalScope.launch(Dispatchers.IO) { ClearParamsCrashReporter(t).report() }
        }
    }

    /**
     * Has no try block, so exceptions reach the caller; the key joins clickUrl and placement.
     */
    override fun saveLastAppsCallTime(ad: AdData) {
        cachePrefs.edit()
            .putLong("lastAppsCall-${ad.clickUrl}${ad.placement}", System.currentTimeMillis())
            .apply()
    }

    /**
     * One timestamp is kept per ad-unit type, and the value is supplied by the caller rather than
     * read from the clock.
     */
    override fun saveCachedAppsTime(adUnitType: BannerType, timestamp: Long) {
        val cacheKey = "cached_apps_time$adUnitType"
        AppLogger.logDebug("SDKRepo", "saveConfigData cacheKey = $cacheKey")
        cachePrefs.edit()
            .putLong(cacheKey, timestamp)
            .apply()
    }

    override fun saveUpdateInfo(updateInfoString: String) {
        cachePrefs.edit()
            .putString("cached_update_info", updateInfoString)
            .apply()
    }

    override fun saveSharedData(sharedDataString: String) {
        cachePrefs.edit()
            .putString("config_shared_data", sharedDataString)
            .apply()
    }

    companion object {

        /**
         * Returns single-line Base64 of the gzip bytes, or "" if any step throws.
         */
        fun compress(s: String): String = runCatching {
            val bos = ByteArrayOutputStream()
            GZIPOutputStream(bos).use { it.write(s.toByteArray(Charsets.UTF_8)) }
            Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP)
        }.getOrDefault("")

        /**
         * Returns "" on invalid Base64 or non-gzip input, so callers cannot tell a failure apart
         * from empty content.
         */
        fun decompress(s: String): String = runCatching {
            val bytes = Base64.decode(s, Base64.NO_WRAP)
            GZIPInputStream(ByteArrayInputStream(bytes)).bufferedReader(Charsets.UTF_8).use { it.readText() }
        }.getOrDefault("")
    }
}

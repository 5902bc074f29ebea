package com.appnext.nexdk

import android.content.Context
import androidx.annotation.Keep
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import app.network.api.ApiClient
import app.network.api.RequestBuilder
import app.common.AppLogger
import app.common.SdkInitializer
import app.common.InitCrashReporter
import app.common.ConsentCrashReporter
import remote.ApiHolder
import app.network.serverUrl
import app.network.send.SdkRepository
import app.crashreport.SharedPrefsCache
import app.web.AdWebInterface
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Main SDK entry point.
 *
 * Singleton responsible for initializing the SDK, managing user consent,
 * and holding shared resources (repository, GAID, user agent).
 */
@Keep
class AppnextSDK private constructor() {

    companion object {
        /**
         * Volatile, so a thread on the unlocked fast path sees a fully published instance.
         */
        @Volatile
        private var INSTANCE: AppnextSDK? = null

        /**
         * Returns the singleton instance of [AppnextSDK], creating it if necessary.
         */
        @JvmStatic
        @Keep
        fun getInstance(): AppnextSDK =
            INSTANCE ?: synchronized(this) {
                // Checked again under the lock, because another thread may have created the
                // instance while this one waited.
                INSTANCE ?: AppnextSDK().also { INSTANCE = it }
            }
    }

    internal lateinit var sdkRepository: SdkRepository
    private var isInit = false
    internal var gaid: String? = null
    internal var layoutId: String? = null
    internal var userAgent: String = ""
    private var pendingConsent: Boolean? = null

    /**
     * Initializes the SDK.
     *
     * Creates the repository and continues the setup in a coroutine.
     * Safe to call multiple times — subsequent calls are ignored.
     *
     * @param context The application or activity context.
     */
    @Synchronized
    fun initialize(context: Context) {
        AppLogger.logDebug("AppnextSDK", "initialize start")

         // Together with @Synchronized, this keeps concurrent or repeated calls from building a
         // second repository.
         if (isInit)
             return

        val initTime: Long = System.currentTimeMillis()

        try {
            val appContext = context.applicationContext

            sdkRepository = createRepository(appContext)
            // Set only after the repository exists. If createRepository throws, isInit stays false
            // and a later call retries.
            isInit = true
            pendingConsent?.let { setConsent(it) }

            // Continue the setup on the main thread using a coroutine
            CoroutineScope(Dispatchers.Main).launch { SdkInitializer(this@AppnextSDK, initTime, context).initialize() }

        } catch (e: Throwable) {
            AppLogger.logError("AppnextSDK", "Initialization failed $e")
            CoroutineScope(Dispatchers.IO).launch { InitCrashReporter(e).report() }
            e.printStackTrace()
        }
    }

    /**
     * Creates the repository with local storage, API holder, and web interface.
     */
    private fun createRepository(context: Context): SdkRepository {
        val prefsCache = SharedPrefsCache(context)
        val apiClient = ApiClient(serverUrl("https://globalcdnapi.example/"), RequestBuilder())
        val apiHolder = ApiHolder(apiClient)
        return SdkRepository(context, prefsCache, AdWebInterface(context, apiHolder), apiHolder)
    }


    /**
     * Sets the user's consent status for the SDK.
     */
    fun setConsent(consent: Boolean) {
        // Before initialize, reading the lateinit sdkRepository throws: the consent is kept for
        // initialize to store, and the failure is reported.
        try {
            sdkRepository.dataSource.setUserConsent(consent)
        } catch (e: Exception) {
            pendingConsent = consent
            CoroutineScope(Dispatchers.IO).launch { ConsentCrashReporter(e).report() }
        }
    }

    /**
     * Returns whether the SDK is initialized.
     *
     * @return true if [initialize] has completed successfully.
     */
    fun isInitialized(): Boolean {
        return isInit
    }

    /**
     * Returns the current SDK version.
     */
    fun getSDKVersion(): String {
        return "3.0.0.15"
    }

    /**
     * Returns whether the user has granted consent to share their GAID.
     * Before initialize, returns the consent set so far, or true.
     */
    fun hasConsent(): Boolean {
        // Also reached before initialize, while sdkRepository is still unset.
        return try {
            sdkRepository.dataSource.getUserConsent()
        } catch (e: Exception) {
            pendingConsent ?: true // default: send GAID
        }
    }

    /**
     * Retrieves the Google Advertising ID (GAID) for the device.
     *
     * Uses the Play Services API to obtain the ID.
     * Returns a zeroed string if the ID is unavailable or opt-out is enabled.
     */
    internal fun getGAID(context: Context): String{
        try {
            // Checked first, so the lateinit sdkRepository is never read before it is assigned.
            if(!isInitialized()) {
                AppLogger.logError("AdSdk", "SDK not Initialized")
                // These early returns leave the cached gaid as it was.
                return "00000000-0000-0000-0000-000000000000"
            }
            if(!sdkRepository.dataSource.getUserConsent()) {
                AppLogger.logError("AdSdk", "No Consent 00000000-0000-0000-0000-000000000000")
                return "00000000-0000-0000-0000-000000000000"
            }
            AppLogger.logDebug("AppnextSDK", "getGAID")
            // Play Services blocks here. On the main thread it throws, which falls through to the
            // generic catch and yields zeros.
            val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)

            if (adInfo.isLimitAdTrackingEnabled) {
                gaid = "00000000-0000-0000-0000-000000000000"
                return "00000000-0000-0000-0000-000000000000"
            }

            // A null ID becomes zeros, so gaid is non-null on the next line.
            gaid = adInfo.id ?: "00000000-0000-0000-0000-000000000000"

            return gaid!!
        } catch (e: GooglePlayServicesNotAvailableException) {
            AppLogger.logDebug("SDK", "getAdsID GooglePlayServicesNotAvailableException")
            gaid = "00000000-0000-0000-0000-000000000000"
            return "00000000-0000-0000-0000-000000000000"
        } catch (e: GooglePlayServicesRepairableException) {
            AppLogger.logDebug("SDK", "getAdsID GooglePlayServicesRepairableException")
            gaid = "00000000-0000-0000-0000-000000000000"
            return "00000000-0000-0000-0000-000000000000"
        } catch (e: Exception) {
            AppLogger.logDebug("SDK", "getAdsID ${e.message}")
            gaid = "00000000-0000-0000-0000-000000000000"
            return "00000000-0000-0000-0000-000000000000"
        }
    }
}

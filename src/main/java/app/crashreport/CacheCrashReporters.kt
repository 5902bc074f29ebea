/*
 * Turns a failure of a cache operation into a crash report. The base class keeps the operation
 * name and the error, and report sends them through the shared crash reporter. Each subclass fixes
 * one operation name, so a caller only picks the class that matches the failed call and passes the
 * Throwable.
 */
package app.crashreport

import app.network.send.CrashReporter
import com.appnext.nexdk.data.network.reports.model.CrashReport

/**
 * Sends a failure of the prefs cache as a crash report under the call that failed. A null message
 * is sent as "null".
 */
open class CacheCrashReporter(private val apiCall: String, private val error: Throwable) {
    /**
     * Suspends while the report is sent; only the error's message travels, not its type or stack
     * trace.
     */
    suspend fun report() {
        CrashReporter.sendReport(CrashReport(apiCall = apiCall, exception = error.message.toString()))
    }
}

/**
 * The Retry and Fallback variants carry their own names, so a failed retry or fallback shows up
 * apart from the first failure.
 */
class GetAppsSentToWebViewCacheCrashReporter(error: Throwable) : CacheCrashReporter("getAppsSentToWebViewCache", error)
class GetAppsSentToWebViewCacheRetryCrashReporter(error: Throwable) : CacheCrashReporter("getAppsSentToWebViewCacheRetry", error)
class SaveAppsToCacheCrashReporter(error: Throwable) : CacheCrashReporter("saveAppsToCache", error)
class SaveAppsToCacheRetryCrashReporter(error: Throwable) : CacheCrashReporter("saveAppsToCacheRetry", error)
class SaveAppsToCacheFallbackCrashReporter(error: Throwable) : CacheCrashReporter("saveAppsToCacheFallback", error)
class SetEventCounterCrashReporter(error: Throwable) : CacheCrashReporter("setEventCounter", error)
class HasConsentCrashReporter(error: Throwable) : CacheCrashReporter("hasConsent", error)
class SetConsentCrashReporter(error: Throwable) : CacheCrashReporter("setConsent", error)
class ClearPostbackCrashReporter(error: Throwable) : CacheCrashReporter("clearPostback", error)
class SaveParamsCrashReporter(error: Throwable) : CacheCrashReporter("saveParams", error)
class ClearParamsCrashReporter(error: Throwable) : CacheCrashReporter("clearParams", error)
class GetPostbackCrashReporter(error: Throwable) : CacheCrashReporter("getPostback", error)
class GetParamsCrashReporter(error: Throwable) : CacheCrashReporter("getParams", error)

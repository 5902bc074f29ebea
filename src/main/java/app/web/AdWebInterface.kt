/*
 * Bridges JavaScript in a WebView to native code: the page calls the @JavascriptInterface methods
 * to report analytics, open links, read and write a key-value cache, fetch ad data and signal
 * render and load outcomes. Most methods read state from the CustomWebView given to setHost; until
 * then host is null and they return "null" text or empty strings, or do nothing. Load results and
 * open-in-WebView requests are emitted on shared flows from a background scope for native
 * collectors. Failures are mostly caught and logged so they do not reach the JS caller, and some
 * are also reported from a background coroutine.
 */
package app.web

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.view.View
import android.webkit.JavascriptInterface
import app.analytics.AnalyticsEventReporter
import remote.ApiHolder
import app.banner3.None
import app.common.AppLogger
import app.customwebview.CustomWebView
import app.network.isAppnextUrl
import app.network.send.openStoreCrashReport
import com.appnext.nexdk.domain.model.WebViewData
import app.usecase.FireGetRequestTask
import app.usecase.GetRequestParams
import com.appnext.nexdk.AppnextSDK
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import org.json.JSONObject

class AdWebInterface(val context: Context, val baseApi: ApiHolder) {

    /**
     * Null until setHost is called; every bridge method reads it with safe calls, so calls made
     * before that degrade instead of throwing.
     */
    private var host: CustomWebView? = null

    /**
     * SupervisorJob keeps one failed child coroutine from cancelling the scope, so later emissions
     * still run.
     */
    val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    /**
     * With no replay or buffer, an emit suspends until current collectors take the value, and a
     * value emitted while nothing is collecting is lost.
     */
    val loadEvents = MutableSharedFlow<Boolean>()
    val webViewDataEvents = MutableSharedFlow<Pair<Boolean, WebViewData>>()

    /**
     * Read-only views that collectors subscribe to; only this class emits through the mutable
     * flows.
     */
    val webViewDataEventsFlow = webViewDataEvents.asSharedFlow()
    val loadEventsFlow = loadEvents.asSharedFlow()

    /**
     * Should run before the page loads, because the bridge methods read ad unit, placement and
     * layout data from this host.
     */
    fun setHost(adWebView: CustomWebView) {
        host = adWebView
    }

    @Suppress("UNUSED", "unused", "KDocUndefinedPropertyReference")
    @JavascriptInterface
    fun reportTechnical(eventId: String, answer: String, action: String) {
        AppLogger.logInfo(TAG, "Report Technical Event from web Event + -> $eventId / $answer")

        // Calling toString on a nullable gives the text "null", so with no host moduleType and
        // auid become "null" while layoutId falls back to "".
        AnalyticsEventReporter.reportEvent(
            context,
            eventId,
            answer,
            action,
            moduleType = host?.adUnitType.toString(),
            auid = host?.adUnitId.toString(),
            layoutId = host?.layoutId ?: ""
        )
    }

    @Suppress("UNUSED", "unused", "KDocUndefinedPropertyReference")
    @JavascriptInterface
    fun reportProduct(eventId: String, answer: String, action: String) {
        AppLogger.logInfo(TAG, "Report Product Event from web Event + -> $eventId / $answer")

        AnalyticsEventReporter.reportEvent(
            context,
            eventId,
            answer,
            action,
            moduleType = host?.adUnitType.toString(),
            auid = host?.adUnitId.toString(),
            layoutId = host?.layoutId ?: ""
        )
    }

    @Suppress("UNUSED", "unused", "KDocUndefinedPropertyReference")
    @JavascriptInterface
    fun setLayoutId(layoutID: String) {
        // The stored layoutId is the one sent with later reportTechnical and reportProduct events.
        host?.layoutId = layoutID
    }

    /**
     * Called from JS to report that we have some view to present [JS]
     */
    @Suppress("UNUSED", "unused", "KDocUndefinedPropertyReference")
    @JavascriptInterface
    fun onViewRendered(message: String) {
        try {
            AppLogger.logDebug("onViewRendered", "onViewRendered message = $message")
            // JavaScript bridge calls arrive on a background thread, so the visibility change is
            // posted to the view's UI thread; with no host nothing is shown.
            host?.post { makeVisible(this) }
        } catch (e: Exception) {
            AppLogger.logError(WEB_APP_TAG, e.message.orEmpty())
        }
    }

    @Suppress("UNUSED", "unused", "KDocUndefinedPropertyReference")
    @JavascriptInterface
    fun openDeepLink(deepLink: String) {
        try {
            AppLogger.logInfo(TAG, "openDeepLink + -> $deepLink")
            // The deep link is opened only when Play Services reports SUCCESS; any other result
            // just logs and returns.
            if (GoogleApiAvailability.getInstance()
                    .isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS
            ) {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(deepLink)).apply {
                    // FLAG_ACTIVITY_NEW_TASK is needed for startActivity when the context is not
                    // an Activity.
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                context.startActivity(intent)
            } else {
                AppLogger.logDebug(WEB_APP_TAG, "no google services on device")
            }
        } catch (e: Exception) {
            AppLogger.logError(WEB_APP_TAG, "Error: ${e.message}")
            // Failures such as no app handling the URI are reported on a background coroutine so
            // the bridge call returns right away.
            GlobalScope.launch(Dispatchers.IO) {
                openStoreCrashReport(e)
            }
        }
    }

    @Suppress("UNUSED", "unused", "KDocUndefinedPropertyReference")
    @JavascriptInterface
    fun openInBrowser(url: String) {
        try {
            AppLogger.logInfo(TAG, "openInBrowser + -> $url")
            val uri = Uri.parse(url)
            if (uri.scheme?.lowercase() != "https") {
                return
            }
            val intent = Intent(Intent.ACTION_VIEW, uri).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        } catch (e: Exception) {
            AppLogger.logError(WEB_APP_TAG, "Error opening URL in browser: ${e.message}")
            GlobalScope.launch(Dispatchers.IO) {
                reportOpenInBrowserError(e)
            }

        }
    }

    @Suppress("UNUSED", "unused", "KDocUndefinedPropertyReference")
    @JavascriptInterface
    fun openInWebView(url: String, packageName: String, campaignGoal: String) {
        try {
            // Returns at once; the URL, package and campaign goal are emitted later on scope by
            // emitWebViewData.
            scope.launch { emitWebViewData(url, packageName, campaignGoal) }
        } catch (t: Throwable) {
            AppLogger.logError(WEB_APP_TAG, t.message.orEmpty())
        }

    }


    @Suppress("UNUSED", "unused", "KDocUndefinedPropertyReference")
    @JavascriptInterface
    fun darkTheme(): Boolean {
        AppLogger.logInfo(TAG, "darkTheme")
        AppLogger.recordEvent("darkTheme")
        // Masking uiMode keeps only the night bits; if reading the configuration throws, the page
        // is told the theme is light.
        val currentNightMode: Int = try {
            context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        } catch (e: Exception) {
            return false
        }
        // UI_MODE_NIGHT_UNDEFINED and any other value fall to else and count as not dark.
        return when (currentNightMode) {
            Configuration.UI_MODE_NIGHT_NO -> {
                false
            } // Night mode is not active, we're using the light theme
            Configuration.UI_MODE_NIGHT_YES -> {
                true
            } // Night mode is active, we're using dark theme
            else -> {
                false
            }
        }
    }

    @Suppress("UNUSED", "unused", "KDocUndefinedPropertyReference")
    @JavascriptInterface
    fun getWebCache(key: String): String {
        return try {
            // Any failure reading from the SDK repository gives the page an empty string rather
            // than an exception.
            val value = AppnextSDK.getInstance().sdkRepository.getWebCache(key)
            AppLogger.logDebug(TAG, "getWebCache key = $key value = $value ")
            value
        } catch (t: Throwable) {
            AppLogger.logDebug(TAG, t.toString())
            ""
        }
    }

    @Suppress("UNUSED", "unused", "KDocUndefinedPropertyReference")
    @JavascriptInterface
    fun setWebCache(key: String, value: String) {
        AppLogger.logDebug(TAG, "setWebCache key = $key value = $value ")
        try {
            AppnextSDK.getInstance().sdkRepository.setWebCache(key, value)
        } catch (t: Throwable) {
            AppLogger.logDebug(TAG, t.toString())
        }
    }

    @Suppress("UNUSED", "unused", "KDocUndefinedPropertyReference")
    @JavascriptInterface
    fun getAdUnit(): String {
        // Yields "null" when the host or its adUnitType is null.
        return host?.adUnitType.toString()
    }

    /**
     * Get the data to load into the WebView
     *
     * @return String with the data
     */
    @Suppress("UNUSED", "unused", "KDocUndefinedPropertyReference")
    @JavascriptInterface
    fun getData(): String {
        return try {
            AppLogger.recordEvent("getData")
            // Missing host values become JSON null, false or "". For placementId "p1" and adUnitId
            // 7, uid is "p1_7"; with no host it is "null_null".
            val dataJson = JSONObject()
                .put("original", host?.getOriginalJson() ?: JSONObject.NULL)
                .put("installed", host?.getInstalledPackages() ?: JSONObject.NULL)
                .put("isSmartBanner", host?.smartBanner ?: false)
                .put(
                    "adUnit",
                    host?.adUnitType?.toString() ?: ""
                )

                .put(
                    "auid",
                    host?.adUnitId?.toString() ?: ""
                )

                .put(
                    "uid",
                    "${host?.placementId}_${host?.adUnitId}"
                )
                .put(
                    "postback",
                    AppnextSDK.getInstance().sdkRepository
                        .getPostbackUrl(host?.adUnitType ?: None, host?.placementId ?: "")
                )

            // Any exception while building or serializing the object makes the page receive "".
            dataJson.toString()
        } catch (e: Exception) {
            AppLogger.logError(WEB_APP_TAG, e.message.orEmpty())
            ""
        }
    }

    /**
     * Get the original JSON of the ad
     *
     * @return String with the original JSON, or an empty string
     */
    @Suppress("UNUSED", "unused", "KDocUndefinedPropertyReference")
    @JavascriptInterface
    fun getOriginalJson(): String {
        AppLogger.recordEvent("getOriginalJson")
        // Returns "" when there is no host or no original JSON.
        return host?.getOriginalJson().orEmpty()
    }

    @Suppress("UNUSED", "unused", "KDocUndefinedPropertyReference")
    @JavascriptInterface
    fun get(url: String) {
        try {
            AppLogger.logInfo(TAG, "get + -> $url")
            // Only URLs accepted by isAppnextUrl are fetched; any other URL is logged and dropped.
            if (!isAppnextUrl(url)) {
                AppLogger.logInfo(TAG, "URL is not allowed $url")
                return
            }
            // Tags the request with placement and unit ids, e.g. "p1_7_get".
            val traceId = "${host?.placementId}_${host?.adUnitId}_get"
            val params = GetRequestParams(url, baseApi, context, traceId)
            // The request runs on the IO dispatcher, so this method returns before the request
            // finishes and the page gets no result from it.
            GlobalScope.launch(Dispatchers.IO) {
                FireGetRequestTask(params).execute()
            }

        } catch (e: Throwable) {
            GlobalScope.launch(Dispatchers.IO) { reportWebAppGetError(e) }
        }

    }

    /**
     * Changing visibility must happen on the UI thread, so this is only called from the Runnable
     * posted in onViewRendered.
     */
    private fun makeVisible(webInterface: AdWebInterface) {
        webInterface.host?.visibility = View.VISIBLE
    }

    @Suppress("UNUSED", "unused", "KDocUndefinedPropertyReference")
    @JavascriptInterface
    fun getInstalledPackages(): String {
        return try {
            AppLogger.recordEvent("getInstalledPackages")
            // Returns "" with no host or on error, and never null, since a bridge String return
            // must be usable by the page.
            host?.getInstalledPackages().orEmpty()
        } catch (e: Exception) {
            AppLogger.logError(WEB_APP_TAG, e.message.orEmpty())
            ""
        }
    }

    @Suppress("UNUSED", "unused", "KDocUndefinedPropertyReference")
    @JavascriptInterface
    fun setLayoutCorners(topLeft: Int, topRight: Int, bottomRight: Int, bottomLeft: Int) {
        // The four radii are passed on in clockwise order from the top-left corner; with no host
        // the call does nothing.
        host?.setCornerRadiusValues(topLeft, topRight, bottomRight, bottomLeft)
    }

    @Suppress("UNUSED", "unused", "KDocUndefinedPropertyReference")
    @JavascriptInterface
    fun loadSuccess(success: Boolean) {
        AppLogger.logInfo(TAG, "loadSuccess + -> $success")
        try {
            // The result is emitted on scope, so collectors of loadEventsFlow receive it
            // asynchronously; if nothing is collecting, it is lost.
            scope.launch { emitBoolean(success) }
        } catch (t: Throwable) {
            AppLogger.logError(WEB_APP_TAG, "ErrorloadSuccess: ${t.localizedMessage}")
        }
    }

    companion object {
        /**
         * TAG marks normal bridge logging and WEB_APP_TAG marks errors and device-capability
         * messages.
         */
        private const val TAG = "WebInterface"
        private const val WEB_APP_TAG = "WebAppInterface"
    }
}

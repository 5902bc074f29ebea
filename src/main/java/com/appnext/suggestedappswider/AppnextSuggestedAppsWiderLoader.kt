/*
 * Starts a load of the suggested-apps ad unit for a placement. It first initializes the SDK if
 * needed, then hands the caller's callbacks to the shared loader. Any throwable raised during the
 * call is reported in the background instead of reaching the caller.
 */
package com.appnext.suggestedappswider

import android.content.Context
import androidx.annotation.Keep
import app.banner3.SuggestedApps
import app.common.AppLogger
import app.common.Flags
import ads.loader.LoaderScope
import app.network.send.CrashReporter
import com.appnext.nexdk.AppnextSDK
import com.appnext.nexdk.data.network.reports.model.CrashReport
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

@Keep
class AppnextSuggestedAppsWiderLoader {

    companion object {

        @JvmStatic
        @Keep
        fun loadAds(context: Context, placementId: String, postback: String?, suggestedAppsWiderLoaderCallbacks: AppnextSuggestedAppsWiderLoaderCallbacks?) {
            try {
                // Initialization happens lazily here, so a call made before setup still goes on to
                // the load below.
                if (!AppnextSDK.getInstance().isInitialized()) {
                    AppLogger.logError("Appnext", "SDK not Initilized loadAds")
                    AppnextSDK.getInstance().initialize(context)
                }

                // With logging on, each load starts a fresh event trace by clearing older events
                // and resetting the last-event timestamp.
                if (Flags.SHOW_LOGS) {
                    AppLogger.events.clear()
                    AppLogger.lastEventTime = System.currentTimeMillis()
                }
                AppLogger.recordEvent("loadAds")
                LoaderScope.loader.loadByAdUnit(
                    context,
                    placementId,
                    postback ?: "",
                    suggestedAppsWiderLoaderCallbacks,
                    SuggestedApps,
                    null,
                    "",
                    "",
                    "",
                    ""
                )
            } catch (t: Throwable) {
                // Errors, including initialization failures, are sent from an IO coroutine so the
                // caller's thread never sees them. The callbacks are not notified on this path.
                GlobalScope.launch(Dispatchers.IO) {
                    CrashReporter.sendReport(
                        CrashReport(
                            apiCall = "AppnextSuggestedAppsWiderLoader_loadAds",
                            exception = t.message.toString()
                        )
                    )
                }
            }
        }
    }
}

/*
 * Turns one reported analytics event into a stored database row and then triggers an upload.
 * logEvent returns right after launching a background IO coroutine. That coroutine re-checks SDK
 * initialization, resolves an advertising ID, stamps the time, takes the next persistent event
 * counter under a shared lock, reads the last working zip version, inserts the row and waits for a
 * database flush. Failures in the ID and counter steps fall back to default values and do not
 * abort the event.
 */
package app.analytics

import android.content.Context
import analytics.sender.DatabaseFlusher
import analytics.sender.FlushScope
import app.analytics.listener.AnalyticsListener
import app.common.AppLogger
import app.crashreport.SharedPrefsCache
import app.network.send.CrashReporter
import app.web.reportCounterError
import com.appnext.nexdk.AppnextSDK
import com.appnext.nexdk.analytics.cache.roomdatabase.AnalyticsDatabase
import com.appnext.nexdk.analytics.cache.roomentity.AnalyticsEvent
import com.appnext.nexdk.data.network.reports.model.CrashReport
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class CoroutineAnalyticsListener() : AnalyticsListener {
    /**
     * The SupervisorJob keeps one failed event coroutine from cancelling the scope, so later
     * events can still launch on it.
     */
    val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    override fun logEvent(
        context: Context,
        eventId: String,
        answer: String,
        action: String,
        layoutId: String,
        failureReason: String,
        moduleType: String,
        apppackagenameinstall: String,
        auid: String
    ) {
        try {
            scope.launch {
                // This check runs again inside the coroutine because it executes later than the
                // caller's check.
                if (!AppnextSDK.getInstance().isInitialized()) {
                    AppLogger.logError("Appnext", "SDK not Initilized logEvent")
                    return@launch
                }
                // Uses the cached ID when present and otherwise asks the SDK; any exception yields
                // a fixed placeholder string so the event is still recorded.
                val gaid = try {
                    AppnextSDK.getInstance().gaid ?: AppnextSDK.getInstance().getGAID(context)
                } catch (e: Throwable) {
                    "00000000-0000-0000-0000-000000000000"
                }
                val eventTimestamp = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS Z").format(
                    Date(
                        System.currentTimeMillis()
                    )
                )
                // The lock serializes the read, increment and save across concurrent event
                // coroutines, so within this process two events do not take the same number; for
                // example, a stored 41 becomes 42, which is saved and attached to this event.
                val eventCounter = try {
                    synchronized(AnalyticsEventCounterManager.lock) {
                        val prefsCache = SharedPrefsCache(context)
                        var counter = try {
                            prefsCache.sdkPrefs.getInt("event_counter", 0)
                        } catch (e: Throwable) {
                            GlobalScope.launch(Dispatchers.IO) {
                                reportCounterError(e)
                            }
                            0
                        }
                        // Start over instead of overflowing
                        if (counter == Int.MAX_VALUE) {
                            // After this reset the event gets 1 rather than overflowing to
                            // Int.MIN_VALUE.
                            counter = 0
                        }
                        val nextCounter = counter + 1
                        prefsCache.saveEventCounter(nextCounter)
                        nextCounter
                    }
                } catch (e: Throwable) {
                    GlobalScope.launch(Dispatchers.IO) {
                        CrashReporter.sendReport(
                            CrashReport(
                                apiCall = "AnalyticsEventCounterManager_getNextCounter",
                                exception = e.localizedMessage.toString()
                            )
                        )
                    }
                    // Any failure in the whole counter step, including the save, is reported as a
                    // crash report and tags the event with 0.
                    0
                }
                val zipVersion = context.getSharedPreferences("zip_version_prefs", Context.MODE_PRIVATE)
                    .getString("last_working_zip_version", "1.0.88") ?: ""
                val analyticsEvent = AnalyticsEvent(
                    0,
                    eventId,
                    eventTimestamp,
                    answer,
                    action,
                    gaid,
                    moduleType,
                    "",
                    failureReason,
                    eventCounter,
                    apppackagenameinstall,
                    "3.0.0.15",
                    zipVersion,
                    layoutId,
                    AppnextSDK.getInstance().sdkRepository.currentAd?.clickUrl ?: "",
                    auid
                )

                // The insert finishes before the flush starts, so the flusher can see this row; if
                // the database or DAO is null, the insert is skipped without an error.
                AnalyticsDatabase.getDatabase(context)?.eventDao()?.insert(analyticsEvent)

                val flushResult = CompletableDeferred<Boolean>()
                FlushScope.scope.launch {
                    DatabaseFlusher(context, flushResult).flush()
                }
                // Suspends only this event's coroutine, not the caller, until DatabaseFlusher
                // completes the deferred.
                flushResult.await()
            }
        } catch (e: Throwable) {
            // Only errors thrown while launching the coroutine reach this block; exceptions inside
            // the coroutine body are not caught here.
            scope.launch {
                CrashReporter.sendReport(
                    CrashReport(
                        apiCall = "logEvent",
                        exception = e.message.toString()
                    )
                )
            }
            AppLogger.logError("", e.localizedMessage.toString())
        }
    }
}

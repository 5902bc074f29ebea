/*
 * Checks the analytics and crash report paths end to end against the test server. Each test
 * initializes the SDK, lets a native ad load deliver a config that sets report_analytics, then
 * reports events and inspects both the server's received bodies and the local event database.
 * Bodies are URL-decoded before they are matched.
 */
package app

import app.analytics.AnalyticsEventReporter
import app.network.send.CrashReporter
import com.appnext.adunits.nativeads.NativeAd
import com.appnext.core.AppnextError
import com.appnext.nexdk.SdkTest
import com.appnext.nexdk.analytics.cache.roomdatabase.AnalyticsDatabase
import com.appnext.nexdk.callbacks.NativeAdCallback
import com.appnext.nexdk.data.network.reports.model.CrashReport
import com.appnext.nexdk.domain.model.AppnextNativeApp
import java.net.URLDecoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Analytics events and crash reports reaching the server. */
class ReportsTest : SdkTest() {

    /** Loads offers whose config sets the given values, as the SDK saves them. */
    private fun loadConfig(config: String) {
        // The offers response carries one app together with the given config fragment.
        serveOffers(offer("com.a"), config = config)
        var done = false
        NativeAd().loadAds(context, "config", object : NativeAdCallback {
            override fun onNativeAdsReceivedSuccessful(ads: List<AppnextNativeApp>) { done = true }
            override fun onNativeAdsReceivedError(error: AppnextError) { done = true }
        })
        // Either callback ends the wait, so a failed load cannot hang the test; only the saved
        // config matters here.
        await { done }
    }

    /**
     * Room rejects main-thread queries by default, so the DAO is read on the IO dispatcher.
     */
    private fun storedEvents() = runBlocking(Dispatchers.IO) {
        AnalyticsDatabase.getDatabase(context)!!.eventDao().allEvents.map { it.eventId }
    }

    /**
     * The decoded bodies the server received for the analytics endpoint, in arrival order.
     */
    private fun posted() = server.received("/analytics").map { URLDecoder.decode(it.body, "UTF-8") }

    @Test
    fun eventIsStoredPostedAndDeletedOnceSent() {
        initSdk()
        loadConfig("\"report_analytics\":true")

        AnalyticsEventReporter.reportEvent(context, "test_event", answer = "yes", action = "action")

        await { posted().isNotEmpty() }
        val body = posted().single()
        // event_counter=1 shows that the first event after a fresh initialization is counted from
        // one.
        listOf("event=test_event", "answer=yes", "action=action", "event_counter=1", "vid=3.0.0.15")
            .forEach { assertTrue(body, body.contains(it)) }
        // Once the post succeeds the stored event is deleted, which this wait checks.
        await { storedEvents().isEmpty() }
    }

    @Test
    fun eventThatFailsToSendIsKeptForTheNextFlush() {
        initSdk()
        loadConfig("\"report_analytics\":true")
        // Every analytics post now fails with status 500 until the map is cleared.
        server.statuses["/adminservice.asmx/analytics"] = 500

        AnalyticsEventReporter.reportEvent(context, "first")
        await { posted().isNotEmpty() }
        settle()
        // The event whose post failed stays in the database for a later attempt.
        assertEquals(listOf("first"), storedEvents())

        server.statuses.clear()
        AnalyticsEventReporter.reportEvent(context, "second")
        await { storedEvents().isEmpty() }
        val bodies = posted()
        // Three posts in all, counting the failed one; the new event still carries counter 2, so
        // the counter advanced despite the failure.
        assertEquals(3, bodies.size)
        assertTrue(bodies.last { it.contains("event=second") }.contains("event_counter=2"))
    }

    @Test
    fun nothingIsStoredWhileReportAnalyticsIsOff() {
        initSdk()
        loadConfig("\"report_analytics\":false")

        AnalyticsEventReporter.reportEvent(context, "ignored")
        // settle lets pending work finish, so the empty checks below do not pass merely because
        // nothing has run yet.
        settle()

        assertTrue(posted().isEmpty())
        assertTrue(storedEvents().isEmpty())
    }

    @Test
    fun crashReportIsPostedOnlyAfterInitialize() {
        // Before initialization the report is dropped, and the server receives no request at all.
        runBlocking { CrashReporter.sendReport(CrashReport(apiCall = "early", exception = "dropped")) }
        assertTrue(server.requests.isEmpty())

        initSdk()
        runBlocking { CrashReporter.sendReport(CrashReport(apiCall = "test_call", exception = "boom")) }

        val body = URLDecoder.decode(server.received("/ex").single().body, "UTF-8")
        // The whole decoded body is compared, so field order, separators and the version string
        // must all match exactly.
        assertEquals("data={did: 00000000-0000-0000-0000-000000000000,api_Call: test_call,ex: boom,ver: 3.0.0.15}", body)
    }
}

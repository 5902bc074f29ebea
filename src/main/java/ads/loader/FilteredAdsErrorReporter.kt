/*
 * Sends one crash report carrying the wrapped throwable's message under the filtered-ads API name;
 * a null message is sent as the text "null".
 */
package ads.loader

import app.network.send.CrashReporter
import com.appnext.nexdk.data.network.reports.model.CrashReport

class FilteredAdsErrorReporter(private val error: Throwable) {
    suspend fun report() {
        CrashReporter.sendReport(
            CrashReport(
                exception = error.message.toString(),
                apiCall = "NexDKAdapter_getFilteredAds"
            )
        )
    }
}

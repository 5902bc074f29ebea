/*
 * Fires a GET request unless the repository already holds the url cached under the given key,
 * sending headers built from the repository's context. On success the url is cached only when
 * unique-request mode is enabled, so later runs skip it; error results are dropped and exceptions
 * become crash reports.
 */
package app.network.send

import app.common.AppLogger
import app.network.api.ErrorResult
import app.network.api.SimpleGetCoroutine
import app.network.api.SuccessResult
import app.network.buildHeaders
import com.appnext.network.core.NetworkResult
import com.appnext.nexdk.data.network.reports.model.CrashReport

class SendGetRequestTask(
    private val repository: SdkRepository,
    private val key: String,
    private val url: String,
) {
    suspend fun execute() {
        try {
            // The check runs before any network work, so a cached key/url pair costs no request.
            if (repository.isUrlCached(key, url)) {
                AppLogger.logDebug("NETWORk", "Url already cached dont send $url")
                return
            }
            val header = repository.context.buildHeaders()
            val result: NetworkResult = SimpleGetCoroutine(url, header).execute()
            when (result) {
                is SuccessResult -> if (repository.uniqueRequestEnabled)
                    repository.setUrlToCache(key, url)
                is ErrorResult -> {
                    // silently ignored
                }
            }
        } catch (e: Exception) {
            // If e.message is null, toString yields the text "null".
            CrashReporter.sendReport(CrashReport(apiCall = "sendGetRequest_execute",exception = e.message.toString()))
        }
    }
}

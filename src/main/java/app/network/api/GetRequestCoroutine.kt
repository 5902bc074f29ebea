/*
 * Runs a GET under an ApiClient's base URL and returns any failure as a result instead of
 * throwing. execute builds the URL with the client's RequestBuilder, putting params in the query
 * string. It then runs a TextRequest on the IO dispatcher and returns that request's result. On an
 * exception it logs, sends a crash report tagged "GET:" plus the path, and returns an ErrorResult.
 */
package app.network.api

import com.appnext.network.core.NetworkResult
import com.appnext.nexdk.data.network.reports.model.CrashReport

import app.common.AppLogger
import app.network.send.CrashReporter

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class GetRequestCoroutine(
    private val client: ApiClient,
    private val path: String,
    private val params: Map<String, Any?>?,
    private val headers: Map<String, String>?
) {

    suspend fun execute(): NetworkResult {
        return try {
            val url = client.requestBuilder.buildUrl(
                baseUrl = client.baseUrl,
                path = path,
                params = params
            )

            withContext(Dispatchers.IO) {
                TextRequest(
                    method = "GET",
                    url = url,
                    headers = headers ?: emptyMap(),
                    formData = null,
                    body = null
                ).execute()
            }

        } catch (e: Exception) {
            AppLogger.logError("NETWORK", "GET failed: ${e.message}")
            CrashReporter.sendReport(
                CrashReport(
                    apiCall = "GET:$path",
                    exception = e.message ?: "Unknown error"
                )
            )
            ErrorResult(e)
        }
    }
}

/*
 * Runs a POST under an ApiClient's base URL, sending params as form data along with the body
 * string. execute builds the URL, runs a TextRequest on the IO dispatcher and returns that
 * request's result. On an exception it logs, sends a crash report tagged "POST:" plus the path,
 * and returns an ErrorResult instead of throwing.
 */
package app.network.api

import com.appnext.network.core.NetworkResult
import com.appnext.nexdk.data.network.reports.model.CrashReport

import app.common.AppLogger
import app.network.send.CrashReporter

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PostRequestCoroutine(
    private val client: ApiClient,
    private val path: String,
    private val params: Map<String, Any?>?,
    private val headers: Map<String, String>?,
    private val body: String
) {

    suspend fun execute(): NetworkResult {
        return try {
            val url = client.requestBuilder.buildUrl(
                baseUrl = client.baseUrl,
                path = path,
                params = null
            )

            withContext(Dispatchers.IO) {
                TextRequest(
                    method = "POST",
                    url = url,
                    headers = headers ?: emptyMap(),
                    formData = params,
                    body = body
                ).execute()
            }

        } catch (e: Exception) {
            AppLogger.logError("NETWORK", "POST failed: ${e.message}")
            CrashReporter.sendReport(
                CrashReport(
                    apiCall = "POST:$path",
                    exception = e.message ?: "Unknown error"
                )
            )
            ErrorResult(e)
        }
    }
}

/*
 * Runs a GET on the IO dispatcher, using path as the complete URL with no base URL or
 * RequestBuilder. The params map is sent as request headers, not as a query string. Failures are
 * logged and returned as an ErrorResult without a crash report.
 */
package app.network.api

import com.appnext.network.core.NetworkResult

import app.common.AppLogger

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SimpleGetCoroutine(
    private val path: String,
    private val params: Map<String, String>?
) {

    suspend fun execute(): NetworkResult {
        return try {
            withContext(Dispatchers.IO) {
                TextRequest(
                    method = "GET",
                    url = path,
                    headers = params ?: emptyMap(),
                    formData = null,
                    body = null
                ).execute()
            }

        } catch (e: Exception) {
            AppLogger.logError("NETWORK", "GET failed: ${e.message}")
            ErrorResult(e)
        }
    }
}

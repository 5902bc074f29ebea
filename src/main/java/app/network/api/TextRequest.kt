/*
 * Performs one HTTP request over HttpURLConnection and returns the response body as UTF-8 text
 * inside a result. execute sends a form-encoded or raw body for POST and PUT, reads the success or
 * error stream chosen by status, and logs whether the final URL differs from the requested one. It
 * maps 2xx codes to SuccessResult and any other status or thrown exception to ErrorResult, and
 * always disconnects before returning.
 */
package app.network.api

import app.common.AppLogger
import com.appnext.network.core.NetworkResult
import java.io.BufferedReader
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import java.util.zip.GZIPInputStream
import kotlin.text.Charsets

/**
 * Handles a single JSON/form-text HTTP request and converts the response into
 * a [NetworkResult] of type [SuccessResult] or [ErrorResult].
 */
class TextRequest(
    private val method: String,
    private val url: String,
    private val headers: Map<String, String>,
    private val formData: Map<String, Any?>?,
    private val body: String?,
) {

    suspend fun execute(): NetworkResult {
        var connection: HttpURLConnection? = null
        return try {
            AppLogger.logInfo("NETWORK", "➡️ $method $url")
            AppLogger.logInfo("NETWORK", "Headers: $headers")
            formData?.let { AppLogger.logInfo("TEST", "Form data: $it") }
            body?.let { AppLogger.logInfo("TEST", "Body: $it") }

            // Both timeouts are 10 s; caller headers go on before the default Content-Type check
            // below, so a caller-supplied one is kept.
            val conn = (URL(url).openConnection() as HttpURLConnection).apply {
                requestMethod = method
                connectTimeout = 10_000
                readTimeout = 10_000
                doInput = true
                headers.forEach { (k, v) -> setRequestProperty(k, v) }
            }
            // Set before the body is written, so finally disconnects it whatever fails.
            connection = conn

            // Send the request body (form data or raw JSON) when applicable.
            if (method == "POST" || method == "PUT") {
                conn.doOutput = true
                val rawBody = when {
                    // formData wins over body, and entries are joined with &, e.g. {"q": "a b",
                    // "n": 2} gives "q=a+b&n=2", with non-string values passed through toString.
                    formData != null -> formData.entries.joinToString("&", transform = FormEntryEncoder)
                    body != null -> body
                    else -> ""
                }
                // A default is added only when the caller's headers did not already set one.
                if (conn.getRequestProperty("Content-Type") == null) {
                    conn.setRequestProperty(
                        "Content-Type",
                        if (formData != null) "application/x-www-form-urlencoded"
                        else "application/json; charset=UTF-8"
                    )
                }
                OutputStreamWriter(conn.outputStream, Charsets.UTF_8).use { writer ->
                    writer.write(rawBody)
                    writer.flush()
                }
            }

            // Reading responseCode sends the request and blocks until the status line arrives.
            val responseCode = conn.responseCode
            val inputStream = when {
                // Only successful responses are gunzipped; a null errorStream becomes an empty
                // stream, so the error text is then empty.
                responseCode in 200..299 && conn.contentEncoding == "gzip" -> {
                    AppLogger.logDebug("HTTP", "USE GZIP")
                    GZIPInputStream(conn.inputStream)
                }
                responseCode in 200..299 -> conn.inputStream
                else -> conn.errorStream ?: "".byteInputStream()
            }
            // The body is always decoded as UTF-8 and read fully into memory; use closes the
            // reader and the stream under it.
            val responseText = BufferedReader(InputStreamReader(inputStream, Charsets.UTF_8))
                .use { it.readText() }

            // Log redirect / response details.
            if (conn.url.toString() != url) {
                // conn.url is the final URL after any redirect the connection followed; when it
                // differs, only the redirect is logged, not the response code.
                AppLogger.logInfo("TEST", "Request redirected from $url → ${conn.url}")
            } else {
                AppLogger.logInfo("NETWORK", "⬅️ Response Code: $responseCode")
                AppLogger.logInfo("NETWORK", "⬅️ Response for url: $url")
            }

            if (responseCode in 200..299) {
                SuccessResult(responseText)
            } else {
                // The full error body is embedded in the message, e.g. "HTTP error 500: " followed
                // by the server's text.
                ErrorResult(Exception("HTTP error $responseCode: $responseText"))
            }
        } catch (e: Exception) {
            AppLogger.logError("TEST", "Exception: ${e.message}")
            // Any failure, such as a malformed URL, a timeout or corrupt gzip data, becomes an
            // ErrorResult instead of propagating, and finally still disconnects.
            ErrorResult(e)
        } finally {
            connection?.disconnect()
        }
    }
}

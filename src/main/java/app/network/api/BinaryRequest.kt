/*
 * Performs one HTTP request over HttpURLConnection and returns the whole response body as raw
 * bytes inside a result. execute configures the connection, writes a form or text body for POST
 * and PUT, and picks the success or error stream by status code. It reads that stream fully and
 * maps 2xx codes to SuccessResult and every other code or thrown exception to ErrorResult.
 */
package app.network.api

import app.common.AppLogger
import com.appnext.network.core.NetworkResult
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import java.util.zip.GZIPInputStream
import kotlin.text.Charsets

/**
 * Like [TextRequest], but returns the response body as raw bytes.
 */
class BinaryRequest(
    private val method: String,
    private val url: String,
    private val headers: Map<String, String>,
    private val formData: Map<String, String>?,
    private val body: String?,
) {

    suspend fun execute(): NetworkResult {
        var connection: HttpURLConnection? = null
        return try {
            AppLogger.logInfo("TEST", "➡️ $method (binary) $url")
            AppLogger.logInfo("TEST", "Headers: $headers")
            formData?.let { AppLogger.logInfo("TEST", "Form data: $it") }
            body?.let { AppLogger.logInfo("TEST", "Body: $it") }

            // Timeouts are in milliseconds (15 s to connect, 30 s per read); caller headers are
            // applied before the default Content-Type check, so a caller-supplied one is kept.
            val conn = (URL(url).openConnection() as HttpURLConnection).apply {
                requestMethod = method
                connectTimeout = 15_000
                readTimeout = 30_000
                doInput = true
                headers.forEach { (k, v) -> setRequestProperty(k, v) }
            }
            // Set before the body is written, so finally disconnects it whatever fails.
            connection = conn

            // Only POST and PUT write a body; for any other method formData and body are logged
            // but never sent.
            if (method == "POST" || method == "PUT") {
                conn.doOutput = true
                // formData wins when both are given; with neither, an empty string is still
                // written, so the output stream is opened anyway.
                val rawBody = when {
                    formData != null -> formData.entries.joinToString("&", transform = FormEntryMapper.encoder)
                    body != null -> body
                    else -> ""
                }
                // The default depends only on whether formData was chosen, not on the body's
                // actual content.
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

            // Reading responseCode sends the request if needed and blocks until the status line
            // arrives; failures here land in the catch below.
            val responseCode = conn.responseCode
            // Only successful bodies are gunzipped; error bodies are read as sent, and a null
            // errorStream becomes an empty stream so the size is 0.
            val inputStream = when {
                responseCode in 200..299 && conn.contentEncoding == "gzip" -> {
                    AppLogger.logDebug("HTTP", "USE GZIP")
                    GZIPInputStream(conn.inputStream)
                }
                responseCode in 200..299 -> conn.inputStream
                else -> conn.errorStream ?: "".byteInputStream()
            }

            // The whole body is held in memory; use closes the stream, including the gzip wrapper,
            // even if reading throws.
            val bytes = inputStream.use { it.readBytes() }

            AppLogger.logInfo("TEST", "⬅️ Binary Response Code: $responseCode")
            AppLogger.logInfo("TEST", "⬅️ Binary Size: ${bytes.size} bytes")

            if (responseCode in 200..299) {
                SuccessResult(bytes)
            } else {
                // Error bytes are discarded and only their count is kept, e.g. a 404 with a
                // 120-byte body gives "HTTP error 404, bytes: 120".
                ErrorResult(Exception("HTTP error $responseCode, bytes: ${bytes.size}"))
            }
        } catch (e: Exception) {
            AppLogger.logError("TEST", "Exception in executeBinary: ${e.message}")
            ErrorResult(e)
        } finally {
            connection?.disconnect()
        }
    }
}

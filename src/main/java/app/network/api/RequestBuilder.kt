/*
 * Joins a base URL, an optional path and optional params into one URL string. If building throws,
 * it falls back to the base URL as given.
 */
package app.network.api

import app.common.AppLogger

import java.net.URLEncoder

class RequestBuilder {

    /**
     * Builds final URL: <baseUrl>/<path>?k=v&k2=v2
     */
    fun buildUrl(
        baseUrl: String,
        path: String? = null,
        params: Map<String, Any?>? = null
    ): String {
        return try {
            var url = baseUrl.trimEnd('/')

            if (!path.isNullOrEmpty()) {
                val cleanPath = if (path.startsWith("/")) path else "/$path"
                url += cleanPath
            }

            if (!params.isNullOrEmpty()) {
                // Null values are dropped, and keys and values are form-encoded as UTF-8, so {q="a
                // b", x=null} yields "q=a+b".
                val query = params.mapNotNull { (k, v) ->
                    if (v == null) return@mapNotNull null
                    "${URLEncoder.encode(k, "UTF-8")}=${URLEncoder.encode(v.toString(), "UTF-8")}"
                }
                // If every value was null, no "?" is appended.
                if (query.isNotEmpty()) url = "$url?${query.joinToString("&")}"
            }

            url
        } catch (e: Exception) {
            AppLogger.logError("RequestBuilder", "buildUrl crashed: ${e.message}")
            baseUrl
        }
    }
}

/*
 * Redirects every fixed server URL through one system property, read afresh on each call.
 */
package app.network

/**
 * The SDK's fixed server URLs pass through here. When the system property "nexdk.server" is set
 * (for example http://127.0.0.1:8080), it replaces their scheme and host and the path is kept;
 * unset, the URL stands as it is.
 */
fun serverUrl(url: String): String {
    // trimEnd keeps a double slash from appearing when the property value itself ends in one.
    val server = System.getProperty("nexdk.server")?.trimEnd('/') ?: return url
    // A URL with no slash after its host gives an empty path, so the result is the server followed
    // by a single slash.
    return server + "/" + url.substringAfter("://").substringAfter('/', "")
}

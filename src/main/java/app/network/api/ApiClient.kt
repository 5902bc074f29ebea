/*
 * Pairs a base URL with the RequestBuilder that the request classes use to form URLs.
 */
package app.network.api

class ApiClient(
    val baseUrl: String,
    val requestBuilder: RequestBuilder
) {
    constructor(baseUrl: String) : this(baseUrl, RequestBuilder())
}

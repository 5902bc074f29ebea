package app.analytics.dao

import app.network.serverUrl

/**
 * The admin host of analytics, crash reports and BNS.
 */
val BASE_URL: String get() = serverUrl("https://global.acme.example/")

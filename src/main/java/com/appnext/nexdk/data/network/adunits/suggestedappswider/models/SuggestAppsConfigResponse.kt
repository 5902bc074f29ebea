/*
 * Holds the suggested-apps settings; every property has a default, so a no-argument instance is a
 * full configuration.
 */
package com.appnext.nexdk.data.network.adunits.suggestedappswider.models

import androidx.annotation.Keep
import app.annotation.Label

/**
 * Each Label gives a key string that differs from the Kotlin name, such as "resolve_timeout" for
 * webViewTimeout.
 */
@Keep
data class SuggestAppsConfigResponse(
    @field:Label("vid") val vid: String = "",
    @field:Label("urlApp_protection") val urlAppProtection: Boolean = true,
    @field:Label("ads_caching_time_minutes") val adsCachingTimeMinutes: Int = 90,
    @field:Label("report_analytics") val shouldReportAnalytics: Boolean = false,
    @field:Label("resolve_timeout") val webViewTimeout: Int = 8,
    @field:Label("update_info") val updateInfo: UpdateInfo = UpdateInfo(),
    @field:Label("dlEnable") val dlEnable: Boolean = false,
    @field:Label("score_refresh_time_min") val scoreRefreshTimeMin: Int = 20160,
    @field:Label("n_clusters") val nCluster: Int = 3,
    @field:Label("dlurl") val dlUrl: String = "",
    @field:Label("bns") val bnsEnabled: Boolean = false,
    @field:Label("unique_request") val uniqueRequestEnabled: Boolean = false
)

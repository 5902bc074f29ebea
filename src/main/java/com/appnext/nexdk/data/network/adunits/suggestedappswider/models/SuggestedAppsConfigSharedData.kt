/*
 * Holds mutable settings with a default for every field, so an instance can be built empty and
 * updated in place.
 */
package com.appnext.nexdk.data.network.adunits.suggestedappswider.models

import androidx.annotation.Keep

@Keep
data class SuggestedAppsConfigSharedData(
    var configWebViewTimeout: Long = 0L,
    var configUrlAppProtection: Boolean = false,
    var configReportAnalytics: Boolean = false,
    var dlEnable: Boolean = false,
    var scoreRefreshTimeMin: Int = 20160,
    var nCluster: Int? = 3,
    var dlUrl: String = "",
    var bsnEnabled: Boolean = false,
    var uniqueRequestEnabled: Boolean = false
)

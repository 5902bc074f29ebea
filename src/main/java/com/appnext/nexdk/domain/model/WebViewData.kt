/*
 * Groups three required, non-nullable strings: url, packageName and campaignGoal.
 */
package com.appnext.nexdk.domain.model

import androidx.annotation.Keep

@Keep
data class WebViewData(
    val url: String,
    val packageName: String,
    val campaignGoal: String,
)

/*
 * Holds one cached native ad's identifiers, market link, impression pixel and app URL as strings.
 */
package com.appnext.nexdk.domain.model

import androidx.annotation.Keep

@Keep
data class NativeAdsCache(
    val androidPackage: String = "",
    val campaignGoal: String = "",
    val bannerId: String = "",
    val market_url: String = "",
    val pixelImp: String = "",
    val urlApp: String = ""
)

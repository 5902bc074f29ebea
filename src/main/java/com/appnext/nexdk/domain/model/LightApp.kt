/*
 * Describes one app offer with every field a string defaulting to empty, so an object can be built
 * with any field missing.
 */
package com.appnext.nexdk.domain.model

import androidx.annotation.Keep

@Keep
data class LightApp(
    val androidPackage: String = "",
    val campaignGoal: String = "",
    val bannerId: String = "",
    val ecpm: String = "",
    val market_url: String = "",
    val campaignId: String = "",
    val categories: String = "",
    val revenueType: String = ""
) {
    /**
     * Prints only the campaign goal and package name.
     */
    override fun toString(): String {
        return """{campaignGoal = $campaignGoal pkgName = $androidPackage}"""
    }
}

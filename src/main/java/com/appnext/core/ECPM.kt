package com.appnext.core

import androidx.annotation.Keep

/**
 * The eCPM of the selected app: per thousand, per single unit, and the app it belongs to.
 */
@Keep
data class ECPM(
    val ecpm: Float,
    val ppr: Float,
    val banner: String,
    val packageName: String,
    val link: String,
    val campaignId: String,
    val categories: String
)

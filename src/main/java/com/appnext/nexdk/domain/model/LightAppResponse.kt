/*
 * Wraps a list of app offers, which is empty when none is given.
 */
package com.appnext.nexdk.domain.model

import androidx.annotation.Keep

@Keep
data class LightAppResponse(
    val apps: List<LightApp> = emptyList()
)

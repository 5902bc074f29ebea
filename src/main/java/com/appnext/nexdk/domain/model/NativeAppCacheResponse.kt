/*
 * Wraps a list of NativeAdsCache entries, which defaults to empty.
 */
package com.appnext.nexdk.domain.model

import androidx.annotation.Keep

@Keep
data class NativeAppCacheResponse(
    val apps: List<NativeAdsCache> = emptyList(),
)

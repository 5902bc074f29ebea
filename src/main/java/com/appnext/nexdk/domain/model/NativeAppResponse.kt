/*
 * Wraps a list of AppnextNativeApp entries, which defaults to empty.
 */
package com.appnext.nexdk.domain.model

import androidx.annotation.Keep

@Keep
data class NativeAppResponse(
    val apps: List<AppnextNativeApp> = emptyList(),
)

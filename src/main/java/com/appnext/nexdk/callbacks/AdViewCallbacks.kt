/*
 * Callback interface for an ad view that reports load success, clicks and impressions keyed by
 * package name, and view errors.
 */
package com.appnext.nexdk.callbacks

import androidx.annotation.Keep
import app.ads.AdListener
import com.appnext.core.AppnextError

@Keep
interface AdViewCallbacks : AdListener {
    fun onViewLoadedSuccessfully()
    fun onAdClicked(packageName: String)
    fun onAdImpressionReceived(packageName: String)
    fun onViewError(error: AppnextError)
}

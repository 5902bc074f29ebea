/*
 * Callback interface that reports either a successful ad load or an AppnextError through the
 * inherited error listener.
 */
package com.appnext.nexdk.callbacks

import androidx.annotation.Keep
import callbacks.AdsErrorListener
import com.appnext.core.AppnextError

@Keep
interface AdLoadCallbacks : AdsErrorListener {
    fun onAdsLoadedSuccessfully()
    override fun onAdsLoadedError(error: AppnextError)
}

/*
 * Caller-implemented listener: success delivers a data container the view can load, and errors use
 * the shared error-listener contract.
 */
package com.appnext.suggestedappswider

import androidx.annotation.Keep
import callbacks.AdsErrorListener
import com.appnext.core.AppnextError

@Keep
interface AppnextSuggestedAppsWiderLoaderCallbacks: AdsErrorListener {

    fun onAdsLoadedSuccessfully(appnextSuggestedAppsWiderDataContainer: AppnextSuggestedAppsWiderDataContainer)

    override fun onAdsLoadedError(error: AppnextError)
}

/*
 * Wraps a SuggestAppsConfigResponse under config, which defaults to an instance built entirely
 * from defaults.
 */
package com.appnext.nexdk.data.network.adunits.suggestedappswider.models

import androidx.annotation.Keep

@Keep
data class AppsConfigHolder(
    val config: SuggestAppsConfigResponse = SuggestAppsConfigResponse()
)

/*
 * Read-only view of loaded ad data, exposing only its ECPM value.
 */
package com.appnext.suggestedappswider

import androidx.annotation.Keep
import com.appnext.core.ECPM

@Keep
interface AppnextSuggestedAppsWiderDataContainer {

    val ecpm: ECPM
}

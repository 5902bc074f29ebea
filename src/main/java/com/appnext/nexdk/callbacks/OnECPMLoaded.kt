/*
 * Callback that receives a loaded ECPM value, or an error given as a plain string.
 */
package com.appnext.nexdk.callbacks

import androidx.annotation.Keep
import com.appnext.core.ECPM

@Keep
interface OnECPMLoaded {
    fun ecpm(ecpm: ECPM)
    fun error(error: String)
}

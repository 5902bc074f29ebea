/*
 * Holds whether an update is needed, plus optional update details.
 */
package com.appnext.nexdk.update

import androidx.annotation.Keep
import com.appnext.nexdk.data.network.adunits.suggestedappswider.models.UpdateInfo

@Keep
data class Result(val shouldUpdate: Boolean, val updateInfo: UpdateInfo?) {

}

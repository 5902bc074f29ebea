/*
 * Pairs an optional success value with an error, a status code and a network-origin flag.
 */
package com.appnext.nexdk.domain.model.networkmodels

import androidx.annotation.Keep

@Keep
data class Result<T>(
    var successObject: T? = null,
    var errorObject: ErrorMessage? = null,
    var code: Int? = null,
    var isFromNetwork: Boolean = false,
) {
    /**
     * Only a non-null successObject counts as success; code and errorObject are ignored.
     */
    val isSuccessful: Boolean get() = successObject != null
}

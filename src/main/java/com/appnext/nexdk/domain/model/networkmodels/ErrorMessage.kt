/*
 * Carries one mutable error string, which stays null unless set.
 */
package com.appnext.nexdk.domain.model.networkmodels

import androidx.annotation.Keep

@Keep
data class ErrorMessage(
    var error: String? = null,
)

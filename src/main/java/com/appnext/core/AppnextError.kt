/*
 * Wraps an error message; printing the error yields that message alone.
 */
package com.appnext.core

import androidx.annotation.Keep

/**
 * The error that a load or a view reports, as its message.
 */
@Keep
class AppnextError(val errorMessage: String) {
    override fun toString(): String = errorMessage
}

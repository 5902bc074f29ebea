package com.appnext.network.core

import androidx.annotation.Keep
import app.network.api.ErrorResult
import app.network.api.SuccessResult

/**
 * Base class used to represent API results.
 *
 * Can be a [SuccessResult] containing data, or an [ErrorResult] containing an exception.
 */
@Keep
abstract class NetworkResult {
    /**
     * Executes the given [action] if the result is a [SuccessResult], passing its data.
     * Returns `this` to allow chaining.
     */
    fun onSuccess(action: (Any?) -> Unit): NetworkResult {
        // The smart cast exposes data, and the receiver is returned unchanged, so a chain like
        // onSuccess(...).onError(...) runs only the branch matching the subtype.
        if (this is SuccessResult) {
            action(data)
        }
        return this
    }
    /**
     * Executes the given [action] if the result is an [ErrorResult], passing its exception.
     * Returns `this` to allow chaining.
     */
    fun onError(action: (Throwable) -> Unit): NetworkResult {
        // This mirrors onSuccess and runs only for ErrorResult.
        if (this is ErrorResult) {
            action(exception)
        }
        return this
    }
}

/*
 * Wraps the exception that ended a request as a NetworkResult whose equality and hash depend only
 * on that exception.
 */
package app.network.api

import com.appnext.network.core.NetworkResult

/**
 * Failed network result carrying the exception that ended the request.
 */
class ErrorResult(exception: Exception) : NetworkResult() {

    val exception: Throwable = exception

    override fun toString(): String = "Error(exception=$exception)"

    override fun hashCode(): Int = exception.hashCode()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ErrorResult) return false
        // Two results are equal when their exceptions compare equal under the exception type's own
        // equals.
        return exception == other.exception
    }
}

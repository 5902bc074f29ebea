/*
 * Wraps a successful response's data as a NetworkResult whose equality and hash depend only on
 * that data.
 */
package app.network.api

import com.appnext.network.core.NetworkResult

import java.io.Serializable

/**
 * Successful network result carrying the response data.
 */
class SuccessResult(data: Serializable?) : NetworkResult() {

    val data: Any? = data

    override fun toString(): String = "Success(data=$data)"

    /**
     * Null data hashes to 0, which keeps two null-data results consistent with equals.
     */
    override fun hashCode(): Int = data?.hashCode() ?: 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SuccessResult) return false
        return data == other.data
    }
}

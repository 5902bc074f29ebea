/*
 * Holds one crash report, naming the failing API call and exception; the device id and SDK version
 * are vars, so callers can reassign them after construction.
 */
package com.appnext.nexdk.data.network.reports.model

import androidx.annotation.Keep

@Keep
data class CrashReport(
    var dId: String = "",
    val apiCall: String,
    val exception: String,
    val errorMessage: String = "",
    var sdkVersion: String = "3.0.0.15"
) {

    /**
     * The string includes the id, call, exception and version but leaves out errorMessage.
     */
    override fun toString(): String {
        return "{" +
                "did: $dId" +
                ",api_Call: $apiCall" +
                ",ex: $exception" +
                ",ver: $sdkVersion" +
                "}"
    }
}

/*
 * Immutable record of three strings, each tagged with a Label key and given a default used when
 * omitted.
 */
package com.appnext.nexdk.data.network.adunits.suggestedappswider.models

import androidx.annotation.Keep
import app.annotation.Label

@Keep
data class UpdateInfo(
    @field:Label("zip_version")
    val zipVersion: String = "1.0.4",

    @field:Label("md5")
    val md5: String = "",

    @field:Label("zip_url")
    val zipUrl: String = ""
)

/*
 * Pairs a creative's size with its URL, and both default to empty strings.
 */
package com.appnext.nexdk.domain.model

import androidx.annotation.Keep

@Keep
data class CreativeItem(
    val size: String = "",
    val url: String = ""
){
    override fun toString(): String {
        return "creative_item size = $size url = $url"
    }
}

package com.appnext.core.gen

/**
 * Gender scores summed over the installed apps, their count, and the encoded top categories.
 */
data class GenderParams(
    var maleCount: String = "",
    var femaleCount: String = "",
    var appCount: String = "",
    var categoriesMap: String = ""
)

package com.appnext.core.gen

/**
 * One app of the gender data: its package, male and female scores, and category.
 */
open class GenApp(
    var packageName: String = "",
    var male: String = "0",
    var female: String = "0",
    var categoryId: String = ""
)

package app.usecase

import android.content.Context
import app.api.AppNextApiHolder

/**
 * key and url together form the cache entry checked before sending.
 */
class GetRequestParams(
    val url: String,
    val baseApi: AppNextApiHolder,
    val context: Context,
    val key: String
)

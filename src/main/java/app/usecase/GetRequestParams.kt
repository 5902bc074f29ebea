/*
 * Bundles the url, API holder, context and cache key for one GET request.
 */
package app.usecase

import android.content.Context
import remote.ApiHolder

class GetRequestParams(
    val url: String,
    val baseApi: ApiHolder,
    val context: Context,
    val key: String
)

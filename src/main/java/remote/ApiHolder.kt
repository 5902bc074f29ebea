package remote

import app.network.api.ApiClient

/**
 * Holds the API client instance.
 */
class ApiHolder(val api: ApiClient)

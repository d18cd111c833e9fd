/*
 * Delegates to ApiClient; JvmStatic lets Java call RequestManager.create without going through
 * INSTANCE.
 */
package request

import api.ApiClient

/** Creates the API services of the login, mine, bind and share modules on the app's API client. */
object RequestManager {
    @JvmStatic
    fun <T> create(service: Class<T>): T = ApiClient.create(service)
}

/*
 * Declares the Retrofit POST for events; the caller builds the RequestBody and must execute or
 * enqueue the returned Call.
 */
package app.torlalin

import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/** Sends one tracked event (EventUtils) as JSON. */
interface StatApi {
    @POST("/community_common/event/push")
    fun pushEvent(@Body body: RequestBody): Call<Any>
}

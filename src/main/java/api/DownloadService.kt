/*
 * @Url makes the given address replace the base URL, and @Streaming leaves the body unbuffered for
 * the caller to read and close.
 */
package api

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Streaming
import retrofit2.http.Url

/** Fetches a file at any URL, streamed, for the H5 bridge's save handlers. */
interface DownloadService {
    @Streaming
    @GET
    fun download(@Url url: String): Call<ResponseBody>
}

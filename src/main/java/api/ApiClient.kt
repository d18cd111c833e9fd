/*
 * Services come from create, which builds the Retrofit instance on first use from DomainStore's
 * base URL and keeps it until refresh clears it; the single OkHttp client under it is built once
 * and outlives refreshes. Requests pass the interceptors in the order they were added, so
 * SignHeaderInterceptor runs before EncryptInterceptor seals the body. RetryInterceptor is
 * innermost, so anything it repeats runs only below it, with the already sealed request. Responses
 * travel back the other way, so the outer interceptors see the decrypted text.
 */
package api

import app.api.DomainStore
import app.http.RetryInterceptor
import app.http.SignHeaderInterceptor
import app.intercept.OfflineInterceptor
import app.network.RequestCrypter
import app.network.UrlMatcher
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.ResponseBody
import okio.Buffer
import org.json.JSONObject
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The app's API client: Retrofit services on the back server that SettingsManager hands to
 * [DomainStore], over one OkHttp client that signs every request, encrypts the bodies of the URIs
 * the server lists, opens the offline dialog on state 40101 and retries failed responses.
 */
object ApiClient {
    /**
     * Kotlin's lazy is synchronized by default, so concurrent first calls still build only one
     * client.
     */
    private val httpClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .addInterceptor(SignHeaderInterceptor())
            .addInterceptor(EncryptInterceptor())
            .addInterceptor(OfflineInterceptor())
            .addInterceptor(RetryInterceptor(2))
            .build()
    }

    private var retrofit: Retrofit? = null

    @JvmStatic
    fun <T> create(service: Class<T>): T = retrofit().create(service)

    @JvmStatic
    fun getClient(): OkHttpClient = httpClient

    /** Drops the services' base URL, so the next [create] builds on the current back server. */
    @JvmStatic
    @Synchronized
    fun refresh() {
        // Only the Retrofit instance is dropped; the OkHttp client and its interceptors stay the
        // same.
        retrofit = null
    }

    @Synchronized
    private fun retrofit(): Retrofit = retrofit ?: Retrofit.Builder()
        .baseUrl(DomainStore.getBaseUrl().trimEnd('/') + "/")
        .client(httpClient)
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()
        .also { retrofit = it }

    object ApiServiceFactory {
        @JvmStatic
        fun <T> create(service: Class<T>): T = ApiClient.create(service)

        @JvmStatic
        fun getClient(): OkHttpClient = ApiClient.getClient()
    }

    /**
     * For a listed URI, sends the request body as {"encrypt": AES(body)} and puts the decrypted
     * "encrypt" field of the response under "data"; the key is derived from the URI's path.
     */
    private class EncryptInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            var request = chain.request()
            if (!UrlMatcher.isPathMatched(request.url().toString())) {
                return chain.proceed(request)
            }
            val uri = request.url().encodedPath()
            val body = request.body()
            if (body != null) {
                val buffer = Buffer()
                // Writing the body into the buffer reads it in full. The sealed copy then replaces
                // it and keeps the original content type.
                body.writeTo(buffer)
                val encrypted = RequestCrypter.INSTANCE.encryptBody(buffer.readUtf8(), uri)
                val sealed = JSONObject().put("encrypt", encrypted).toString()
                request = request.newBuilder()
                    .method(request.method(), RequestBody.create(body.contentType(), sealed))
                    .build()
            }
            val response = chain.proceed(request)
            val responseBody = response.body() ?: return response
            // string() reads the whole body and closes it, so a new body is built from the text.
            // Every response of a listed URI that has a body goes through decryptBody, whatever
            // its status.
            val text = RequestCrypter.INSTANCE.decryptBody(uri, responseBody.string())
            return response.newBuilder().body(ResponseBody.create(responseBody.contentType(), text)).build()
        }
    }
}

/*
 * Each create call builds a new Retrofit with the host read at that moment and Retrofit's own
 * default client, so none of ApiClient's signing, encryption or retry applies. The stored host
 * must end with a slash, as Retrofit requires.
 */
package api

import app.util.KeyValueStore
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Services on QQ's open API host (user info). The host is read from the "qq_api_url" setting, so
 * it can point at another server; it defaults to QQ's.
 */
object QQApiClient {
    fun <T> create(service: Class<T>): T = Retrofit.Builder()
        .baseUrl(KeyValueStore.getStringOrDefault("qq_api_url", "https://graph.qq.com/"))
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()
        .create(service)
}

/*
 * Builds a fresh Retrofit on every create call and reads the host setting each time, so a changed
 * value applies only to services created afterwards. Responses are parsed with Gson, and calls
 * come back as RxJava 2 types.
 */
package net

import app.util.KeyValueStore
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Services on WeChat's OAuth host (token exchange and user info). The host is read from the
 * "weixin_api_url" setting, so it can point at another server; it defaults to WeChat's.
 */
object RetrofitClient {
    fun <T> create(service: Class<T>): T = Retrofit.Builder()
        .baseUrl(KeyValueStore.getStringOrDefault("weixin_api_url", "https://api.weixin.qq.com/"))
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()
        .create(service)
}

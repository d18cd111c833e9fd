/*
 * Push registration calls whose paths start with a slash, so Retrofit resolves each one from the
 * host's root and drops any path in the base URL. registerClientId returns an RxJava Single that
 * sends when it is subscribed; the others return a Call that the caller must enqueue or execute.
 */
package app.api

import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.network.bean.EmptyResponse
import io.reactivex.Single
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/** Push registration: the push client id, the vendor channels' tokens, and push statistics. */
interface ApiService {
    /**
     * The body is sent as given, with its own content type; the other calls are form-encoded, one
     * field per parameter.
     */
    @POST("/community_notifications/user/push_client_id")
    fun registerClientId(@Body body: RequestBody): Single<BaseResponse<EmptyResponse>>

    @FormUrlEncoded
    @POST("/community_notifications/user/push_token/huawei")
    fun registerHuaweiToken(@Field("token") token: String): Call<BaseResponse<EmptyResponse>>

    @FormUrlEncoded
    @POST("/community_notifications/user/push_token/oppo")
    fun registerOppoToken(@Field("token") token: String): Call<BaseResponse<EmptyResponse>>

    @FormUrlEncoded
    @POST("/community_notifications/user/push_token/vivo")
    fun registerVivoToken(@Field("token") token: String): Call<BaseResponse<EmptyResponse>>

    @FormUrlEncoded
    @POST("/community_notifications/user/push_token/xiaomi")
    fun registerXiaomiToken(@Field("token") token: String): Call<BaseResponse<EmptyResponse>>

    /**
     * channel, push_id and type go out as three form fields; type is sent as a plain integer
     * chosen by the caller.
     */
    @FormUrlEncoded
    @POST("/community_notifications/push/stat")
    fun reportPushStat(
        @Field("channel") channel: String,
        @Field("push_id") pushId: String,
        @Field("type") type: Int
    ): Call<BaseResponse<EmptyResponse>>
}

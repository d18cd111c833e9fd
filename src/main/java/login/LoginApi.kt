/*
 * Retrofit service declarations, where each method maps to one HTTP call. Each returns an RxJava
 * Single that sends the request only when subscribed, then emits one parsed body or an error.
 * Server calls wrap their payload in BaseResponse, while the three sign-in service calls share
 * WeiXinAccessTokenResponse<String>. Paths with a leading slash resolve from the host root,
 * whatever path the base URL has; paths without one resolve against the base URL's path.
 */
package login

import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.network.bean.EmptyResponse
import cn.galvivo.network.bean.WeiXinAccessTokenResponse
import cn.galvivo.pgcvideomaker.module_login.bean.AuthConnectBean
import cn.galvivo.pgcvideomaker.module_login.bean.AuthConnectBody
import cn.galvivo.pgcvideomaker.module_login.bean.ImSignBean
import cn.galvivo.pgcvideomaker.module_login.bean.LoginHistoryBean
import cn.galvivo.pgcvideomaker.module_login.bean.LoginTaskNoticeBean
import cn.galvivo.pgcvideomaker.module_login.bean.MobileVerifyBean
import cn.galvivo.pgcvideomaker.module_login.bean.MobileVerifyBody
import cn.galvivo.pgcvideomaker.module_login.bean.PhoneLoginBody
import cn.galvivo.pgcvideomaker.module_login.bean.PhoneTokenBean
import cn.galvivo.pgcvideomaker.module_login.bean.PhoneVerifyCodeBean
import cn.galvivo.pgcvideomaker.module_login.bean.PhoneVerifyCodeBody
import cn.galvivo.pgcvideomaker.module_login.bean.SyncAccountBody
import cn.galvivo.pgcvideomaker.module_login.bean.UserEditBean
import cn.galvivo.pgcvideomaker.module_login.bean.UserEditBody
import cn.galvivo.pgcvideomaker.module_login.bean.VerifyBody
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Login and account calls on the back server, and the sign-in services' user calls: the WeChat
 * ones go through RetrofitClient, the QQ one through QQApiClient.
 */
interface LoginApi {
    @GET("/community_user/v1/user/login_history")
    fun loginHistory(): Single<BaseResponse<LoginHistoryBean>>

    // One-tap carrier login: exchanges the carrier's access code for the phone number and a token.
    @POST("/community_user/v1/user/mobile_verify")
    fun mobileVerify(@Body body: MobileVerifyBody): Single<BaseResponse<MobileVerifyBean>>

    /**
     * Returns the same AuthConnectBean type as authConnect.
     */
    @POST("/community_user/v1/user/phone_login")
    fun phoneLogin(@Body body: PhoneLoginBody): Single<BaseResponse<AuthConnectBean>>

    // Checks the SMS code and returns the token that phoneLogin takes.
    @POST("/community_user/v1/user/phone_token")
    fun requestPhoneToken(@Body body: VerifyBody): Single<BaseResponse<PhoneTokenBean>>

    @POST("/community_user/v1/user/phone_verify_code")
    fun requestPhoneVerifyCode(@Body body: PhoneVerifyCodeBody): Single<BaseResponse<PhoneVerifyCodeBean>>

    @POST("/community_user/v1/user/login_task_notice")
    fun postLoginTaskNotice(): Single<BaseResponse<LoginTaskNoticeBean>>

    @POST("/community_user/v1/user/sync_colorv_account")
    fun syncColorvAccount(@Body body: SyncAccountBody): Single<BaseResponse<EmptyResponse>>

    /**
     * This path has no leading slash, so Retrofit appends it to the base URL's path instead of
     * starting from the host root.
     */
    @GET("community_user/live/sign")
    fun getImSign(): Single<BaseResponse<ImSignBean>>

    // Logs in (or registers) with a sign-in service's code or token.
    @POST("/community_user/v1/user/auth_connect")
    fun authConnect(@Body body: AuthConnectBody): Single<BaseResponse<AuthConnectBean>>

    @POST("/community_user/v1/user/edit")
    fun editUser(@Body body: UserEditBody): Single<BaseResponse<UserEditBean>>

    /**
     * A POST with no body whose success carries an EmptyResponse, so callers learn only whether it
     * worked.
     */
    @POST("/community_user/v1/user/logoff")
    fun logoff(): Single<BaseResponse<EmptyResponse>>

    /**
     * OAuth2 code exchange: the caller supplies the app id, secret, login code and grant type as
     * query parameters. The path is relative, so it resolves under RetrofitClient's configurable
     * base URL.
     */
    @GET("sns/oauth2/access_token")
    fun getWeiXinAccessToken(
        @Query("appid") appId: String,
        @Query("secret") secret: String,
        @Query("code") code: String,
        @Query("grant_type") grantType: String
    ): Single<WeiXinAccessTokenResponse<String>>

    /**
     * Takes the access token and openid that the code exchange returns.
     */
    @GET("sns/userinfo")
    fun getWeiXinUserInfo(
        @Query("access_token") accessToken: String,
        @Query("openid") openId: String
    ): Single<WeiXinAccessTokenResponse<String>>

    /**
     * The app id goes in the oauth_consumer_key parameter, next to the access token and openid.
     */
    @GET("user/get_user_info")
    fun getQQUserInfo(
        @Query("access_token") accessToken: String,
        @Query("oauth_consumer_key") appId: String,
        @Query("openid") openId: String
    ): Single<WeiXinAccessTokenResponse<String>>
}

/*
 * Declares the Retrofit endpoints for account binding: listing bound phone and WeChat accounts,
 * requesting and checking SMS codes, checking whether a phone or WeChat account is free, binding,
 * switching the bound user and deregistering. Each call returns an RxJava Single that emits one
 * BaseResponse wrapper. Nothing is sent until something subscribes, and each new subscription
 * sends the request again.
 */
package app.bind.api

import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.network.bean.EmptyResponse
import cn.galvivo.pgcvideomaker.module_bind.bindPhone.bean.BindWXResponse
import cn.galvivo.pgcvideomaker.module_bind.bindPhone.bean.MergeUserData
import cn.galvivo.pgcvideomaker.module_login.bean.PhoneVerifyCodeBean
import cn.galvivo.pgcvideomaker.module_login.bean.PhoneVerifyCodeBody
import cn.galvivo.pgcvideomaker.module_login.bean.VerifyBody

import io.reactivex.Single

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

import unnamed.BindBodyData
import unnamed.BindList
import unnamed.CheckPhoneBody
import unnamed.CheckPhoneUsable
import unnamed.CheckWeixinUsable
import unnamed.CheckWeixinUsableBean
import unnamed.MergeUserBody
import unnamed.VerifyBean

interface BindApi {
    /**
     * 获取已绑定账号列表 包括手机/微信
     */
    @GET("/community_user/v1/user/binding/info")
    fun getBindingInfo(): Single<BaseResponse<BindList>>

    /**
     * 获取手机验证码
     */
    @POST("/community_user/v1/user/phone_verify_code")
    fun requestPhoneVerifyCode(@Body verifyCodeBean: PhoneVerifyCodeBody): Single<BaseResponse<PhoneVerifyCodeBean>>

    /**
     * 验证手机是否可用
     */
    @POST("/community_user/v1/user/check_phone_usable")
    fun checkPhoneUsable(@Body checkPhoneBody: CheckPhoneBody): Single<BaseResponse<CheckPhoneUsable>>

    /**
     * 短信验证码验证
     */
    @POST("/community_user/v1/user/verify_phone")
    fun verifyPhone(@Body checkPhoneBody: VerifyBody): Single<BaseResponse<VerifyBean>>

    /***
     *   注销
     */
    @POST("/community_user/user/simple_destroy")
    fun destroyUser(): Single<BaseResponse<EmptyResponse>>

    /**
     * Asks the server whether the WeChat account in the body can still be bound, and returns the
     * answer as CheckWeixinUsableBean.
     */
    @POST("/community_user/user/check_weixin_usable")
    fun checkWeixinUsable(@Body weixinBody: CheckWeixinUsable): Single<BaseResponse<CheckWeixinUsableBean>>

    /**
     * Posts BindBodyData to create a binding, and the server's reply comes back as BindWXResponse.
     */
    @POST("community_user/v1/user/bind")
    fun bindWeixin(@Body bindBodyData: BindBodyData): Single<BaseResponse<BindWXResponse>>

    /**
     * Posts a MergeUserBody to move the binding to another user, and returns MergeUserData in the
     * wrapper.
     */
    @POST("/community_user/v1/user/switch_bind_user")
    fun switchBindUser(@Body mergeUserBody: MergeUserBody): Single<BaseResponse<MergeUserData>>

}

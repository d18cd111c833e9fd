/*
 * Declares the Retrofit sharing endpoints, each returning an RxJava Single that wraps a
 * BaseResponse. The two POST calls carry a RequestShareBody, and the list lookup sends all its
 * inputs as query parameters.
 */
package cn.galvivo.pgcvideomaker.module_share

import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.pgcvideomaker.module_share.bean.CommonActionBean
import cn.galvivo.pgcvideomaker.module_share.bean.CommonShareBean
import cn.galvivo.pgcvideomaker.module_share.bean.RequestShareBody
import cn.galvivo.pgcvideomaker.module_share.bean.ShareObject
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface CommonShareApi {
    /**
     * 分享接口
     */
    @POST("community_common/common/share")
    fun postShare(@Body body:RequestShareBody,@Query("channel") channel:Int, @Query("place") place:String): Single<BaseResponse<ShareObject>>

    /**
     * Takes only the body, with no channel or place query parameters.
     */
    @POST("community_common/common/action")
    fun postAction(@Body body:RequestShareBody):Single<BaseResponse<CommonActionBean>>

    @GET("community_common/common/share_list")
    fun fetchShareList(@Query("id") id: String, @Query("kind") kind: String, @Query("place") place: String): Single<BaseResponse<CommonShareBean>>
}

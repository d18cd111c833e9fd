/*
 * Retrofit endpoints for fetching the user's summary info and submitting feedback. Both return
 * cold Singles that send the request when subscribed.
 */
package app.mine.api

import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.pgcvideomaker.mine.bean.MineInfoBean
import cn.galvivo.pgcvideomaker.mine.bean.SendMsgBean
import cn.galvivo.pgcvideomaker.mine.bean.SendMsgData

import io.reactivex.Single

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

interface FeedbackApi {
    /**
     * This path has no leading slash, so it resolves relative to the base URL's path;
     * createFeedback's path resolves from the host root.
     */
    @GET("community_user/v1/user/summary/info")
    fun getMineInfo(): Single<BaseResponse<MineInfoBean>>

    @POST("/community_notifications/feedback/create")
    fun createFeedback(
        @Body sendMsgData: SendMsgData
    ): Single<BaseResponse<SendMsgBean>>
}

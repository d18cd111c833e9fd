/*
 * Declares the Retrofit endpoints for group chat. They cover the IM signature, group home info,
 * member lists, notification messages and the auto-clean configuration. Every method except one
 * returns an RxJava Single of a BaseResponse wrapper, so nothing is sent until it is subscribed.
 * The one suspend function returns the wrapper directly inside a coroutine. Path segments are
 * filled from @Path arguments, and setAutoClean sends its configuration as the request body.
 */
package groupchat

import cn.galvivo.message.bean.GroupInfoBean
import cn.galvivo.message.bean.GroupMemberBean
import cn.galvivo.message.bean.ImSignBean
import cn.galvivo.message.bean.KickBean
import cn.galvivo.message.bean.KickConfigBean
import cn.galvivo.message.bean.KickConfigInfo
import cn.galvivo.message.bean.MessageNoticeBean
import cn.galvivo.network.bean.BaseResponse
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface GroupChatApi {
    /**
     * With no leading slash, Retrofit resolves this path relative to the base URL's path; the
     * paths with a leading slash resolve from the host root instead.
     */
    @GET("community_user/live/sign")
    fun getImSign(): Single<BaseResponse<ImSignBean>>

    @GET("/community_group/group/chat/home/{group_id}")
    fun getChatHome(@Path("group_id") groupId: String): Single<BaseResponse<GroupInfoBean>>

    @GET("/community_group/member/simple_all_member/{group_id}")
    fun getAllMembers(@Path("group_id") groupId: String): Single<BaseResponse<GroupMemberBean>>

    @GET("/community_group/member/simple_count_member/{group_id}/{count}")
    fun getSimpleCountMembers(
        @Path("group_id") groupId: String,
        @Path("count") count: Int
    ): Single<BaseResponse<GroupMemberBean>>

    @GET("/community_notifications/user/messages/list/{kind}")
    fun listMessages(@Path("kind") kind: String): Single<BaseResponse<MessageNoticeBean>>

    /**
     * Same endpoint as listMessages but suspending, returning the response once without a Single.
     */
    @GET("/community_notifications/user/messages/list/{kind}")
    suspend fun listMessagesOnce(@Path("kind") kind: String): BaseResponse<MessageNoticeBean>

    @GET("/community_group/member/auto_clean_config_list")
    fun getAutoCleanConfig(
        @Query("group_id") groupId: String
    ): Single<BaseResponse<KickConfigBean>>

    @POST("/community_group/member/set_auto_clean")
    fun setAutoClean(
        @Body autoCleanConfig: KickConfigInfo
    ): Single<BaseResponse<KickBean>>
}

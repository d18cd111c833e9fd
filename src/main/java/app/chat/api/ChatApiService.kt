/*
 * Declares the chat module's HTTP endpoints as a Retrofit service. Each method maps to one
 * endpoint: placeholders in the path are filled from @Path arguments, query strings come from
 * @Query arguments, and request bodies are serialized from @Body objects. Two calling styles
 * coexist. The suspend functions return the decoded BaseResponse directly and must be called from
 * a coroutine. The Single-returning methods are cold, so no request is sent until something
 * subscribes.
 */
package app.chat.api

import cn.galvivo.module_chat.bean.ChatRoomBean
import cn.galvivo.module_chat.bean.FollowBean
import cn.galvivo.module_chat.bean.FriendListBean
import cn.galvivo.module_chat.bean.GroupIdInfo
import cn.galvivo.module_chat.bean.GroupListBean
import cn.galvivo.module_chat.bean.GroupMemberBean
import cn.galvivo.module_chat.bean.MuteMember
import cn.galvivo.module_chat.bean.RemoveMember
import cn.galvivo.module_chat.bean.ReportListBean
import cn.galvivo.module_chat.bean.SearchMuteBean
import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.network.bean.EmptyResponse

import io.reactivex.Single

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Paths that begin with a slash resolve from the host root of the Retrofit base URL. The two chat
 * paths without one resolve relative to the base URL's own path.
 */
interface ChatApiService {

    /**
     * Retrofit URL-encodes group_id before inserting it, so a value containing a slash stays one
     * path segment.
     */
    @GET("/community_group/group/chat/extension_info/{group_id}")
    suspend fun getExtensionInfo(
        @Path("group_id") groupId: String,
    ): BaseResponse<ChatRoomBean>

    /**
     * Returns the same ChatRoomBean payload as getExtensionInfo, but looks it up from user_id,
     * kind and talk_user_id instead of a group id.
     */
    @GET("/community_user/chat/chatroom_info")
    suspend fun getChatRoomInfo(
        @Query("user_id") userId: String,
        @Query("kind") kind: String,
        @Query("talk_user_id") talkUserId: String,
    ): BaseResponse<ChatRoomBean>

    /**
     * Each subscription to the returned Single issues a fresh request; disposing before the
     * response arrives cancels the call.
     */
    @GET("/community_user/user/{user_id}/follow")
    fun getFollowStatus(
        @Path("user_id") userId: String
    ): Single<BaseResponse<FollowBean>>

    /**
     * Uses the same MuteMember body as muteUsers and differs only in the endpoint. The payload is
     * typed Any, so callers get no typed data back.
     */
    @POST("/community_group/group/chat/unmute_users")
    suspend fun unmuteUsers(
        @Body muteMember: MuteMember
    ): BaseResponse<Any>

    // 搜索用户
    @GET("/community_group/member/all_simple_member")
    suspend fun getAllSimpleMembers(
        @Query("group_id") groupId: String,
        @Query("place") place: String,
    ): BaseResponse<SearchMuteBean>

    // 禁言
    @POST("/community_group/group/chat/mute_users")
    suspend fun muteUsers(
        @Body muteMember: MuteMember
    ): BaseResponse<Any>

    // 新手融入
    @POST("community_group/group/chat/welcome_new_user")
    suspend fun welcomeNewUser(
        @Body groupIdInfo: GroupIdInfo
    ): BaseResponse<EmptyResponse>

    // 破冰
    @POST("community_group/group/chat/ice_breaking")
    suspend fun startIceBreaking(
        @Body groupIdInfo: GroupIdInfo
    ): BaseResponse<EmptyResponse>

    // 好友列表
    @GET("/community_user/v1/user/{user_id}/friends")
    fun getFriends(
        @Path("user_id") userId: String,
        @Query("kind") kind: String,
        @Query("page") page: Int,
        @Query("length") length: Int
    ): Single<BaseResponse<FriendListBean>>

    // 访问群公告
    @POST("/community_group/group/chat/visited_group_notices/{group_notice_id}")
    fun visitGroupNotice(
        @Path("group_notice_id") groupNoticeId: Int
    ): Single<BaseResponse<EmptyResponse>>

    // 艾特全体成员
    @GET("/community_group/member/at_all_member/{group_id}")
    suspend fun getAtAllMembers(
        @Path("group_id") groupId: String
    ): BaseResponse<GroupMemberBean>

    // 踢出用户
    @POST("/community_group/group_magic/multiple_kick_member")
    suspend fun kickMembers(
        @Body removeMember: RemoveMember
    ): BaseResponse<Any>

    // 获取所有群聊
    @GET("/community_group/group_magic/user_all_groups")
    suspend fun getUserGroups(
        @Query("user_id") userId: String,
        @Query("place") place: String,
        @Query("start") start: Int,
        @Query("length") length: Int
    ): BaseResponse<GroupListBean>

    // 获取举报选项
    @GET("/community_common/report/option_list")
    fun getReportOptions(
        @Query("kind") kind: String
    ): Single<BaseResponse<ReportListBean>>

    /**
     * Posts only the GroupIdInfo body; the response carries EmptyResponse, so the result lies in
     * the BaseResponse envelope alone.
     */
    @POST("/community_group/group/chat/mute_all")
    suspend fun setGroupSilence(
        @Body groupIdInfo: GroupIdInfo
    ): BaseResponse<EmptyResponse>

    /**
     * Counterpart of setGroupSilence: same body, unmute_all endpoint instead of mute_all.
     */
    @POST("/community_group/group/chat/unmute_all")
    suspend fun cancelGroupSilence(
        @Body groupIdInfo: GroupIdInfo
    ): BaseResponse<EmptyResponse>
}

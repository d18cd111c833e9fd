/*
 * Declares the Retrofit endpoints for quan content. They cover liking, commenting, comment trees,
 * recommendation feeds, exposure reports and favorites. Each method returns an RxJava Single of a
 * BaseResponse, and the call runs on subscription. Ids go into the URL path or query string, while
 * like, comment and exposure payloads are serialized as request bodies. All paths lack a leading
 * slash, so Retrofit resolves them against the base URL's path.
 */
package quan

import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.network.bean.EmptyResponse
import cn.galvivo.pgcvideomaker.bean.CommentBody
import cn.galvivo.pgcvideomaker.bean.CommentDeleteBean
import cn.galvivo.pgcvideomaker.bean.CommentTreeBean
import cn.galvivo.pgcvideomaker.bean.LikeBean
import cn.galvivo.pgcvideomaker.bean.QuanExposureBody
import cn.galvivo.pgcvideomaker.bean.QuanLikeBody
import cn.galvivo.pgcvideomaker.bean.VideoDetailBean
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface QuanApi {
    @POST("community_quan/v1/quan/{quan_id}/like")
    fun likeQuan(
        @Path("quan_id") quanId: Int,
        @Body body: QuanLikeBody
    ): Single<BaseResponse<LikeBean>>

    /**
     * Unlike likeQuan, this sends no body; only the path id identifies the target.
     */
    @POST("community_quan/v1/quan/{quan_id}/unlike")
    fun unlikeQuan(
        @Path("quan_id") quanId: Int
    ): Single<BaseResponse<EmptyResponse>>

    /**
     * Retrofit binds parameters by annotation, so the body coming before the path id changes
     * nothing.
     */
    @POST("community_quan/v1/content/{quan_id}/comment")
    fun addComment(
        @Body body: CommentBody,
        @Path("quan_id") quanId: Int
    ): Single<BaseResponse<CommentTreeBean.AllRepliesBean.RepliesBean>>

    @GET("community_quan/v2/content/{quan_id}/comment/tree")
    fun getCommentTree(
        @Path("quan_id") quanId: Int,
        @Query("start") start: Int,
        @Query("length") length: Int,
        @Query("style") style: String,
        @Query("order") order: String
    ): Single<BaseResponse<CommentTreeBean>>

    /**
     * Same endpoint as getCommentTree; adding first_level_reply_comment_id narrows the tree to
     * replies under that comment, with the same paging and ordering queries.
     */
    @GET("community_quan/v2/content/{quan_id}/comment/tree")
    fun getReplyTree(
        @Path("quan_id") quanId: Int,
        @Query("first_level_reply_comment_id") firstLevelReplyCommentId: Int,
        @Query("start") start: Int,
        @Query("length") length: Int,
        @Query("style") style: String,
        @Query("order") order: String
    ): Single<BaseResponse<CommentTreeBean>>

    @GET("community_quan/v1/comment/delete/{union_id}")
    fun deleteComment(
        @Path("union_id") unionId: String
    ): Single<BaseResponse<CommentDeleteBean>>

    /**
     * The like state change travels as the option query value on a GET request.
     */
    @GET("community_quan/v1/comment/like/{union_id}")
    fun likeComment(
        @Path("union_id") unionId: String,
        @Query("option") option: String
    ): Single<BaseResponse<EmptyResponse>>

    @GET("community_quan/feed/quan_recommend")
    fun getQuanRecommend(
        @Query("obj_id") objId: Int,
        @Query("feed_kind") feedKind: Int,
        @Query("length") length: Int,
        @Query("quan_kind") quanKind: Int
    ): Single<BaseResponse<VideoDetailBean>>

    /**
     * Same endpoint as getQuanRecommend, plus a quan_id query parameter.
     */
    @GET("community_quan/feed/quan_recommend")
    fun getQuanRecommendInQuan(
        @Query("obj_id") objId: Int,
        @Query("feed_kind") feedKind: Int,
        @Query("length") length: Int,
        @Query("quan_id") quanId: Int,
        @Query("quan_kind") quanKind: Int
    ): Single<BaseResponse<VideoDetailBean>>

    @POST("community_quan/feed/recommend_quan_exposure")
    fun reportExposure(
        @Body body: QuanExposureBody
    ): Single<BaseResponse<EmptyResponse>>

    /**
     * addFavorite and cancelFavorite form a pair keyed by the same path id.
     */
    @GET("community_quan/fav/add/{quan_id}")
    fun addFavorite(
        @Path("quan_id") quanId: Int
    ): Single<BaseResponse<EmptyResponse>>

    @GET("community_quan/fav/cancel/{quan_id}")
    fun cancelFavorite(
        @Path("quan_id") quanId: Int
    ): Single<BaseResponse<EmptyResponse>>
}

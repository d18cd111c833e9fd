/*
 * Drives a vertical feed of video detail rows. A full bind sets up the row's player, sizes it by
 * the video's aspect ratio, fills the author, description, topic, activity or welfare chip and
 * group views, and fetches the next page near the end. Later changes are sent as notifyItemChanged
 * calls with a string payload, which the payload overload of onBindViewHolder turns into view
 * updates. Shared fields on the adapter, not on each row, hold the last bound holder, current
 * player, comment adapter, reply list, comment count and full-screen flags, so callbacks from any
 * row act on the same state.
 */
package cn.galvivo.pgcvideomaker.adapter

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.text.Layout
import android.text.Spannable
import android.text.SpannableString
import android.text.StaticLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.RequiresApi
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import api.ApiClient

import cn.galvivo.pgcvideomaker.R
import cn.galvivo.pgcvideomaker.bean.CommentParamBean
import cn.galvivo.pgcvideomaker.bean.CommentTreeBean
import cn.galvivo.pgcvideomaker.bean.QuanExposureBody
import cn.galvivo.pgcvideomaker.bean.UserInfoBean
import cn.galvivo.pgcvideomaker.bean.VideoDetailBean
import cn.galvivo.pgcvideomaker.bean.VideoDetailDataBean
import cn.galvivo.ui.RoundRectImageView
import cn.jzvd.JZMediaSystem
import cn.galvivo.ui.playerview.VideoDetailPlayer
import cn.jzvd.JZDataSource
import cn.jzvd.Jzvd

import org.greenrobot.eventbus.EventBus

import app.network.RxBinder
import app.route.RouteDispatcher
import app.stat.EventUtils
import app.init.ClickableLinkMovement
import app.util.CollectionUtils
import app.util.DensityUtils
import app.util.ImageLoader
import app.util.KeyValueStore
import app.util.Logger
import util.ToastUtils2

import account.AccountManager
import app.chat.api.ChatApiService
import quan.QuanApi

/**
 * Appends go straight into dataList, so the list passed in by the caller grows along with the
 * adapter.
 */
class VideoDetailAdapter(
    val context: Context,
    private val dataList: MutableList<VideoDetailBean.FeedsBean>,
    private val fmManager: FragmentManager
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    companion object {
        private const val TAG_LOG = "VideoDetailAdapter--"
    }

    /**
     * Supplies obj_id, feed_kind and quan_kind to loadMoreData and quan_kind to both tracking
     * maps; it is an empty bean until replaced from outside.
     */
    var dataBean: VideoDetailDataBean = VideoDetailDataBean()
    /**
     * Maps an adapter position to the player bound there. Entries are replaced on rebind and never
     * removed here, so one recycled holder's player can sit under several positions.
     */
    private val playerMap = hashMapOf<Int, VideoDetailPlayer>()
    /**
     * The player that resetPlayer rewinds and releasePlayer releases; it is set when position 0
     * binds, in resetPlayer, and by the full-screen button.
     */
    private var currentPlayer: VideoDetailPlayer? = null
    /**
     * Shared across rows so the join prompt is posted once per play; resetPlayer clears it for the
     * next row.
     */
    private var joinTopicShown = false
    /**
     * Comment adapter for the open panel, rebuilt on each responseCommentTree bind and on the
     * first addComment into an empty list.
     */
    private var mAdapter: VideoDetailCommentAdapter? = null
    /**
     * Null until the first bind; the !! uses in postComment, layoutVideoPlayer and the comment
     * callbacks require that a bind has already run.
     */
    private var viewHolder: VideoDetailViewHolder? = null
    /**
     * Captured in onAttachedToRecyclerView so addComment can look up the holder at a given
     * position.
     */
    private var recyclerView: RecyclerView? = null
    /**
     * Set when full screen is entered from the button or the goFullScreen payload, and cleared by
     * the player's configuration-change listener; while true, requestFullScreen posts nothing.
     */
    private var isFullScreen = false
    /**
     * Holds the total from the last comment-tree response, raised by one on each added comment and
     * overwritten by onCountChanged in the responseCommentTree listener.
     */
    private var commentCount = 0

    // 处理根布局的上移/下移的引用
    private var replyList = mutableListOf<CommentTreeBean.AllRepliesBean.RepliesBean>()
    /**
     * Outer comment position that the clickAdapterReply payload scrolls to.
     */
    private var replyPosition = 0
    /**
     * Position inside that comment's nested reply list; -1 means scroll to the outer comment
     * itself.
     */
    private var replyInnerPosition = -1
    /**
     * Offset last passed to scrollToPositionWithOffset: the negated distance from the outer avatar
     * down to the inner avatar.
     */
    private var replyOffsetY = 0

    // 处理提示框透明度逻辑的逻辑
    private var showProgress: Boolean = false

    // 横屏的逻辑 1. 进入横屏之前 2. 全屏之前
    private var playerShow = false

    // 视频解说的回调
    private var callback: VideoDetailCallback? = null

    /**
     * Inserts a newly posted reply for the feed at position it. With no replies loaded, it builds
     * the list from this one reply and wires a new comment adapter into that row's holder, or the
     * last bound holder if the row is not found; otherwise it hands the reply to the existing
     * comment adapter. The addCommentData payload refreshes the label from feed.comment_count.
     */
    fun addComment(reply: CommentTreeBean.AllRepliesBean.RepliesBean, it: Int) {
        val feedsBean = dataList[it]
        notifyItemChanged(it, "addCommentData")
        // An empty replyList means the row shows the no-comment view, so the list is created here
        // instead of appended to.
        if (CollectionUtils.isCollectionEmpty(replyList)) {
            this.replyList = mutableListOf(reply)
            // the row at the feed position, which need not be the last bound one
            (recyclerView?.findViewHolderForAdapterPosition(it) as? VideoDetailViewHolder ?: viewHolder!!).let { root ->
                root.commentRv.visibility = View.VISIBLE
                root.noCommentRl.visibility = View.GONE
                mAdapter = VideoDetailCommentAdapter(context, replyList, fmManager, feedsBean.id)
                mAdapter?.let { adapter->
                    adapter.setCurrentUserId(feedsBean.user_info?.id ?: 0)
                    adapter.setCallBack(object : VideoDetailCommentAdapter.CommentActionListener {
                        // This listener leaves commentCount unchanged and never calls
                        // onCommentDeleted, unlike the one built in the responseCommentTree bind.
                        override fun onCountChanged(count: Int) {
                            // At zero the deleteCommentAll payload swaps the list for the
                            // no-comment view.
                            if (count == 0) {
                                notifyItemChanged(it, "deleteCommentAll")
                            }
                            root.commentCountTv.text = "${count}条评论"
                        }

                        override fun onDataChanged() {
                            val countTv = root.commentCountTv
                            // commentCount is shared by all rows; e.g. a tree that reported 5,
                            // followed by one new comment, shows 6.
                            commentCount += 1
                            countTv.text = "${commentCount}条评论"
                            callback?.onCommentAdded()
                        }

                        // Only records where to scroll; the scroll itself runs when the
                        // clickAdapterReply payload rebinds the row.
                        override fun onReplyRequested(position: Int, innerPosition: Int) {
                            replyPosition = position
                            replyInnerPosition = innerPosition
                            notifyItemChanged(it, "clickAdapterReply")
                        }
                    })
                }
                root.commentRv.adapter = mAdapter
                val manager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
                root.commentRv.layoutManager = manager
            }
        } else {
            mAdapter?.addComment(reply)
        }
    }

    /**
     * notifyDataSetChanged rebinds every visible row, so a bound row at position 0 runs the
     * position-0 branch again, restarting its player and sending another exposure report.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun appendFeeds(list: List<VideoDetailBean.FeedsBean>) {
        dataList.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * 圈子曝光及内容曝光的埋点
     */
    fun exposureQuan(feedBean: VideoDetailBean.FeedsBean) {
        // Builds the exposure body from the feed's route data; a missing field becomes 0, and
        // quan_ids always holds exactly one id.
        val quanExposureBody = QuanExposureBody()
        quanExposureBody.obj_id = feedBean.route?.data?.obj_id ?: 0
        quanExposureBody.feed_kind = feedBean.route?.data?.feed_kind ?: 0
        quanExposureBody.quan_ids = mutableListOf(feedBean.route?.data?.quan_id ?: 0)
        // Success is only logged and the error handler is empty, so a failed report changes
        // nothing on screen.
        ApiClient.create(QuanApi::class.java)
            .reportExposure(quanExposureBody)
            .run { RxBinder.bind(this, context as LifecycleOwner) }
            .subscribe({
                if (it.state == 200) {
                    Logger.logWithTag("VideoDetailAdapter--", "exposureQuan")
                }
            }, {

            })
        val hashMap = LinkedHashMap<String, String>()
        hashMap["content_id"] = feedBean.id.toString()
        hashMap["group_id"] = feedBean.group_id.toString()
        hashMap["is_welfare"] = if (feedBean.public_welfare_info_v2 == null) "no" else "yes"
        // A missing location or tag gives the string "null", because toString is called on a
        // nullable value.
        hashMap["poi_tag_id"] = feedBean.location?.tag_id.toString()
        hashMap["interest_tag_id"] = feedBean.content_tag?.tag_id.toString()
        hashMap["quan_kind"] = dataBean.quan_kind.toString()
        EventUtils.trackEventMap("content_exp", hashMap)
    }

    /**
     * Fetches the first 10 replies of the feed's comment tree, keeps them in replyList and the
     * total in commentCount, then asks the row at position to build the list through the
     * responseCommentTree payload.
     */
    fun getCommentTree(feed: VideoDetailBean.FeedsBean, position: Int) {
        ApiClient.create(QuanApi::class.java)
            .getCommentTree(
                quanId = feed.id,
                start = 0,
                length = 10,
                style = "lastest",
                order = "desc"
            )
            .run { RxBinder.bind(this, context as LifecycleOwner) }
            .subscribe({
                val data = it.data
                if (it.state == 200 && data != null && data.all_replies != null) {
                    Logger.logWithTag(TAG_LOG, "getCommentTree, it.data.all_replies.replies.size = ${data.all_replies.replies.size}, mAdapter = $mAdapter")
                    replyList = data.all_replies.replies
                    // 这里要设置下评论的个数
                    commentCount = data.all_replies.count
                    viewHolder?.commentCountTv?.text = "${commentCount}条评论"
                    notifyItemChanged(position, "responseCommentTree")
                } else {
                    // A non-200 state or missing replies shows the server message and leaves
                    // replyList and commentCount as they were.
                    ToastUtils2.showShortWithContext(context, it.msg)
                }
            }, {
                ToastUtils2.showShortWithContext(context, context.getString(R.string.load_comments_failed))
            })
    }

    /**
     * The goFullScreen bind enters full screen only for a landscape video, so for a portrait one
     * this call has no effect.
     */
    fun requestFullScreen(position: Int) {
        if (!isFullScreen) {
            notifyItemChanged(position, "goFullScreen")
        }
    }

    /**
     * Closes the comment panel: posts CommentParamBean(false) on the event bus, shows the info
     * container again, hides the panel and mask, and gives the player frame its full height with
     * no top margin. If the panel had been opened on a landscape video, playerShow is cleared and
     * the centred landscape layout is applied again. position only selects the video; the views
     * changed are those of the last bound holder.
     */
    fun postComment(position: Int) {
        val content = dataList[position].content
        val video = content?.video
        EventBus.getDefault().post(CommentParamBean(false))
        viewHolder!!.apply {
            clContainer.visibility = View.VISIBLE
            clComment.visibility = View.GONE
            playerMask.visibility = View.GONE
            val layoutParams = flPlayer.layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.topMargin = 0
            flPlayer.layoutParams = layoutParams
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            flPlayer.layoutParams = layoutParams
        }
        callback?.onFullScreenRequested()
        // playerShow is set by the showCommentView bind for landscape videos, where
        // resetPlayerLayout stretched the surface to fill the shortened frame.
        if (playerShow) {
            playerShow = false
            this.viewHolder!!.apply {
                layoutVideoPlayer(surfaceContainer, thumb, llFullScreen, video)
            }
        }
    }

    /**
     * Requests 10 more recommended feeds with dataBean's ids, appends them, tells the callback and
     * notifies only the inserted range.
     */
    fun loadMoreData() {
        val newFeedNum = dataList.size
        // 说明刷新更多数据
        ApiClient.create(QuanApi::class.java)
            .getQuanRecommend(objId = dataBean.obj_id, feedKind = dataBean.feed_kind, length = 10, quanKind = dataBean.quan_kind)
            .run { RxBinder.bind(this, context as LifecycleOwner) }
            .subscribe({
                val list = it.data
                if (it.state == 200 && list != null && list.feeds != null) {
                    Logger.logWithTag(TAG_LOG, "it.data.feeds.size = ${list.feeds.size}")
                    dataList.addAll(list.feeds)
                    // The callback gets only the new page; e.g. 12 existing feeds and 10 returned
                    // inserts rows 12 through 21.
                    callback?.onFeedsLoaded(list.feeds)
                    // newFeedNum is captured before addAll so the inserted range starts at the
                    // first appended feed.
                    notifyItemRangeInserted(newFeedNum, list.feeds.size)
                } else {
                    ToastUtils2.showShort(it.msg)
                }
            }, {
                ToastUtils2.showShort(context.getString(R.string.failed_to_refresh_more_content_please_check_the_network_connection))
            })
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    /**
     * Only the first payload is checked, so when RecyclerView merges several pending payloads for
     * a row, only the first is handled. An empty or unknown payload goes to the base method, which
     * runs the full bind.
     */
    @RequiresApi(Build.VERSION_CODES.Q)
    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // The last bound holder is kept in viewHolder and used by postComment, layoutVideoPlayer
        // and the comment callbacks, so those act on whichever row bound most recently, not
        // necessarily the row at their position.
        var root = holder as VideoDetailViewHolder
        viewHolder = root
        val feed = dataList[position]
        if (payloads.size > 0 && "follow" == payloads[0]) {
            // 关注用户
            val hasFollow = dataList[position].user_info?.follow_state == 0
            // hasFollow is true when follow_state is 0, and that is when the button stays visible,
            // the same test the full bind uses.
            if (hasFollow) {
                root.followTv.visibility = View.VISIBLE
            } else {
                root.followTv.visibility = View.GONE
            }
        } else if (payloads.size > 0 && "showCommentView" == payloads[0]) {
            // 显影评论界面
            root.clContainer.visibility = View.GONE
            root.clComment.visibility = View.VISIBLE
            val content = feed.content
            val video = content?.video
            // Landscape means width greater than height; equal or missing sizes count as portrait.
            if ((video?.width ?: 0) > (video?.height ?: 0)) {
                // 说明视频是横屏
                playerShow = true
                resetPlayerLayout(root.surfaceContainer, root.thumb, root.llFullScreen)
            }
            // Slides the panel up from 300px below its resting place over 300 ms.
            val popOut = ObjectAnimator.ofFloat(root.clComment, "translationY", 300f, 0f)
            popOut.duration = 300
            popOut.start()

            // 只需要处理下播放器的高度就行了
            root.flPlayer.layoutParams = root.flPlayer.layoutParams?.apply {
                // The frame shrinks to 200dp and moves below the status bar; viewHolder is the
                // same holder as root here, since it was assigned at the start of this bind.
                height = DensityUtils.dp2px(200f)
            }
            val layoutParams = viewHolder?.flPlayer?.layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.topMargin = DensityUtils.getStatusBarHeight(context)
            viewHolder?.flPlayer?.layoutParams = layoutParams
            // The mask covers the shrunk player; tapping it calls postComment to close the panel.
            root.playerMask.visibility = View.VISIBLE
        } else if (payloads.size > 0 && "playerOnAutoComplete" == payloads[0]) {
            // Sent by the auto-complete listener from the full bind; it taps the row's start
            // button once playback completes.
            root.player.startButton?.performClick()
        } else if (payloads.size > 0 && "responseCommentTree" == payloads[0]) {
            // replyList was filled by getCommentTree just before this payload; an empty result
            // shows the no-comment view.
            if (CollectionUtils.isCollectionNotEmpty(replyList)) {
                root.commentRv.visibility = View.VISIBLE
                root.noCommentRl.visibility = View.GONE
                mAdapter = VideoDetailCommentAdapter(context, replyList, fmManager, feed.id)
                mAdapter?.let { adapter->
                    adapter.setCurrentUserId(feed.user_info?.id ?: 0)
                    adapter.setCallBack(object : VideoDetailCommentAdapter.CommentActionListener {
                        override fun onCountChanged(count: Int) {
                            // Here commentCount follows the reported total and onCommentDeleted
                            // fires on every count change, while onDataChanged raises the count by
                            // one.
                            commentCount = count
                            if (count == 0) {
                                notifyItemChanged(position, "deleteCommentAll")
                            }
                            callback?.onCommentDeleted()
                            viewHolder!!.commentCountTv.text = "${count}条评论"
                        }

                        override fun onDataChanged() {
                            val countTv = viewHolder!!.commentCountTv
                            commentCount += 1
                            countTv.text = "${commentCount}条评论"
                            callback?.onCommentAdded()
                        }

                        // The first parameter is not named position, so position still means this
                        // row in the clickAdapterReply notify below.
                        override fun onReplyRequested(commentPosition: Int, innerPosition: Int) {
                            replyPosition = commentPosition
                            replyInnerPosition = innerPosition
                            notifyItemChanged(position, "clickAdapterReply")
                        }
                    })
                }
                root.commentRv.adapter = mAdapter
                val manager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
                root.commentRv.layoutManager = manager
            } else {
                root.commentRv.visibility = View.GONE
                root.noCommentRl.visibility = View.VISIBLE
            }
        } else if (payloads.size > 0 && "showJoinTopic" == payloads[0]) {
            // Swaps the topic chip for the join entry; joinTopicShown keeps this to once per play.
            root.addTopicLl.visibility = View.GONE
            root.llEnter.visibility = View.VISIBLE
        } else if (payloads.size > 0 && "goFullScreen" == payloads[0]) {
            val content = feed.content
            val video = content?.video
            if ((video?.width ?: 0) > (video?.height ?: 0)) {
                // Portrait videos skip this, leaving isFullScreen false.
                isFullScreen = true
                root.player.gotoScreenFullscreen()
            }
        } else if (payloads.size > 0 && "deleteCommentAll" == payloads[0]) {
            root.commentRv.visibility = View.GONE
            root.noCommentRl.visibility = View.VISIBLE
        } else if (payloads.size > 0 && "showProgressTrue" == payloads[0]) {
            // Fades the info container out only if the player still reports waiting when the
            // payload binds, since showProgress can change before the bind runs.
            if (showProgress) {
                val animation = ObjectAnimator.ofFloat(root.clContainer, "alpha", 0.99f, 0f)
                animation.duration = 300
                animation.start()
            }
        } else if (payloads.size > 0 && "showProgressFalse" == payloads[0]) {
            // 展示信息这里是直接加载的
            if (root.clContainer.alpha != 1f) {
                // Skipped when already fully opaque, so repeated false reports do not restart the
                // fade from 0.
                val animation = ObjectAnimator.ofFloat(root.clContainer, "alpha", 0f, 1f)
                animation.duration = 300
                animation.start()
            }
        } else if (payloads.size > 0 && "clickAdapterReply" == payloads[0]) {
            // Both places that build the comment list give commentRv a LinearLayoutManager.
            val layoutManager = root.commentRv.layoutManager as LinearLayoutManager
            // Only a laid-out outer comment has a holder; off-screen positions return null and
            // nothing scrolls.
            val commentViewHolder = root.commentRv.findViewHolderForAdapterPosition(replyPosition)
            if (commentViewHolder != null) {
                if (commentViewHolder is VideoDetailCommentAdapter.VideoDetailCommentViewHolder) {
                    val avatars = IntArray(2)
                    commentViewHolder.avatar.getLocationOnScreen(avatars)
                    if (replyInnerPosition != -1) {
                        // 处理取出的逻辑
                        val innerViewHolder = commentViewHolder.replyList.findViewHolderForAdapterPosition(replyInnerPosition)
                        if (innerViewHolder != null) {
                            if (innerViewHolder is VideoDetailSecondCommentAdapter.VideoDetailSecondCommentViewHolder) {
                                val innerAvatars = IntArray(2)
                                innerViewHolder.avatar.getLocationOnScreen(innerAvatars)
                                // e.g. outer avatar at y=400 and inner at y=700 gives -300,
                                // placing the outer comment 300px above the list top so the inner
                                // reply moves up near it.
                                replyOffsetY = (innerAvatars[1] - avatars[1]) * -1
                                layoutManager.scrollToPositionWithOffset(replyPosition, replyOffsetY)
                            }
                        }
                    } else {
                        // With no inner reply, the outer comment is aligned with the top of the
                        // list.
                        layoutManager.scrollToPositionWithOffset(replyPosition, 0)
                    }
                }
            }
        } else if (payloads.size > 0 && "addCommentData" == payloads[0]) {
            // Uses the feed's comment_count, not the adapter's commentCount.
            root.commentCountTv.text = "${feed.comment_count}条评论"
        } else {
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    /**
     * Every row uses the same layout; there is a single view type.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return VideoDetailViewHolder(LayoutInflater.from(context)
            .inflate(R.layout.item_video_detail_layout, parent, false))
    }

    /**
     * Tracks the click, then calls getFollowStatus for the user. On success every loaded feed by
     * the same author gets the returned follow_state and is redrawn with the follow payload.
     */
    fun onClickFollow(feed: VideoDetailBean.FeedsBean, userInfoBean: UserInfoBean, position: Int) {
        trackContentClick(feed, "follow")
        ApiClient.create(ChatApiService::class.java)
            .getFollowStatus(userId = userInfoBean.id.toString())
            .run { RxBinder.bind(this, context as LifecycleOwner) }
            .subscribe({
                if (it.state == 200 && it.data != null) {
                    for (i in 0 until dataList.size) {
                        val userInfo = dataList[i].user_info
                        if (userInfo != null && userInfo.id == userInfoBean.id) {
                            userInfo.follow_state = it.data!!.follow_state
                            notifyItemChanged(i, "follow")
                        }
                    }
                    ToastUtils2.showShortWithContext(context, context.getString(R.string.followed_success))
                } else {
                    ToastUtils2.showShortWithContext(context, it.msg)
                }
            }, {
                ToastUtils2.showShortWithContext(context, context.getString(R.string.followed_failure))
            })
    }

    /**
     * Releases only the current player's media; other players in playerMap are left alone.
     */
    fun releasePlayer() {
        currentPlayer?.mediaInterface?.release()
    }

    /**
     * Portrait layout: hides the full-screen button and stretches the surface and poster to fill
     * with no top margin. It is also used when the comment panel opens on a landscape video.
     */
    fun resetPlayerLayout(
        surfaceContainer: FrameLayout,
        thumb: ImageView,
        llFullScreen: LinearLayout
    ) {
        llFullScreen.visibility = View.GONE

        // 播放器容器
        surfaceContainer.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        // The height is set on the params object first, so the single reassignment below applies
        // both the height and the margin.
        val layoutParams = surfaceContainer.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.topMargin = 0
        surfaceContainer.layoutParams = layoutParams

        // 背景图片
        thumb.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        val imageLayoutParams = thumb.layoutParams as ViewGroup.MarginLayoutParams
        imageLayoutParams.topMargin = 0
        thumb.layoutParams = layoutParams
    }

    /**
     * Centred landscape layout. Player height scales the screen width by the video's height over
     * width; e.g. a 1080px-wide screen and a 1920x1080 video gives 1080*1080/1920 = 607px. A zero
     * or missing side falls back to 220dp.
     */
    fun layoutVideoPlayer(surfaceContainer: FrameLayout, thumb: ImageView, llFullScreen: LinearLayout, video: VideoDetailBean.FeedsBean.ContentBean.VideoBean?) {
        val screenHeight: Int = DensityUtils.getScreenHeight(context)
        // 按视频宽高比计算播放器高度, 默认220dp
        val wh = if ((video?.width ?: 0) != 0 && (video?.height ?: 0) != 0) {
            DensityUtils.getScreenWidth(context) * (video?.height ?: 0) / (video?.width ?: 0)
        } else {
            DensityUtils.dp2px(220f)
        }
        // 全屏按钮
        llFullScreen.visibility = View.VISIBLE

        // 播放器容器
        surfaceContainer.layoutParams.height = wh
        val layoutParams = surfaceContainer.layoutParams as ViewGroup.MarginLayoutParams
        // Centres the player in the screen height less 230dp; e.g. 2340px screen, 230dp = 690px at
        // 3x, wh 607 gives (2340-690-607)/2 = 521.
        layoutParams.topMargin = (screenHeight - DensityUtils.dp2px(230f) - wh) / 2
        surfaceContainer.layoutParams = layoutParams

        // 背景图片
        thumb.layoutParams.height = wh
        val imageLayoutParams = thumb.layoutParams as ViewGroup.MarginLayoutParams
        imageLayoutParams.topMargin = (screenHeight - DensityUtils.dp2px(230f) - wh) / 2
        thumb.layoutParams = layoutParams

        // 全屏按钮
        val layoutParamsBtn = viewHolder!!.llFullScreen.layoutParams as ViewGroup.MarginLayoutParams
        // (h-198dp+wh)/2 equals (h-230dp-wh)/2 + wh + 16dp, so the button's top margin is the
        // player's top margin plus its height plus 16dp.
        layoutParamsBtn.topMargin = (screenHeight - DensityUtils.dp2px(198f) + wh) / 2
        viewHolder!!.llFullScreen.layoutParams = layoutParamsBtn
    }

    /**
     * Moves playback to the row at position: restores the info fade, re-arms the join prompt,
     * rewinds and pauses the previous player, then starts the player mapped to position. A
     * negative position only stops the current one.
     */
    fun resetPlayer(position: Int) {
        Logger.logWithTag(TAG_LOG, "resetPlayer, position = $position")
        notifyItemChanged(position, "showProgressFalse")
        joinTopicShown = false
        currentPlayer?.mediaInterface?.let {
            it.seekTo(0)
            it.pause()
        }
        if (position >= 0) {
            // A position with no entry in playerMap leaves currentPlayer null, and nothing starts.
            currentPlayer = playerMap[position]
            currentPlayer?.startButton?.performClick()
        }
    }

    fun setCallBack(callBack: VideoDetailCallback) {
        callback = callBack
    }

    /**
     * Starts the comment fetch and opens the panel at once; the list fills in later through
     * responseCommentTree.
     */
    fun showComment(feedsBean: VideoDetailBean.FeedsBean, position: Int) {
        getCommentTree(feedsBean, position)
        notifyItemChanged(position, "showCommentView")
    }

    /**
     * Full bind of a row: resets it to the info view, sets up the player and its listeners, lays
     * the player out by orientation, fills the chip, author, description, date, location and
     * group, and requests the next page near the end.
     */
    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as VideoDetailViewHolder
        viewHolder = holder
        holder.clContainer.visibility = View.VISIBLE
        holder.clComment.visibility = View.GONE

        val feedsBean = dataList[position]
        val mContent = feedsBean.content
        val mVideo = mContent?.video
        // Topic, activity and welfare are checked in that order below, so only the first present
        // one fills the chip; any of them enables the join prompt.
        val mTopicInfoBean = feedsBean.topic_info
        val mActivityInfoBean = feedsBean.activity_info
        val mPublicWelfare = feedsBean.public_welfare_info_v2

        Logger.logWithTag(TAG_LOG, "onBindViewHolder, position = $position")
        // Registers this row's player so resetPlayer and the full-screen button can find it by
        // position.
        playerMap[position] = holder.player
        holder.player.setUp(JZDataSource(mVideo?.mp4_url), Jzvd.SCREEN_NORMAL, JZMediaSystem::class.java)
        // These listeners capture this bind's position and post their payloads to it.
        holder.player.setOnAutoCompleteListener {
            notifyItemChanged(position, "playerOnAutoComplete")
        }

        // showProgress keeps the latest state, so a later showProgressTrue bind can check that
        // waiting still holds.
        holder.player.setOnShowProgressListener { isWaitProgress ->
            showProgress = isWaitProgress
            if (isWaitProgress) {
                notifyItemChanged(position, "showProgressTrue")
            } else {
                notifyItemChanged(position, "showProgressFalse")
            }
        }
        holder.player.setOnPlayStateListener(object : VideoDetailPlayer.PlayStateListener {
            override fun onProgress2(progress: Int, progress1: Long, duration: Long) {
                // Only rows with a topic, activity or welfare entry post showJoinTopic, once
                // progress1 passes 7000, and only once until resetPlayer clears the flag.
                if (mTopicInfoBean != null || mActivityInfoBean != null || mPublicWelfare != null) {
                    if (progress1 > 7000) {
                        if (!joinTopicShown) {
                            joinTopicShown = true
                            notifyItemChanged(position, "showJoinTopic")
                        }
                    }
                }
            }

            override fun onPlaying() {
            }

            override fun onPause() {
            }

            override fun onPrepared() {
            }

            override fun onError() {
            }
        })

        // 处理videoSize的相关的逻辑
        holder.player.posterImageView.scaleType = ImageView.ScaleType.FIT_CENTER

        // Position 0 is made current and starts on bind, and its exposure report is sent here;
        // other rows start through resetPlayer.
        if (position == 0) {
            currentPlayer = holder.player
            exposureQuan(feedsBean)
            holder.player.startButton.performClick()
        }

        if ((mVideo?.width ?: 0) > (mVideo?.height ?: 0)) {
            // 说明视频是横屏
            layoutVideoPlayer(holder.surfaceContainer, holder.thumb, holder.llFullScreen, mVideo)

            // Entering full screen from the button also makes this row's player current, so
            // releasePlayer and resetPlayer act on it.
            holder.llFullScreen.setOnClickListener {
                isFullScreen = true
                currentPlayer = playerMap[position]
                currentPlayer?.gotoScreenFullscreen()
                trackContentClick(feedsBean, "full_screen")
            }

            // 处理宽度的逻辑
            val fullLayoutParams = holder.llFullScreen.layoutParams
            // elder_mode 0 keeps the 94dp button; any other value widens it to 118dp.
            if (KeyValueStore.getIntOrDefault("elder_mode", 0) == 0) {
                // 按钮
                fullLayoutParams.width = DensityUtils.dp2px(94f)
            } else {
                // 按钮
                fullLayoutParams.width = DensityUtils.dp2px(118f)
            }
        } else {
            // Portrait or unknown size: the player fills its frame and the full-screen button is
            // hidden.
            resetPlayerLayout(holder.surfaceContainer, holder.thumb, holder.llFullScreen)
        }

        // 设置背景图
        ImageLoader.loadImage(context, mVideo?.logo_url, holder.player.posterImageView)
        // A configuration change from the player is taken as leaving full screen.
        holder.player.setOnConfigurationChanged {
            this.isFullScreen = false
        }
        // 设置话题/活动/公益
        if (mTopicInfoBean != null) {
            // 话题
            holder.addTopicLl.visibility = View.VISIBLE

            // 话题的图片
            ImageLoader.loadImage(context, mTopicInfoBean.img_url, holder.topicImageView)
            holder.topicTv.text = mTopicInfoBean.name

            // 参与话题的逻辑的处理
            holder.addTopicLl.setOnClickListener {
                // tag_1 marks taps on the chip and tag_2 taps on the join entry, in all three
                // branches.
                RouteDispatcher.openRouteMap(mTopicInfoBean.route)
                trackContentClick(feedsBean, "tag_1")
            }
            // 参与话题/活动的逻辑的处理
            holder.join.text = "点击参与话题"
            holder.llEnter.setOnClickListener {
                RouteDispatcher.openRouteMap(mTopicInfoBean.route)
                trackContentClick(feedsBean, "tag_2")
            }
        } else if (mActivityInfoBean != null) {
            holder.addTopicLl.visibility = View.VISIBLE

            // 活动的图片
            ImageLoader.loadImage(context, mActivityInfoBean.img_url, holder.topicImageView)
            holder.topicTv.text = mActivityInfoBean.name
            holder.addTopicLl.setOnClickListener {
                RouteDispatcher.openRouteMap(mActivityInfoBean.route)
                trackContentClick(feedsBean, "tag_1")
            }

            // 参与话题/活动的逻辑的处理
            holder.join.text = "点击参与活动"
            holder.llEnter.setOnClickListener {
                RouteDispatcher.openRouteMap(mActivityInfoBean.route)
                trackContentClick(feedsBean, "tag_2")
            }
        } else if (mPublicWelfare != null) {
            holder.addTopicLl.visibility = View.VISIBLE
            // 公益的图片
            ImageLoader.loadImage(context, mPublicWelfare.small_content_pic_url, holder.topicImageView)
            holder.topicTv.text = mPublicWelfare.content

            // 监听公益的埋点的逻辑
            holder.addTopicLl.setOnClickListener {
                RouteDispatcher.openRouteMap(mPublicWelfare.route)
                trackContentClick(feedsBean, "tag_1")
            }

            // 点击参与公益活动
            holder.join.text = "点击参与公益活动"
            holder.llEnter.setOnClickListener {
                RouteDispatcher.openRouteMap(mPublicWelfare.route)
                trackContentClick(feedsBean, "tag_2")
            }
        } else {
            // Without an entry the chip is hidden, and the progress listener never posts
            // showJoinTopic for this row.
            holder.addTopicLl.visibility = View.GONE
        }
        // The join entry always starts hidden on a full bind; the showJoinTopic payload reveals
        // it.
        holder.llEnter.visibility = View.GONE

        // 头像的信息
        val userInfoBean = feedsBean.user_info
        holder.nameTv.text = userInfoBean?.name
        ImageLoader.loadImage(context, userInfoBean?.icon_url, holder.avatar)

        // 头像的路由的跳转
        holder.avatar.setOnClickListener {
            // Does nothing when the author or its route is missing.
            userInfoBean?.let { it1 -> userInfoBean.route?.let { it2 -> RouteDispatcher.openRouteMap(it2) } }
        }

        // The button shows only for an author with follow_state 0 whose id differs from
        // AccountManager.userId.
        if (userInfoBean != null && userInfoBean.follow_state == 0 && userInfoBean.id != AccountManager.userId) {
            // 设置关注的数据信息
            holder.followTv.visibility = View.VISIBLE
            holder.followTv.setOnClickListener {
                onClickFollow(feedsBean, userInfoBean, position)
            }

            // 处理不同的是适配的效果
            val followTvLayoutParams = holder.followTv.layoutParams
            val avatarLayoutParams = holder.avatar.layoutParams
            // A non-zero elder_mode enlarges the follow button and avatar and picks the larger
            // location icon.
            if (KeyValueStore.getIntOrDefault("elder_mode", 0) == 0) {
                // 关注的按钮
                followTvLayoutParams.width = DensityUtils.dp2px(64f)
                followTvLayoutParams.height = DensityUtils.dp2px(28f)

                // 头像
                avatarLayoutParams.width = DensityUtils.dp2px(36f)
                avatarLayoutParams.height = DensityUtils.dp2px(36f)

                holder.ivLocation.setImageResource(R.drawable.ic_location_18)
            } else {
                // 关注的按钮
                followTvLayoutParams.width = DensityUtils.dp2px(88f)
                followTvLayoutParams.height = DensityUtils.dp2px(44f)

                // 头像
                avatarLayoutParams.width = DensityUtils.dp2px(44f)
                avatarLayoutParams.height = DensityUtils.dp2px(44f)

                holder.ivLocation.setImageResource(R.drawable.ic_location_22)
            }
            holder.followTv.layoutParams = followTvLayoutParams
            holder.avatar.layoutParams = avatarLayoutParams
        } else {
            holder.followTv.visibility = View.GONE
        }

        // 描述的信息
        val text = mContent?.text
        // A null text becomes an empty string, which fits in two lines and is set as is.
        showRichText(feedsBean, holder.descriptionTv, text ?: "", holder.foldTv)

        holder.dateTv.text = feedsBean.create_date
        holder.locationTv.text = feedsBean.location_text

        // 设置组织的信息
        val groupInfo = feedsBean.group_info
        ImageLoader.loadImage(context, groupInfo?.logo_url, holder.groupAvatar)
        holder.groupAvatarTv.text = groupInfo?.name
        holder.groupAvatarTv.setOnClickListener {
            // The group name and logo both open the same group route.
            RouteDispatcher.openRouteMap(groupInfo?.route)
        }
        holder.groupAvatar.setOnClickListener {
            RouteDispatcher.openRouteMap(groupInfo?.route)
        }

        // 背景图片的点击.
        holder.playerMask.setOnClickListener {
            // Tapping the mask over the shrunk player closes the comment panel.
            postComment(position)
        }

        // 收起展示点击的逻辑
        holder.foldTv.setOnClickListener {
            // Folding runs showRichText again on the full text, which truncates it and re-adds the
            // expand span, then hides the fold control.
            val text = feedsBean.content?.text?:""
            showRichText(feedsBean, viewHolder!!.descriptionTv, text, viewHolder!!.foldTv)
            viewHolder!!.foldTv.visibility = View.GONE
            trackContentClick(feedsBean, "close")
        }

        // The next page is requested when the second-to-last row binds, or when the list holds one
        // feed; e.g. with 10 feeds, binding position 8 calls loadMoreData.
        if ((dataList.size == 1 && position == 0) || position == dataList.size - 2) {
            loadMoreData()
        }
    }

    /**
     * Looks up each view of the row layout once per holder, so full binds and payload handlers
     * reuse the same references.
     */
    class VideoDetailViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val player: VideoDetailPlayer = view.findViewById(R.id.player)
        val flPlayer: ConstraintLayout = view.findViewById(R.id.fl_player)
        val clComment: ConstraintLayout = view.findViewById(R.id.cl_comment)
        val clContainer: ConstraintLayout = view.findViewById(R.id.cl_container)
        val topicTv: TextView = view.findViewById(R.id.tv_topic)
        val topicImageView: RoundRectImageView = view.findViewById(R.id.rriv_topic)
        val nameTv: TextView = view.findViewById(R.id.tv_name)
        val avatar: RoundRectImageView = view.findViewById(R.id.rriv_avatar)
        val ivLocation: ImageView = view.findViewById(R.id.iv_location)
        val followTv: TextView = view.findViewById(R.id.tv_follow)
        val descriptionTv: TextView = view.findViewById(R.id.tv_desc)
        val dateTv: TextView = view.findViewById(R.id.tv_date)
        val locationTv: TextView = view.findViewById(R.id.tv_location)
        val foldTv: TextView = view.findViewById(R.id.tv_fold)
        val playerMask: View = view.findViewById(R.id.player_mask)
        val groupAvatar: RoundRectImageView = view.findViewById(R.id.rriv_top_avatar)
        val groupAvatarTv: TextView = view.findViewById(R.id.tv_group_name)
        val commentCountTv: TextView = view.findViewById(R.id.tv_comment_count)
        val addTopicLl: FrameLayout = view.findViewById(R.id.fl_topic)
        val llEnter: LinearLayout = view.findViewById(R.id.ll_join_topic)
        val join: TextView = view.findViewById(R.id.tv_join_topic)
        val llFullScreen: LinearLayout = view.findViewById(R.id.ll_full_screen)
        val commentRv: RecyclerView = view.findViewById(R.id.rv_list)
        val noCommentRl: RelativeLayout = view.findViewById(R.id.rl_content)
        val surfaceContainer: FrameLayout = view.findViewById(R.id.surface_container)
        val thumb: ImageView = view.findViewById(R.id.poster)
    }

    /**
     * Same fields as the content_exp map, except poi_tag_id is replaced by the tapped area string.
     */
    fun trackContentClick(feedBean: VideoDetailBean.FeedsBean, area: String) {
        val hashMap = LinkedHashMap<String, String>()
        hashMap["content_id"] = feedBean.id.toString()
        hashMap["group_id"] = feedBean.group_id.toString()
        hashMap["is_welfare"] = if (feedBean.public_welfare_info_v2 == null) "no" else "yes"
        hashMap["area"] = area
        hashMap["interest_tag_id"] = feedBean.content_tag?.tag_id.toString()
        hashMap["quan_kind"] = dataBean.quan_kind.toString()
        EventUtils.trackEventMap("content_click", hashMap)
    }

    /**
     * Folds the description to two lines. It measures s with the text view's paint at screen width
     * less 96dp; if more than two lines are needed it cuts near the end of line two, adds an
     * ellipsis and the two-character expand label, and attaches ExpandTextSpan to that label.
     */
    fun showRichText(feed: VideoDetailBean.FeedsBean, tvDesc: TextView, s: String,
                     flFold: TextView
    ) {
        // 处理富文本的点击事件
        tvDesc.movementMethod = ClickableLinkMovement.getInstance();

        // A negative width is clamped to 0 before the layout is built.
        val width = context.resources.displayMetrics.widthPixels - DensityUtils.dp2px(96f)
        val staticLayout = StaticLayout(s, tvDesc.paint, Math.max(width, 0), Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false)
        if (staticLayout.lineCount > 2) {
            // Index of the last character of line two, one before line three starts; e.g. line
            // three at 30 gives 29.
            val index = staticLayout.getLineStart(2) - 1
            Logger.logWithTag(TAG_LOG, "showRichText, index = $index")
            var richText: SpannableString
            val moreText: String
            // Below 18 the cut is at index, or one earlier when line three starts just past line
            // two's end; 18 to 22 cut at index; from 23 three more characters go, e.g. index 40
            // keeps the first 37.
            if (index < 18) {
                // 第三行紧接第二行结尾时, 多去掉一个字符
                if (staticLayout.getLineStart(2) == staticLayout.getLineEnd(1) + 1) {
                    moreText = s.substring(0, index - 1) + "... 展开"
                } else {
                    moreText = s.substring(0, index) + "... 展开"
                }
                richText = SpannableString(moreText)
            } else if (index < 23){
                moreText = s.substring(0, index) + "... 展开"
                richText = SpannableString(moreText)
            } else {
                // 其他场景. 常用index-3来处理
                moreText = s.substring(0, index - 3) + "... 展开"
                richText = SpannableString(moreText)
            }
            val spannableString = richText
            val expandTextSpan = ExpandTextSpan(tvDesc, s, flFold, this, feed)
            // The span covers only the last two characters, the expand label, so the ellipsis is
            // not clickable.
            val startIndex = moreText.length - 2
            val endIndex = moreText.length
            spannableString.setSpan(expandTextSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            tvDesc.text = spannableString
        } else {
            tvDesc.text = s
        }
    }

    /**
     * Lets the host react to comment changes, panel closing via onFullScreenRequested and new
     * pages; each call is skipped when no callback is set.
     */
    interface VideoDetailCallback {
        fun onCommentAdded()
        fun onCommentDeleted()
        fun onFullScreenRequested()
        fun onFeedsLoaded(feeds: List<VideoDetailBean.FeedsBean>)
    }
}

/*
 * Shows feeds as a vertically paged list, one video per screen, and keeps a bottom bar of comment,
 * like, favorite and share controls in step with whichever feed is snapped into view. initContent
 * binds the views, initView wires clicks, the adapter callback, the snap helper and the
 * orientation listener, and initData then fetches recommended feeds from a JSON descriptor passed
 * in the intent. mCurrentPos and mCurrentFeed are the shared state: the scroll listener sets them
 * when a swipe settles, and every like, favorite and comment request acts on mCurrentFeed and
 * patches its counts in place after a 200 response. EventBus carries share events in and like or
 * unlike events out.
 */
package cn.galvivo.pgcvideomaker.activity

import android.hardware.SensorManager
import android.os.Bundle
import android.text.TextUtils
import android.view.OrientationEventListener
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

import api.ApiClient

import quan.QuanApi

import cn.galvivo.pgcvideomaker.R
import cn.galvivo.pgcvideomaker.adapter.VideoDetailAdapter
import cn.galvivo.pgcvideomaker.bean.CommentBody
import cn.galvivo.pgcvideomaker.bean.QuanLikeBody
import cn.galvivo.pgcvideomaker.bean.VideoDetailBean
import cn.galvivo.pgcvideomaker.bean.VideoDetailDataBean
import cn.galvivo.pgcvideomaker.dialog.InputDialog
import cn.galvivo.pgcvideomaker.module_login.activity.HistoryLoginActivity
import cn.galvivo.pgcvideomaker.module_share.CommonShareEvent
import cn.galvivo.pgcvideomaker.view.CustomLayoutManager
import cn.galvivo.basics.mvc.SimpleBaseActivity
import cn.galvivo.ui.CustomEditText
import cn.galvivo.ui.CustomTextView
import com.blankj.utilcode.util.BarUtils
import cn.jzvd.Jzvd

import com.alibaba.android.arouter.facade.annotation.Route
import com.opensource.svgaplayer.SVGAImageView

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import app.network.autoDisposeSingle

import io.reactivex.functions.Consumer

import app.route.RouteDispatcher
import event.MessageEvent

import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import org.json.JSONObject

import app.util.DensityUtils
import app.util.JsonUtils
import app.util.Logger
import app.util.StringUtils
import utils.SvgaHelper
import util.ToastUtils2
import account.AccountManager

/**
 * Callers reach this screen through this route and must pass the feed descriptor as a JSON string
 * extra named "data", or initData closes the screen.
 */
@Route(path = "/main/video_detail")
class VideoDetailActivity : SimpleBaseActivity(), View.OnClickListener {
    companion object {
        private const val TAG = "VideoDetailActivity--"
    }

    /**
     * Positions in this list must match adapter positions, because the scroll listener and the
     * comment callbacks index it with the snapped position. initData swaps in the fetched list,
     * and feeds the adapter reports through onFeedsLoaded are appended to it.
     */
    var mDataList: MutableList<VideoDetailBean.FeedsBean> = mutableListOf()
    private lateinit var view_place_holder: View
    private lateinit var iv_back: ImageView
    private lateinit var iv_comment: ImageView
    private lateinit var iv_like: ImageView
    private lateinit var iv_fav: ImageView
    private lateinit var iv_like2: ImageView
    private lateinit var iv_fav2: ImageView
    private lateinit var iv_share: ImageView
    private lateinit var tv_comment: CustomTextView
    private lateinit var tv_comment2: CustomTextView
    private lateinit var cl_bottom: ConstraintLayout
    private lateinit var cl_bottom2: ConstraintLayout
    private lateinit var rv_list: RecyclerView
    private lateinit var fl_content: FrameLayout
    private lateinit var tv_comment_count: CustomTextView
    private lateinit var tv_like_count: CustomTextView
    private lateinit var tv_fav_count: CustomTextView
    private lateinit var tv_like_count2: CustomTextView
    private lateinit var tv_fav_count2: CustomTextView
    private lateinit var edit_text: CustomEditText
    private lateinit var svga_like: SVGAImageView
    private lateinit var svga_like2: SVGAImageView
    private var mAdapter: VideoDetailAdapter? = null
    private var mLayoutManager: CustomLayoutManager? = null
    /**
     * Starts as a default-constructed bean so clicks before any data arrive still have a non-null
     * target. Later it holds the same object reference as mDataList[mCurrentPos], so count and
     * state changes made here are also seen through the list.
     */
    private var mCurrentFeed: VideoDetailBean.FeedsBean = VideoDetailBean.FeedsBean()
    /**
     * Adapter position of the snapped feed; it starts at 0 to match the showFeed(0) call made when
     * the first response arrives.
     */
    private var mCurrentPos = 0

    override fun getLayoutId(): Int = R.layout.activity_video_detail

    /**
     * Views must be bound before adjustStatusBarPlaceholder and initView touch them, and initView
     * must run before initData because the response handler uses mAdapter.
     */
    override fun initContent(savedInstanceState: Bundle?) {
        view_place_holder = findViewById(R.id.view_place_holder)
        iv_back = findViewById(R.id.iv_back)
        iv_comment = findViewById(R.id.iv_comment)
        iv_like = findViewById(R.id.iv_like)
        iv_fav = findViewById(R.id.iv_fav)
        iv_like2 = findViewById(R.id.iv_like2)
        iv_fav2 = findViewById(R.id.iv_fav2)
        iv_share = findViewById(R.id.iv_share)
        tv_comment = findViewById(R.id.tv_comment)
        tv_comment2 = findViewById(R.id.tv_comment2)
        cl_bottom = findViewById(R.id.cl_bottom)
        cl_bottom2 = findViewById(R.id.cl_bottom2)
        rv_list = findViewById(R.id.rv_list)
        fl_content = findViewById(R.id.fl_content)
        tv_comment_count = findViewById(R.id.tv_comment_count)
        tv_like_count = findViewById(R.id.tv_like_count)
        tv_fav_count = findViewById(R.id.tv_fav_count)
        tv_like_count2 = findViewById(R.id.tv_like_count2)
        tv_fav_count2 = findViewById(R.id.tv_fav_count2)
        edit_text = findViewById(R.id.edit_text)
        svga_like = findViewById(R.id.svga_like)
        svga_like2 = findViewById(R.id.svga_like2)
        adjustStatusBarPlaceholder()

        initView()
        initData()
    }

    /**
     * Kept in a field so onDestroy can disable it and stop the sensor callbacks.
     */
    private var orientationEventListener: OrientationEventListener? = null

    private fun setupOrientationListener() {
        // Once this flag is set, the outer check skips every later reading, so this listener
        // requests full screen at most once.
        var hasRequestedFullScreen = false
        orientationEventListener = object : OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            override fun onOrientationChanged(orientation: Int) {
                Logger.logWithTag(TAG, "orientationEventListener, orientation = $orientation")
                // 任意方向达到临界点进入正向横屏
                if (!hasRequestedFullScreen) {
                    // Readings are in degrees; these windows are 90 and 270 plus or minus 10,
                    // meaning the device is held sideways either way. For example 95 triggers full
                    // screen for the current position, while 45 or the -1 reported when the device
                    // lies flat does nothing.
                    if (orientation in 80..100 || orientation in 260..280) {
                        hasRequestedFullScreen = true
                        mAdapter?.requestFullScreen(mCurrentPos)
                    } else hasRequestedFullScreen = false
                }
            }
        }

        // 这一步必不可少，否则不会回调onOrientationChanged()
        if (orientationEventListener?.canDetectOrientation() == true) orientationEventListener?.enable()
        else orientationEventListener?.disable()
    }


    /**
     * Makes the status bar transparent with light mode off, then sizes the placeholder view to the
     * status bar height so the content below starts under the bar instead of behind it.
     */
    private fun adjustStatusBarPlaceholder() {
        BarUtils.setStatusBarColor(this, resources.getColor(R.color.transparent))
        BarUtils.setStatusBarLightMode(this, false)
        val statusBarHeight = DensityUtils.getStatusBarHeight(this)
        val lp = view_place_holder.layoutParams
        lp.height = statusBarHeight
        view_place_holder.layoutParams = lp
    }

    private fun initView() {
        setupOrientationListener()
        // Needed because onMessageEvent is a subscriber; onDestroy unregisters it.
        EventBus.getDefault().register(this)
        iv_back.setOnClickListener(this)
        iv_comment.setOnClickListener(this)
        iv_like.setOnClickListener(this)
        iv_fav.setOnClickListener(this)
        iv_like2.setOnClickListener(this)
        iv_fav2.setOnClickListener(this)
        iv_share.setOnClickListener(this)
        tv_comment.setOnClickListener(this)
        tv_comment2.setOnClickListener(this)
        fl_content.setOnClickListener(this)

        // The adapter is built with the still-empty mDataList; fetched feeds reach it later
        // through appendFeeds.
        mAdapter = VideoDetailAdapter(this, mDataList, supportFragmentManager)
        rv_list.adapter = mAdapter
        mLayoutManager = CustomLayoutManager(this, RecyclerView.VERTICAL, false)
        rv_list.layoutManager = mLayoutManager
        rv_list.setHasFixedSize(true)

        // onCommentAdded and onCommentDeleted re-read the current feed from the list and
        // pre-increment or pre-decrement, so the stored and displayed counts change together: 5
        // becomes 6 on an add. onFullScreenRequested undoes what the iv_comment click does,
        // restoring the first bar and re-enabling paging.
        mAdapter?.setCallBack(object : VideoDetailAdapter.VideoDetailCallback {
            override fun onFullScreenRequested() {
                cl_bottom.visibility = View.VISIBLE
                cl_bottom2.visibility = View.GONE
                mLayoutManager?.scrollEnabled = true
            }

            override fun onFeedsLoaded(feeds: List<VideoDetailBean.FeedsBean>) {
                mDataList.addAll(feeds)
            }

            override fun onCommentDeleted() {
                mCurrentFeed = mDataList[mCurrentPos]
                tv_comment_count.text = (--mCurrentFeed.comment_count).toString()
            }

            override fun onCommentAdded() {
                mCurrentFeed = mDataList[mCurrentPos]
                tv_comment_count.text = (++mCurrentFeed.comment_count).toString()
            }
        })

        // 对视频上下滑动做滑动切换处理
        val helper = PagerSnapHelper()
        // The snap helper makes each fling settle on exactly one item, which gives the
        // one-video-per-page behaviour.
        helper.attachToRecyclerView(rv_list)
        rv_list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Acting only at idle reads the position once the snap has finished rather than on
                // every intermediate scroll frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // 获取当前视频播放的位置
                    val view = helper.findSnapView(mLayoutManager)
                    // findSnapView gives null when nothing is attached; -1 then fails the bounds
                    // check below and nothing changes.
                    val currentPos = view?.let { mLayoutManager!!.getPosition(it) } ?: -1
                    Logger.logWithTag(TAG, "onScrollStateChanged, currentPos = $currentPos, " +
                            "mDataList.size = ${mDataList.size}")
                    // 滑动到第几页，实际上是该页下的数据
                    if (currentPos >= 0 && currentPos < mDataList.size) {
                        val bean = mDataList[currentPos]
                        // A content click with "up" is tracked only when moving to a higher
                        // position, that is swiping to the next video; exposure, player reset and
                        // showFeed run on every settle, even one back on the same position.
                        // mCurrentPos is assigned afterwards because this comparison needs the old
                        // value.
                        if (currentPos > mCurrentPos) mAdapter?.trackContentClick(bean, "up")
                        mAdapter?.exposureQuan(bean)
                        mCurrentPos = currentPos
                        mAdapter?.resetPlayer(currentPos)
                        showFeed(currentPos)
                    }
                }
            }
        })
    }

    /**
     * Precondition: currentPos is a valid index into mDataList. Both bars get the same counts;
     * filled icons are shared, while the unfilled like and favorite icons differ between the two
     * bars.
     */
    private fun showFeed(currentPos: Int) {
        mCurrentFeed = mDataList[currentPos]
        // 显示对应状态值
        tv_comment_count.text = mCurrentFeed.comment_count.toString()
        tv_fav_count.text = mCurrentFeed.fav_count.toString()
        tv_like_count.text = mCurrentFeed.like_count.toString()
        tv_fav_count2.text = mCurrentFeed.fav_count.toString()
        tv_like_count2.text = mCurrentFeed.like_count.toString()

        if (mCurrentFeed.like_state) {
            iv_like.setImageResource(R.drawable.icon_like_red)
            iv_like2.setImageResource(R.drawable.icon_like_red)
        } else {
            iv_like.setImageResource(R.drawable.icon_like)
            iv_like2.setImageResource(R.drawable.comment_icon_unlike)
        }
        if (mCurrentFeed.fav_state) {
            iv_fav.setImageResource(R.drawable.icon_favorite_yellow)
            iv_fav2.setImageResource(R.drawable.icon_favorite_yellow)
        } else {
            iv_fav.setImageResource(R.drawable.icon_favorite)
            iv_fav2.setImageResource(R.drawable.icon_favorite_yellow_stroke)
        }
    }

    /**
     * A missing or empty "data" extra shows a toast and closes the screen. A response counts as
     * good only with state 200 and non-null data and feeds; otherwise the server message is shown
     * and the screen closes. A network error only shows a toast and leaves the screen open with no
     * feeds.
     */
    fun initData() {
        val data = intent?.getStringExtra("data") ?: ""
        // 若 intent.data 为空，结束界面
        if (StringUtils.isEmpty(data)) {
            ToastUtils2.showShort(getString(R.string.data_is_invalid))
            finish()
            return
        }

        Logger.logWithTag(TAG, "initData")
        val bean: VideoDetailDataBean = JsonUtils.fromJson(data, VideoDetailDataBean::class.java)
        val disposable = ApiClient.create(QuanApi::class.java)
            .getQuanRecommendInQuan(bean.obj_id, bean.feed_kind, 10, bean.quan_id,
                bean.quan_kind)
        disposable.autoDisposeSingle(this).subscribe(Consumer {
            if (it.state == 200 && it.data != null && it.data.feeds != null) {
                Logger.logWithTag(TAG, "it.data.feeds.size = ${it.data.feeds.size}")
                mDataList = it.data.feeds
                mAdapter?.dataBean = bean
                mAdapter?.appendFeeds(mDataList)
                // Index 0 is shown first and matches the initial mCurrentPos of 0. An empty feed
                // list shows no feed.
                if (mDataList.isNotEmpty()) showFeed(0)
            } else {
                ToastUtils2.showShortWithContext(this, it.msg)
                finish()
            }
        }, Consumer { ToastUtils2.showShortWithContext(this, getString(R.string.network_error)) })
    }

    /**
     * Commenting, liking, favoriting and sharing all require a logged-in account; without one the
     * login screen opens and nothing else happens. Opening the comment panel does not require
     * login.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_comment, R.id.tv_comment2 -> {
                if (!AccountManager.isLoggedIn) {
                    HistoryLoginActivity.start(context)
                    return
                }
                val dialog = InputDialog()
                dialog.setOnSendListener { postComment(it) }
                dialog.show(supportFragmentManager, "InputDialog")
            }
            R.id.iv_back -> finish()
            // Swaps to the second bar and locks paging so the user cannot swipe away while
            // comments are shown; onFullScreenRequested is what unlocks it again.
            R.id.iv_comment -> {
                cl_bottom.visibility = View.GONE
                cl_bottom2.visibility = View.VISIBLE
                Logger.logWithTag(TAG, "iv_comment, mAdapter = $mAdapter")
                mAdapter?.showComment(mCurrentFeed, mCurrentPos)
                mLayoutManager?.scrollEnabled = false
            }
            R.id.iv_like, R.id.iv_like2 -> {
                if (!AccountManager.isLoggedIn) {
                    HistoryLoginActivity.start(context)
                    return
                }
                // Chooses the request from the current state; the state itself only flips once the
                // server answers with 200.
                if (mCurrentFeed.like_state) unlikeFeed() else likeFeed()
            }
            R.id.iv_fav, R.id.iv_fav2 -> {
                if (!AccountManager.isLoggedIn) {
                    HistoryLoginActivity.start(context)
                    return
                }
                if (mCurrentFeed.fav_state) cancelFavorite() else addFavorite()
            }
            R.id.iv_share -> {
                if (!AccountManager.isLoggedIn) {
                    HistoryLoginActivity.start(context)
                    return
                }
                RouteDispatcher.openRouteMap(mCurrentFeed.share_route)
            }
            // Tapping the overlay hides the soft keyboard and the overlay itself.
            R.id.fl_content -> {
                edit_text.let { DensityUtils.hideSoftInput(it) }
                fl_content.visibility = View.GONE
            }
        }
    }

    /**
     * Only a 200 response updates both icons, the state and the count, for example 3 becoming 4;
     * both branches show the server message, and a network failure shows a generic failure text.
     */
    private fun addFavorite() {
        val disposable = ApiClient.create(QuanApi::class.java).addFavorite(mCurrentFeed.id)
        disposable.autoDisposeSingle(this).subscribe(Consumer {
            if (it.state == 200) {
                iv_fav.setImageResource(R.drawable.icon_favorite_yellow)
                iv_fav2.setImageResource(R.drawable.icon_favorite_yellow)
                mCurrentFeed.fav_state = true
                mCurrentFeed.fav_count++
                tv_fav_count.text = mCurrentFeed.fav_count.toString()
                tv_fav_count2.text = mCurrentFeed.fav_count.toString()
                ToastUtils2.showShortWithContext(this, it.msg)
            } else {
                ToastUtils2.showShortWithContext(this, it.msg)
            }
        }, Consumer { ToastUtils2.showShortWithContext(this,
            getString(R.string.add_favorite_failed)) })
    }

    /**
     * Mirrors addFavorite: on a 200 response the state clears and the count drops by one, for
     * example 4 becoming 3.
     */
    private fun cancelFavorite() {
        val disposable = ApiClient.create(QuanApi::class.java).cancelFavorite(mCurrentFeed.id)
        disposable.autoDisposeSingle(this).subscribe(Consumer {
            if (it.state == 200) {
                iv_fav.setImageResource(R.drawable.icon_favorite)
                iv_fav2.setImageResource(R.drawable.icon_favorite_yellow_stroke)
                mCurrentFeed.fav_state = false
                mCurrentFeed.fav_count--
                tv_fav_count.text = mCurrentFeed.fav_count.toString()
                tv_fav_count2.text = mCurrentFeed.fav_count.toString()
                ToastUtils2.showShortWithContext(this, it.msg)
            } else {
                ToastUtils2.showShortWithContext(this, it.msg)
            }
        }, Consumer { ToastUtils2.showShortWithContext(this,
            getString(R.string.remove_favorite_failed)) })
    }

    /**
     * Releases the player, drops the EventBus subscription made in initView and stops orientation
     * readings.
     */
    override fun onDestroy() {
        super.onDestroy()
        mAdapter?.releasePlayer()
        EventBus.getDefault().unregister(this)
        orientationEventListener?.disable()
    }

    /**
     * Runs on the main thread; a null event or message is ignored, and of the options only
     * "delete" closes the screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: CommonShareEvent?) {
        if (event?.msg == null) return
        val option = event.msg.getString("option")
        if (TextUtils.equals(option, "delete")) finish()
    }

    /**
     * Player exceptions here are logged instead of being allowed to break the pause lifecycle.
     */
    override fun onPause() {
        super.onPause()
        try {
            Jzvd.goOnPlayOnPause()
        } catch (e: Exception) {
            Logger.logException(e)
        }
    }

    /**
     * Same guarding as onPause, so a player failure on resume is only logged.
     */
    override fun onResume() {
        super.onResume()
        try {
            Jzvd.goOnPlayOnResume()
        } catch (e: Exception) {
            Logger.logException(e)
        }
    }

    /**
     * Needs state 200 and non-null data; a returned route is opened first, then the count is
     * pre-incremented and the new comment handed to the adapter for the current position. Only the
     * first bar's comment count is updated here.
     */
    private fun postComment(content: String) {
        val body = CommentBody()
        body.content = content
        val disposable = ApiClient.create(QuanApi::class.java).addComment(body, mCurrentFeed.id)
        disposable.autoDisposeSingle(this).subscribe(Consumer {
            if (it.state == 200 && it.data != null) {
                if (it.data.route != null) RouteDispatcher.openRouteMap(it.data.route)
                tv_comment_count.text = (++mCurrentFeed.comment_count).toString()
                mAdapter?.addComment(it.data, mCurrentPos)
            } else ToastUtils2.showShortWithContext(this, it.msg)
        }, Consumer { ToastUtils2.showShortWithContext(this,
            getString(R.string.comment_feed_failed)) })
    }

    /**
     * The success flag lets a single check show the server message for every non-success response,
     * while failures of the request itself show a fixed failure text.
     */
    private fun likeFeed() {
        val body = QuanLikeBody()
        body.place = "video_detail"
        val disposable = ApiClient.create(QuanApi::class.java).likeQuan(mCurrentFeed.id, body)
        disposable.autoDisposeSingle(this).subscribe(Consumer {
            var success = false
            if (it.state == 200 && it.data != null) {
                success = true
                RouteDispatcher.openRouteMap(it.data.route)
                // The like animation plays on both animation views so whichever bar is visible
                // shows it.
                SvgaHelper.play("video_detail_like.svga", svga_like, null)
                SvgaHelper.play("video_detail_like.svga", svga_like2, null)
                iv_like.setImageResource(R.drawable.icon_like_red)
                iv_like2.setImageResource(R.drawable.icon_like_red)
                mCurrentFeed.like_state = true
                mCurrentFeed.like_count++
                tv_like_count.text = mCurrentFeed.like_count.toString()
                tv_like_count2.text = mCurrentFeed.like_count.toString()
                // The posted event has the shape {"option":"evvivo_like","data":{"id":<feed id>}}.
                // The "evvivo_unlike" event in unlikeFeed uses the same shape.
                val data = JSONObject()
                val optionData = JSONObject()
                try {
                    optionData.put("id", mCurrentFeed.id)
                    data.put("data", optionData)
                    data.put("option", "evvivo_like")
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                // Broadcasts the like so other EventBus subscribers can update the same feed.
                EventBus.getDefault().post(MessageEvent(data))
            }
            if (!success) ToastUtils2.showShortWithContext(this, it.msg)
        }, Consumer { ToastUtils2.showShortWithContext(this, getString(R.string.quan_like_failed)) })
    }

    /**
     * Unlike needs only state 200, not response data; on success it clears the state, drops the
     * count by one and posts the matching unlike event.
     */
    private fun unlikeFeed() {
        val disposable = ApiClient.create(QuanApi::class.java).unlikeQuan(mCurrentFeed.id)
        disposable.autoDisposeSingle(this).subscribe(Consumer {
            if (it.state == 200) {
                iv_like.setImageResource(R.drawable.icon_like)
                iv_like2.setImageResource(R.drawable.comment_icon_unlike)
                mCurrentFeed.like_state = false
                mCurrentFeed.like_count--
                tv_like_count.text = mCurrentFeed.like_count.toString()
                tv_like_count2.text = mCurrentFeed.like_count.toString()
                val data = JSONObject()
                val optionData = JSONObject()
                try {
                    optionData.put("id", mCurrentFeed.id)
                    data.put("data", optionData)
                    data.put("option", "evvivo_unlike")
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                EventBus.getDefault().post(MessageEvent(data))
            } else {
                ToastUtils2.showShortWithContext(this, it.msg)
            }
        }, Consumer { ToastUtils2.showShortWithContext(this,
            getString(R.string.quan_unlike_failed)) })
    }

}

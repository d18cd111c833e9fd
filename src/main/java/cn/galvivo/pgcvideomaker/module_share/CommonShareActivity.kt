/*
 * Shows a share panel for one item, identified by kind, id and place, and reports every outcome as
 * a CommonShareEvent on EventBus. On start it binds the views, sets up the two lists, reads the
 * item from the intent and asks the presenter for the share channels and actions. A channel tap
 * goes through shareToChannel, either straight to presenter.commonShare or to a friend or group
 * picker whose pick comes back in onActivityResult. An action tap either follows a route, asks
 * first in a dialog, or posts the action to CommonShareApi. The kind, id and place fields are set
 * once in parseIntentData, and every later request and event reads them.
 */
package cn.galvivo.pgcvideomaker.module_share

import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import account.AccountManager

import com.uber.autodispose.AutoDispose

import app.dialog.BaseDialog
import app.dialog.CommonDialog
import app.dialog.DialogHelper

import org.greenrobot.eventbus.EventBus

import request.RequestManager

import app.route.RouteDispatcher

import app.util.DensityUtils
import app.util.ImageLoader
import app.util.JsonUtils
import app.util.Logger
import app.util.StringUtils
import util.ToastUtils2

import cn.galvivo.basics.mvp.MvpBaseActivity
import cn.galvivo.pgcvideomaker.R
import cn.galvivo.pgcvideomaker.module_share.bean.CharityBean
import cn.galvivo.pgcvideomaker.module_share.bean.CommonActionBean
import cn.galvivo.pgcvideomaker.module_share.bean.CommonShareBean
import cn.galvivo.pgcvideomaker.module_share.bean.RequestShareBody
import cn.galvivo.pgcvideomaker.module_share.bean.ShareBean
import cn.galvivo.pgcvideomaker.module_share.bean.ShareObject
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils

import com.alibaba.android.arouter.facade.annotation.Route
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File

import org.json.JSONException
import org.json.JSONObject

/**
 * Registered with ARouter under this path, so other screens open it through the router by path.
 */
@Route(path = "/share/common_share")
class CommonShareActivity : MvpBaseActivity<CommonShareContract.Presenter>(), CommonShareView {

    private lateinit var recycler_top: RecyclerView
    private lateinit var mRootView: ConstraintLayout
    private lateinit var container: ConstraintLayout
    private lateinit var recycler_bottom: RecyclerView
    private lateinit var iv_close: ImageView
    private lateinit var iv_topic_shoot: ImageView
    private lateinit var scroll_view: ScrollView
    private lateinit var cv_charity: CardView
    private lateinit var tv_charityTitle: TextView
    private lateinit var iv_charigeIcon: ImageView
    private lateinit var ll_charity: LinearLayout

    /**
     * Created in initView and used only in responseCommonShare; the safe call there means nothing
     * is shared while it is still null.
     */
    private var mShare: ShareProxy? = null
    /**
     * Filled in parseIntentData from one of two intent extras; both branches leave it non-null, so
     * the later null checks only guard its fields.
     */
    private var mRequestShareBody: RequestShareBody? = null
    /**
     * Set only when DialogHelper returns a dialog; dismissLoadingDialog checks isInitialized, so
     * dismissing before any dialog was shown does nothing.
     */
    private lateinit var pd: BaseDialog
    val TAG = "CommonShareActivity"
    /**
     * Request code for the friend picker (100); GROUP_SHARE_CODE (101) marks the group picker, and
     * onActivityResult tells the two apart by these codes.
     */
    val SHARE_CODE = 100
    /**
     * Copies of the request body's fields, with an empty string when a field is missing; every
     * postAction body and every event payload reads these three.
     */
    private var kind = ""
    private var id = ""
    private var place = ""

    companion object {
        const val GROUP_SHARE_CODE = 101
        const val START_FROM_VIDEO_DETAIL_ACTIVITY: String = "from_video_detail"
    }

    // 处理公益相关逻辑
    fun handleCharityInfo(charity: CharityBean?) {
        // The card shows only when all three hold: a charity is present, its icon_url is non-empty
        // and its title is non-empty. For example, a title with a blank icon_url hides the card.
        if (charity == null || StringUtils.isEmpty(charity.icon_url) || StringUtils.isEmpty(charity.title)) {
            cv_charity.visibility = View.GONE
        } else {
            cv_charity.visibility = View.VISIBLE
            val url = charity.icon_url
            ImageLoader.loadCropped(this, url, 0, iv_charigeIcon)
            tv_charityTitle.text = charity.title
            // A missing or unreadable background_color (not a color such as "#RRGGBB") keeps the
            // card's own background.
            try {
                ll_charity.setBackgroundColor(Color.parseColor(charity.background_color))
            } catch (e: Exception) {
                Logger.logException(e)
            }
        }
    }


    override fun getLayoutId(): Int {
        return R.layout.activity_common_share
    }

    override fun initData(savedInstanceState: Bundle?) {
        // Every lateinit view is bound before initView, because initView already sets layout
        // managers and adapters on the lists.
        mRootView = findViewById(R.id.mRootView)
        container = findViewById(R.id.container)
        recycler_top = findViewById(R.id.recycler_top)
        recycler_bottom = findViewById(R.id.recycler_bottom)
        iv_close = findViewById(R.id.iv_close)
        iv_topic_shoot = findViewById(R.id.iv_topic_shoot)
        scroll_view = findViewById(R.id.scroll_view)
        cv_charity = findViewById(R.id.cv_charity)
        tv_charityTitle = findViewById(R.id.tv_charityTitle)
        iv_charigeIcon = findViewById(R.id.iv_charigeIcon)
        ll_charity = findViewById(R.id.ll_charity)
        initView()

        // Must follow initView, since it starts the list request whose response adds data to the
        // adapters created there.
        parseIntentData()
        initListener()
        playEnterAnimations(container, mRootView)
    }

    private fun initView() {
        // 未登录时跳转登录页面
        if (!AccountManager.isLoggedIn) {
            // finish here goes through the overridden finish below, so the exit animation still
            // plays on the way to the login screen.
            RouteDispatcher.buildPostcard("/login/history_login_activity","").navigation()
            finish()
        }
        mShare = ShareProxy(this)
        mCommonShareAdapter = CommonShareAdapter()
        mCommonShareActionAdapter = CommonShareActionAdapter()



        // Share channels sit in a four-column grid; the decoration below adds 15dp above every
        // cell, first row included, which spaces the rows.
        val layoutManager = GridLayoutManager(this, 4)
        recycler_top.run {
            this.layoutManager = layoutManager
            addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    outRect.top = SizeUtils.dp2px(15f)
                }
            })
        }

        // Actions are laid out in a single horizontal row.
        val actionLayoutManager = LinearLayoutManager(this).apply {
            orientation = LinearLayoutManager.HORIZONTAL
        }

        recycler_bottom.run {
            this.layoutManager = actionLayoutManager
        }

        recycler_top.adapter = mCommonShareAdapter

        recycler_bottom.adapter = mCommonShareActionAdapter
    }

    /**
     * Assigned in initView, so any use before initView runs throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mCommonShareAdapter: CommonShareAdapter
    private lateinit var mCommonShareActionAdapter: CommonShareActionAdapter

    private fun initListener() {
        iv_close.setOnClickListener {
            finish()
        }

        // A tap on the root view, which gets the clicks no child takes, closes the panel as well.
        mRootView.setOnClickListener {
            finish()
        }

        // Items without a channel are ignored. Channel 16 sends its prepare event only after a
        // friend is picked, in onActivityResult, so it is skipped here. Every other channel sends
        // prepare right after shareToChannel, even when shareToChannel did nothing because the
        // needed app is missing.
        mCommonShareAdapter.setOnItemClickListener { adapter, _, position ->
            val bean = adapter.data[position] as ShareBean
            val channel = bean.channel
            if (channel != null) {
                val mChannel = channel.toInt()
                shareToChannel(mChannel)
                if (channel.toInt() != 16) {
                    sendEvvivoShareEvent(false, mChannel, "prepare", false)
                }
            }
        }

        // Three cases apply. With a route, the route JSON goes to RouteDispatcher, success is
        // reported and the panel closes. Without a route, a null action is only logged. Otherwise
        // the action is sent to the server, after a confirmation dialog when the item has one.
        mCommonShareActionAdapter.setOnItemClickListener { adapter, _, position ->
            val item = adapter.data[position] as CommonShareResponse.CommonShareAction
            val route = item.route
            if (route != null) {
                val jsonObject = JsonUtils.toJSONObject(route)
                RouteDispatcher.handleRoute(jsonObject)
                sendEvvivoActionEvent(true, item.action!!) // 成功关闭面板
                finish()
            } else {
                if (item.action == null) {
                    Logger.logEmpty(TAG, "action is null")
                } else {
                    if (item.dialog != null) {
                        showGroupManagementDialog(item)
                    } else {
                        // Built fresh from the kind, id and place fields rather than from
                        // mRequestShareBody, so task_ids is not part of this request.
                        val requestShareBody = RequestShareBody()
                        requestShareBody.id = id
                        requestShareBody.kind = kind
                        requestShareBody.place = place
                        requestShareBody.action = item.action
                        // The request runs on the io scheduler and its result is handled on the
                        // main thread. AutoDispose ends the subscription at ON_DESTROY, so neither
                        // callback runs on a destroyed activity.
                        RequestManager.create(CommonShareApi::class.java)
                            .postAction(requestShareBody)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .`as`(
                                AutoDispose.autoDisposable(
                                    AndroidLifecycleScopeProvider.from(
                                        lifecycle,
                                        Lifecycle.Event.ON_DESTROY
                                    )
                                )
                            )
                            .subscribe(
                                { response ->
                                    responseCommonAction(
                                        response.state,
                                        response.msg,
                                        item.action,
                                        response.data
                                    )
                                }, {
                                    // A network error is reported like a failed server response:
                                    // state 0 with a fixed message. Evvivo then still receives a
                                    // failure event.
                                    responseCommonAction(
                                        0,
                                        "请求失败",
                                        item.action,
                                        null
                                    )
                                }
                            )
                    }
                }
            }
        }

    }

    /**
     * Dialog texts come from item.dialog. Confirm sends the same postAction request as the direct
     * path in initListener.
     */
    private fun showGroupManagementDialog(item: CommonShareResponse.CommonShareAction) {
        val dialog = CommonDialog(this)
        dialog.setDialogTitle(item.dialog!!.title)
        dialog.setMessage(item.dialog!!.content)
        dialog.setCancelText(item.dialog!!.leftBtn)
        dialog.setConfirmText(item.dialog!!.rightBtn)
        dialog.setClickListener(object : CommonDialog.ButtonListener {
            override fun onConfirm() {
                val requestShareBody = RequestShareBody()
                requestShareBody.id = id
                requestShareBody.kind = kind
                requestShareBody.place = place
                requestShareBody.action = item.action
                RequestManager.create(CommonShareApi::class.java)
                    .postAction(requestShareBody)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .`as`(
                        AutoDispose.autoDisposable(
                            AndroidLifecycleScopeProvider.from(
                                lifecycle,
                                Lifecycle.Event.ON_DESTROY
                            )
                        )
                    )
                    .subscribe(
                        { response ->
                            responseCommonAction(
                                response.state,
                                response.msg,
                                item.action,
                                response.data
                            )
                        }, {
                            // As in the direct path, a network error is turned into state 0 with a
                            // fixed message, so a failure event is still sent.
                            responseCommonAction(
                                0,
                                "请求失败", item.action, null
                            )
                        }
                    )
            }

            override fun onCancel() {
                dismiss()
            }
        })
        dialog.show()
    }

    /**
     * Two intent formats are accepted, and "data" wins when present. For example, data =
     * {"kind":"video","id":"42"} gives kind "video", id "42" and place "", since optString falls
     * back to "" for missing keys. If "data" is not valid JSON, the catch leaves a fresh
     * RequestShareBody with its own defaults.
     */
    private fun parseIntentData() {
        val data = intent.getStringExtra("data")
        if (!data.isNullOrEmpty()) {
            mRequestShareBody = RequestShareBody()
            try {
                val jsonObject = JSONObject(data)
                mRequestShareBody?.kind = jsonObject.optString("kind", "").toString()
                mRequestShareBody?.id = jsonObject.optString("id", "").toString()
                mRequestShareBody?.place = jsonObject.optString("place", "").toString()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        } else {
            val requestShareBodyJson = intent.getStringExtra("mRequestShareBody")
            // The other format is a whole serialized RequestShareBody; an empty extra or a failed
            // parse falls through to the empty body below.
            if (!requestShareBodyJson.isNullOrEmpty()) {
                mRequestShareBody =
                    JsonUtils.fromJson(requestShareBodyJson, RequestShareBody::class.java)
            }
            if (mRequestShareBody == null) {
                mRequestShareBody = RequestShareBody()
            }
        }

        // task_ids is added whichever format supplied the body.
        val hasTask = intent.hasExtra("task_ids")
        if (hasTask) {
            mRequestShareBody?.task_ids = intent.getStringArrayListExtra("task_ids")
        }

        // Null fields become empty strings here, so the later requests and events never carry null
        // for these three.
        kind = if (mRequestShareBody?.kind != null) mRequestShareBody!!.kind else ""
        id = if (mRequestShareBody?.id != null) mRequestShareBody!!.id else ""
        place = if (mRequestShareBody?.place != null) mRequestShareBody!!.place else ""
        Logger.logWithTag(TAG, "mInitData, kind = $kind, id = $id, place = $place")
        // Sent last, once kind, id and place are set, because the presenter receives them as
        // arguments.
        getPresenter().getCommonShareList(id, kind, place)
    }

    override fun initPresenter(): CommonShareContract.Presenter {
        return CommonSharePresenter(this)
    }

    /**
     * 向Hippy发送分享事件
     * @param success Boolean，分享事件的结果
     */
    private fun sendEvvivoShareEvent(success: Boolean, channel: Int, option: String, show: Boolean) {
        // The event has the shape {"option": option, "data": {success, id, kind, place, channel}}.
        // For example, a finished WeChat share posts option "forward" with success true and
        // channel 1.
        var jsonObjectParam: JSONObject
        val jsonObject = JSONObject()
        try {
            jsonObject.put("option", option)
            jsonObjectParam = JSONObject()
            jsonObjectParam.put("success", success)
            jsonObjectParam.put("id", id.toString())
            jsonObjectParam.put("kind", kind)
            jsonObjectParam.put("place", place)
            jsonObjectParam.put("channel", channel)
            jsonObject.put("data", jsonObjectParam)
            Logger.logWithTag(TAG, "sendToEvvivoShareEvent: $jsonObject")
        } catch (e: JSONException) {
            Logger.logException(e)
        }

        // Posted even if building the JSON threw part-way, in which case the object holds only the
        // keys put before the exception.
        EventBus.getDefault().post(CommonShareEvent(jsonObject))

        // Only the "forward" calls pass show = true, so a "prepare" event leaves the panel open.
        if (show) {
            mRootView.postDelayed({ finish() }, 500)
        }
    }

    /**
     * 向Hippy发送动作事件
     * @param success Boolean，动作事件的结果
     * @param actionType 动作类型
     */
    private fun sendEvvivoActionEvent(success: Boolean, actionType: String) {
        // Unlike the share event, this payload has no id, kind, place or channel, and it always
        // closes the panel after 500 ms.
        var jsonObjectParam: JSONObject
        val jsonObject = JSONObject()
        try {
            // The action name, and the result under "data" as the share event carries it.
            jsonObject.put("option", actionType)
            jsonObjectParam = JSONObject()
            jsonObjectParam.put("success", success)
            jsonObject.put("data", jsonObjectParam)
            Logger.logWithTag(TAG, "sendToEvvivoActionEvent: $jsonObject")
        } catch (e: JSONException) {
            Logger.logException(e)
        }

        EventBus.getDefault().post(CommonShareEvent(jsonObject))
        mRootView.postDelayed({ finish() }, 500)
    }


    override fun showSuccessView(data: CommonShareResponse) {
        // Only logs; the lists are filled through responseCommonShareList instead.
        Logger.logWithTag(TAG, "data=$data")
    }


    /**
     * 按渠道分享
     */
    private fun shareToChannel(channel: Int) {
        // Channels 1 and 2 need WeChat installed and 6 needs QQ; without the app, the tap does
        // nothing here. The last argument is 0, the slot that onActivityResult fills with the
        // picked byUserId. Channels 16 and 18 open pickers whose results come back by request
        // code. Any other number is ignored.
        when (channel) {
            1 -> if (ShareProxy.isWeChatInstalled()) {
                getPresenter().commonShare(id, kind, channel, place, 0)
            }

            2 -> if (ShareProxy.isWeChatInstalled()) {
                getPresenter().commonShare(id, kind, channel, place, 0)
            }

            6 -> if (ShareProxy.isQqInstalled()) {
                getPresenter().commonShare(id, kind, channel, place, 0)
            }

            16 -> {
                RouteDispatcher
                    .buildPostcard("/chat/friend_list","")
                    .withInt("byUserId", AccountManager.userId)
                    .withBoolean("is_from_share",true)
                    .navigation(this,SHARE_CODE)
            }

            18 -> {
                RouteDispatcher
                    .buildPostcard("/chat/group_list", "")
                    .navigation(this, GROUP_SHARE_CODE)
            }
        }
    }

    /**
     * 显示下载图片后的界面
     */
    override fun showDownloadPic(file: File?) {
        // A null file leaves the panel unchanged.
        if (file != null) {
            var bitmap = BitmapFactory.decodeFile(file.absolutePath)
            // Scales the image to the screen width minus 16dp on each side. For example, on a
            // 1080px-wide screen at 3x density the target is 1080 - 96 = 984px; a 1968px-wide
            // bitmap gets a scale of 0.5, and its height shrinks by the same factor.
            val scale: Float =
                (ScreenUtils.getScreenWidth() - DensityUtils.dp2px(16f) * 2) * 1.0f / bitmap.width
            val matrix = Matrix()
            matrix.postScale(scale, scale) // 长和宽放大缩小的比例
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, false)
            iv_topic_shoot.setImageBitmap(bitmap)
            scroll_view.visibility = View.VISIBLE
            // The first "snapshot" action is renamed to "snapshot_save", so its next tap posts
            // that action instead. The break limits the change to one item, and indexOf gives the
            // position to redraw.
            for (item in mCommonShareActionAdapter.data) {
                val bean = item as CommonShareResponse.CommonShareAction
                if (bean.action == "snapshot") {
                    bean.title = "保存图片"
                    bean.action = "snapshot_save"
                    val indexOf: Int = mCommonShareActionAdapter.data.indexOf(bean)
                    mCommonShareActionAdapter.notifyItemChanged(indexOf)
                    break
                }
            }
        }
    }

    private fun playEnterAnimations(view: View, rootView: View) {
        val scaleAnimation = AnimationUtils.loadAnimation(
            this,
            R.anim.share_panel_enter
        ) // 子view执行动画
        val alphaAnimation = AnimationUtils.loadAnimation(
            this,
            R.anim.share_background_enter
        ) // 父view执行动画
        // The panel scale and the background fade start together.
        view.startAnimation(scaleAnimation)
        rootView.startAnimation(alphaAnimation)
    }

    private fun playExitAnimation(view: View) {
        val exitAnimation = AnimationUtils.loadAnimation(
            this,
            R.anim.share_panel_exit
        )
        // Started on the container just before the activity finishes.
        view.startAnimation(exitAnimation)
    }


    override fun showErrorView() {

    }

    override fun dismiss() {
        finish()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker sends nothing. A missing extra yields 0.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                SHARE_CODE -> {
                    val byUserId = data?.getIntExtra("byUserId", 0) ?: 0
                    // The picked friend's id goes in the last argument, with channel 16.
                    getPresenter().commonShare(id, kind, 16, place, byUserId)
                    sendEvvivoShareEvent(false, 16, "prepare", false)
                }
                GROUP_SHARE_CODE -> {
                    val byGroupId = data?.getIntExtra("byGroupId", 0) ?: 0
                    // The group path passes 0 for the user and the picked byGroupId as an extra
                    // argument, with channel 18.
                    getPresenter().commonShare(id, kind, 18, place, 0, byGroupId)
                    sendEvvivoShareEvent(false, 18, "prepare", false)
                }
            }
        }
    }

    override fun showLoadingDialog(msg: String) {
        val dialog = DialogHelper.createDialog(this@CommonShareActivity, msg)
        if (dialog != null) {
            // If DialogHelper returns null, any earlier pd is kept and will be the one dismissed.
            pd = dialog
        }
    }

    override fun dismissLoadingDialog() {
        if (this::pd.isInitialized) {
            DensityUtils.dismissDialog(pd)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    /**
     * 退出界面动画
     */
    override fun finish() {
        playExitAnimation(container)
        super.finish()
        overridePendingTransition(0, R.anim.share_activity_exit)
    }


    override fun responseCommonShare(
        state: Int,
        msg: String?,
        channel: Int,
        shareObject: ShareObject?
    ) {
        Logger.logWithTag(
            TAG, "responseCommonShare, state = " + state +
                    ", channel = " + channel + ", msg = " + msg + ", shareObject = " + shareObject
        );
        // Only state 200 starts the real share. ShareProxy downloads the logo first. Only
        // onShareComplete reports success and closes the panel, so until then the panel stays
        // open.
        if (state == 200) {
            mShare?.downloadLogoAndShare(
                channel,
                shareObject,
                object : ShareProxy.ShareCallback {
                    override fun onShareComplete() {
                        sendEvvivoShareEvent(true, channel, "forward", true)
                    }
                })
        } else {
            // Any other state shows the server message if there is one, then reports failure and
            // closes the panel after 500 ms.
            if (!msg.isNullOrEmpty()) {
                ToastUtils2.showShortWithContext(this, msg);
            }
            sendEvvivoShareEvent(false, channel, "forward", true)
        }
    }

    override fun responseCommonShareList(state: Int, msg: String?, commonShareBean: CommonShareBean?) {
        Logger.logWithTag(
            TAG, "responseCommonShareList, state = " + state +
                    ", msg = " + msg + ", commonShareBean = " + commonShareBean
        );
        // The state argument is not checked. A null bean or an empty action_list hides the action
        // row.
        if (StringUtils.isNotEmpty(commonShareBean?.action_list)) {
            recycler_bottom.setVisibility(View.VISIBLE)
        } else {
            recycler_bottom.setVisibility(View.GONE);
        }

        if (StringUtils.isNotEmpty(commonShareBean?.share_list)) {
            // addData appends, so each call to this method adds its items after any already shown.
            mCommonShareAdapter.addData(commonShareBean?.share_list!!)
        }

        if (StringUtils.isNotEmpty(commonShareBean?.action_list)) {
            commonShareBean?.action_list!!.let {
                mCommonShareActionAdapter.addData(it)
            }
        }

        // 处理公益
        handleCharityInfo(commonShareBean?.charity);
    }

    /**
     * 处理通用动作的响应
     */
    override fun responseCommonAction(state: Int, msg: String?, action: String, commonActionBean: CommonActionBean?) {
        // The server message is shown for both success and failure, including the fixed text used
        // for network errors.
        Logger.logWithTag(
            TAG, "responseCommonAction, state = " + state +
                    ", msg = " + msg + ", commonActionBean = " + commonActionBean
        )
        if (!msg.isNullOrEmpty()) {
            ToastUtils2.showShort(msg)
        }
        // Only 200 counts as success; any other state, including the 0 used for errors, reports
        // failure. Both branches close the panel after 500 ms through sendEvvivoActionEvent.
        if (state == 200) {
            sendEvvivoActionEvent(true, action)
        } else {
            sendEvvivoActionEvent(false, action)
        }
    }


    override fun showCustomDialog(shareObject: ShareObject) {
        val dialog = CommonDialog(this);
        dialog.setMessage(shareObject.dialog_title);
        dialog.setCancelText(shareObject.dialog_left_text);
        dialog.setConfirmText(shareObject.dialog_right_text);
        // setCancelable(false) stops back presses and outside taps from closing the dialog, so the
        // only way out is through one of its two buttons.
        dialog.setCancelable(false);
        dialog.show();
        // The listener is attached after show(). Both buttons take the same path.
        dialog.setClickListener(object : CommonDialog.ButtonListener {
            override fun onConfirm() {
                dismiss();
            }

            override fun onCancel() {
                dismiss();
            }
        });
    }
}

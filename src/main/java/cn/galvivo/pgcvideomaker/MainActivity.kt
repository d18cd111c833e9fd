/*
 * Hosts the app's main screen: four tab fragments (home, discover, message, mine) stacked in one
 * container, plus a bottom bar with an extra publish button. In initViews every fragment is added
 * and hidden in one transaction, then selectTab shows only the chosen one; switchTabView swaps the
 * static tab image for its Lottie animation. Stored keys drive the flow: "elder_mode" picks which
 * icon and animation set is used, and the pending route keys ("h5_jump_route", "wx_jump_route")
 * are dispatched and cleared on every onResume. EventBus events from other screens update the
 * unread badge, tab icons, elder mode, sharing and the current tab. Two timers run beside the UI:
 * a settings task for the activity's lifetime and a message poll while logged in and visible.
 */
package cn.galvivo.pgcvideomaker

import android.annotation.SuppressLint
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import cn.galvivo.basics.bean.LoginEvent
import cn.galvivo.basics.mvc.SimpleBaseActivity
import cn.galvivo.evvivo_component.manger.EvvivoManager
import cn.galvivo.message.MessageFragment
import cn.galvivo.message.ListenerTimerTask
import cn.galvivo.pgcvideomaker.bean.MainIconBean
import cn.galvivo.pgcvideomaker.dialog.ChooseElderModeDialog
import cn.galvivo.pgcvideomaker.module_data.constant.MMKVHelper
import cn.galvivo.pgcvideomaker.module_evvivo.activity.EvvivoCommonFragment
import cn.galvivo.pgcvideomaker.module_share.OnActivityResultEvent
import cn.galvivo.pgcvideomaker.module_share.SelectGroupOrUserPostEvent
import cn.galvivo.pgcvideomaker.module_share.SharePresenter
import cn.galvivo.pgcvideomaker.module_share.ShareActionEvent
import cn.galvivo.pgcvideomaker.module_share.ShareProxy
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.BarUtils
import cn.galvivo.utils.ActivityManagerUtils
import cn.galvivo.utils.event.ShareEvent
import account.AccountManager
import app.json.JsonResponse
import app.dialog.CommonDialog
import event.ChooseElderModeEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import event.MainIndexEvent
import app.push.BadgeUtils
import app.push.PushRouter
import app.route.RouteDispatcher
import startup.StartupDialog
import app.stat.EventUtils
import unread.MessageCountEvent
import app.util.DensityUtils
import app.util.ImageLoader
import app.util.JsonUtils
import app.util.KeyValueStore
import app.util.Logger
import app.util.PermissionChecker
import app.util.StringUtils
import util.ToastUtils2
import com.airbnb.lottie.LottieAnimationView
import com.alibaba.android.arouter.facade.annotation.Route
import com.igexin.sdk.PushManager
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import org.json.JSONObject
import java.util.ArrayList
import java.util.HashMap
import java.util.Timer
import java.util.TimerTask

/**
 * 首页，包含底部4个Fragment和底部导航栏
 */
@Route(path = "/main/main_index")
class MainActivity : SimpleBaseActivity(), View.OnClickListener, ShareProxy.ShareCallback {
    /**
     * Holds the five icons in bar order home, find, publish, message, mine. Unlike the fragment
     * list, publish sits at position 2, so an index from the web icon event (0..4) is not the same
     * as a fragment index (0..3).
     */
    private lateinit var mTabIconList: Array<ImageView>
    private lateinit var mRlHome: RelativeLayout
    private lateinit var mRlFind: RelativeLayout
    private lateinit var mRlMessage: RelativeLayout
    private lateinit var mRlMine: RelativeLayout
    private lateinit var mMessageRemain: ImageView
    private lateinit var mMessageNew: TextView
    private lateinit var mTabPublish: View
    /**
     * Guards PushManager.initialize so it runs at most once per activity instance, even though
     * handlePushIntent also runs from onNewIntent.
     */
    private var mPushInitialized = false
    /**
     * Set from the intent in parseIntentFlags. It suppresses the startup dialog, and if it is
     * still true in onResume it sends the click to PushRouter.
     */
    private var mIsPushStart = false
    private var mIsH5Start = false
    private lateinit var mFragments: ArrayList<Fragment>
    private lateinit var mFragmentManager: FragmentManager
    private var mStartupDialog: StartupDialog? = null
    private var mMessageTimer: Timer? = null
    private var mTaskTimer: Timer? = null
    private var mHandler: Handler? = null
    /**
     * Starts at -1 so the first selectTab call is never skipped by its same-index early return.
     */
    private var mSelectedIndex = -1
    private var mShareHelper: SharePresenter? = null
    private lateinit var mHomeFragment: EvvivoCommonFragment
    private lateinit var mFindFragment: EvvivoCommonFragment
    private lateinit var mMessageFragment: MessageFragment
    private lateinit var mMineFragment: MineFragment

    private lateinit var mHomeTabSelect: LottieAnimationView
    private lateinit var mFindTabSelect: LottieAnimationView
    private lateinit var mMessageTabSelect: LottieAnimationView
    private lateinit var mMeTabSelect: LottieAnimationView

    private lateinit var mHomeElderTabSelect: LottieAnimationView
    private lateinit var mFindElderTabSelect: LottieAnimationView
    private lateinit var mMessageElderTabSelect: LottieAnimationView
    private lateinit var mMeElderTabSelect: LottieAnimationView
    /**
     * Holds the animated "selected" views in fragment order (home, discover, message, mine). It is
     * rebuilt from either the normal or the elder set whenever elder_mode is applied, and
     * switchTabView resets whatever it contains.
     */
    private lateinit var mSelectTabs: Array<LottieAnimationView>

    private lateinit var mHomeTabNormal: ImageView
    private lateinit var mFindTabNormal: ImageView
    private lateinit var mMessageTabNormal: ImageView
    private lateinit var mMineTabNormal: ImageView
    /**
     * The order here does not match the tabs and does not need to, because switchTabView compares
     * each entry by identity with the view it is given.
     */
    private lateinit var mNormalTabs: Array<ImageView>

    private lateinit var mHomeTabIcon: ImageView
    private lateinit var mFindTabIcon: ImageView
    private lateinit var mMessageTabIcon: ImageView
    private lateinit var mMineTabIcon: ImageView
    private lateinit var mPublishTabIcon: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        MMKVHelper.INS.isAgreeSecretPolicy()
        BarUtils.setStatusBarLightMode(this, true)
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        // Lets content lay out behind the now transparent status bar while the bar stays
        // light-mode.
        window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
        BarUtils.setStatusBarLightMode(this, true)
        // Push routing here is gated inside handlePushIntent by the privacy-policy agreement, so a
        // cold start before agreement routes nothing.
        handlePushIntent(intent)
        // 字体缩放限制为1.0，系统字体放大时提示选择长辈模式
        val configuration: Configuration = baseContext.resources.configuration
        // Caps the font scale for this context. For example, a system scale of 1.3 becomes 1.0,
        // and the elder-mode chooser is offered only when elder_mode is still 0 and it was never
        // shown before.
        if (configuration.fontScale > 1.0f) {
            configuration.fontScale = 1.0f
            baseContext.resources.updateConfiguration(configuration, baseContext.resources.displayMetrics)
            // showElderModeDialog sets "has_showed_elder_mode" before launching, so this prompt
            // appears at most once per install.
            if (KeyValueStore.getIntOrDefault("elder_mode", 0) == 0 && !KeyValueStore.getBool("has_showed_elder_mode")) {
                showElderModeDialog()
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun initContent(savedInstanceState: Bundle?) {
        val intent = intent
        parseIntentFlags(intent)
        initViews()
        initData()
    }

    fun initData() {
        // First run is 30 s after start, then every 30 s. The timer is cancelled from both finish
        // and onDestroy.
        val task: TimerTask = RealtimeSettingTask()
        mTaskTimer = Timer()
        mTaskTimer?.schedule(task, 30000L, 30000L)
    }

    /**
     * 去通知权限
     */
    @SuppressLint("MissingPermission")
    fun requestNotificationPermission() {
        // Every branch ends in showStartupDialogIfNeeded, so the startup dialog always follows the
        // permission step. The prompt is only attempted on API 33+ after the privacy policy is
        // accepted.
        if (Build.VERSION.SDK_INT >= 33 && MMKVHelper.INS.isAgreeSecretPolicy()) {
            if (!PermissionChecker.hasPermission("android.permission.POST_NOTIFICATIONS")) {
                // A stored denial stops the system prompt from being requested again on later
                // launches.
                if (!KeyValueStore.getBool("post_notifications")) {
                    PermissionUtils.permission("android.permission.POST_NOTIFICATIONS")
                            .callback(object : PermissionUtils.FullCallback {
                                override fun onGranted(permissionsGranted: List<String>) {
                                    showStartupDialogIfNeeded()
                                }

                                override fun onDenied(permissionsDeniedForever: List<String>, permissionsDenied: List<String>) {
                                    KeyValueStore.put("post_notifications", true)
                                    showStartupDialogIfNeeded()
                                }
                            }).request()
                } else {
                    showStartupDialogIfNeeded()
                }
            } else {
                showStartupDialogIfNeeded()
            }
        } else {
            showStartupDialogIfNeeded()
        }
    }

    fun showStartupDialogIfNeeded() {
        // No startup dialog when the app was opened from a push or a pending WeChat route exists,
        // so the routed page is not covered.
        if (mIsPushStart || hasWxJumpRoute()) return
        mStartupDialog = StartupDialog(this)
        mStartupDialog!!.show()
    }

    fun parseIntentFlags(intent: Intent?) {
        if (intent != null) {
            // Clears the flag on the intent itself once read, so a later reread of the same intent
            // sees false.
            val fromStart = intent.getBooleanExtra("from_start", false)
            if (fromStart) {
                intent.putExtra("from_start", false)
            }
        }
        // Both flags are false for a null intent.
        mIsPushStart = intent != null && intent.getBooleanExtra("isPushStart", false)
        mIsH5Start = intent != null && intent.getBooleanExtra("isH5Start", false)
    }

    fun handleH5JumpRoute() {
        // Holds a JSON route stored elsewhere for an H5 jump. Empty or missing means there is
        // nothing to do.
        val route = KeyValueStore.getString("h5_jump_route")
        if (StringUtils.isEmpty(route)) {
            return
        }
        try {
            try {
                val rt = JSONObject(route!!)
                RouteDispatcher.handleRoute(rt)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        } finally {
            // The key is cleared in finally, so a malformed route is dropped instead of failing
            // again on every onResume.
            KeyValueStore.put("h5_jump_route", "")
        }
    }

    fun handlePushIntent(intent: Intent?) {
        //未弹出隐私弹窗之前不处理push消息跳转
        if (!MMKVHelper.INS.isAgreeSecretPolicy()) return
        // PushManager is set up lazily here so it starts only after the privacy policy is
        // accepted.
        if (!mPushInitialized) {
            PushManager.getInstance().initialize(applicationContext)
            mPushInitialized = true
        }
        // Kept in a field because onResume passes the same payload to PushRouter.
        customContent = intent?.getStringExtra("custom_content")
        if (StringUtils.isNotEmpty(customContent)) {
            ActivityManagerUtils.setFromStart(true)
            var rt: JSONObject? = null
            try {
                rt = JSONObject(customContent)
                // With org.json, getJSONObject throws when "route" is absent, so a payload without
                // it ends in the JSONException catch rather than skipping the if.
                if (rt.getJSONObject("route") != null) {
                    val jsonObject = rt.getJSONObject("route")
                    RouteDispatcher.handleRoute(jsonObject)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Cleared only after the privacy check passes. If this method returned early, a flag set
        // by parseIntentFlags stays true and onResume takes the PushRouter path.
        mIsPushStart = false
        BadgeUtils.resetBadge(this)
    }

    fun handleWxJumpRoute() {
        // Same one-shot pattern as handleH5JumpRoute for the "wx_jump_route" key. hasWxJumpRoute
        // reads the same key before it is cleared.
        val route = KeyValueStore.getString("wx_jump_route")
        if (StringUtils.isEmpty(route)) {
            return
        }
        try {
            try {
                val rt = JSONObject(route ?: "")
                RouteDispatcher.handleRoute(rt)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        } finally {
            KeyValueStore.put("wx_jump_route", "")
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun dealMessageCount(event: MessageCountEvent) {
        val count = event.count
        // Badge text: 0 or less hides it, 57 shows "57", and 150 shows "99+".
        if (count > 0L) {
            mMessageNew.visibility = View.VISIBLE
            if (count > 99L) {
                mMessageNew.text = "99+"
            } else {
                mMessageNew.text = count.toString()
            }
        } else {
            mMessageNew.visibility = View.GONE
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginEvent(event: LoginEvent) {
        Logger.logWithTag("MainActivity", "onLoginEvent, event = $event")
        // Any message other than "login" is treated as a logout, so the unread badge is reset and
        // hidden.
        if ("login" != event.msg) {
            mMessageNew.text = "0"
            mMessageNew.visibility = View.GONE
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTabIconRefresh(event: JsonResponse) {
        //前端设置tabbar icon事件
        Logger.logWithTag("MainActivity", "onTabIconRefresh, event = $event")
        // JsonResponse is also posted by this activity's own icon clicks with option
        // "tabbar_click"; those fall through the "tabbar_icon" check and are ignored here.
        val json = event.json ?: return
        val opt = json.getString("option")
        if ("tabbar_icon" == opt) {
            val data = json.optString("data")
            Logger.logWithTag("MainActivity", "tabbar_icon, event = $data")
            if (data.isNullOrEmpty()) {
                return
            }
            val iconBean = JsonUtils.fromJson(data, MainIconBean::class.java)
            Logger.logWithTag("MainActivity", "iconBean$iconBean")
            iconBean?.let {
                val url = iconBean.url
                // Loads the icon image into the slot named by the bean's index, using bar order (0
                // home … 4 mine).
                ImageLoader.loadCropped(this, url, 0, mTabIconList[it.index])//设置图标
            }
            // Only one custom icon is shown at a time. For index 2, the publish icon becomes
            // visible with this activity as its click listener, and the other four icons are set
            // to GONE.
            val indexList = listOf(0, 1, 2, 3, 4)
            for ((index, _) in indexList.withIndex()) {
                if (iconBean.index == index) {
                    Logger.logWithTag("MainActivity", "indexList.contains(index) $index")
                    mTabIconList[iconBean.index].visibility = View.VISIBLE//显示图标
                    mTabIconList[iconBean.index].setOnClickListener(this)
                } else {
                    mTabIconList[index]?.visibility = View.GONE
                }
            }
        }
    }

    override fun useEventBus(): Boolean {
        return true
    }

    @Subscribe
    fun onShareEvent(event: ShareEvent) {
        // SharePresenter is created on first use by any of the share events. No threadMode is
        // given, so EventBus delivers on the posting thread.
        if (mShareHelper == null) {
            mShareHelper = SharePresenter(this)
        }
        val data = event.data
        mShareHelper!!.handleShareRequest(data, this)
    }

    @Subscribe
    fun onShareEvent(event: ShareActionEvent) {
        if (mShareHelper == null) {
            mShareHelper = SharePresenter(this)
        }
        // Only action 1 reaches the presenter. Other actions just ensure the presenter exists.
        if (event.action == 1) {
            mShareHelper!!.onResume()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)  //接受选定群聊或者好友返回的结果
    fun onMessageEvent(event: SelectGroupOrUserPostEvent) {
        if (mShareHelper == null) {
            mShareHelper = SharePresenter(this)
        }
        mShareHelper!!.onTargetSelected(event, this)
    }

    @Subscribe
    fun onShareEvent(event: OnActivityResultEvent) {
        if (mShareHelper == null) {
            mShareHelper = SharePresenter(this)
        }
        mShareHelper!!.onActivityResult(
                event.requestCode,
                event.resultCode,
                event.data
        )
    }

    override fun onShareComplete() {
        ToastUtils2.showShort("分享成功")
    }

    /**
     * Last "custom_content" push payload, written by handlePushIntent and read in onResume.
     */
    private var customContent: String? = ""

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MainIndexEvent) {
        Logger.logWithTag("onMessageEvent", "GoMainIndexEvent: " + event.index)
        // Closes every other activity first so the requested tab is visible on top.
        ActivityManagerUtils.INS.finishAllBut(this)
        // Indices follow the bar layout, not the fragment list. For example, 2 opens the publish
        // page, 3 selects the message fragment, and values outside 0..4 do nothing.
        when (event.index) {
            0 -> mRlHome.performClick()
            1 -> mRlFind.performClick()
            2 -> mTabPublish.performClick()
            3 -> mRlMessage.performClick()
            4 -> mRlMine.performClick()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChooseElderModeEvent(event: ChooseElderModeEvent) {
        // The overridden recreate re-reads elder_mode and reselects the home tab.
        recreate()
    }

    fun initViews() {
        mRlHome = findViewById(R.id.rl_tab_home)
        mRlFind = findViewById(R.id.rl_tab_find)
        mRlMessage = findViewById(R.id.rl_tab_message)
        mRlMine = findViewById(R.id.rl_tab_mine)
        mRlHome.setOnClickListener(this)
        mRlMessage.setOnClickListener(this)
        mRlMine.setOnClickListener(this)
        mRlFind.setOnClickListener(this)
        mHomeTabNormal = findViewById(R.id.tab_home_normal)
        mFindTabNormal = findViewById(R.id.tab_find_normal)
        mMessageTabNormal = findViewById(R.id.tab_message_normal)
        mMineTabNormal = findViewById(R.id.tab_mine_normal)
        // The normal icon for each tab is re-set below according to elder_mode.
        mNormalTabs = arrayOf(mMineTabNormal, mFindTabNormal, mMessageTabNormal, mHomeTabNormal)

        mHomeTabIcon = findViewById(R.id.tab_home_icon)
        mFindTabIcon = findViewById(R.id.tab_find_icon)
        mMessageTabIcon = findViewById(R.id.tab_message_icon)
        mMineTabIcon = findViewById(R.id.tab_mine_icon)
        mPublishTabIcon = findViewById(R.id.tab_publish_icon)
        // Bar order with publish in the middle. onTabIconRefresh indexes this array directly.
        mTabIconList =
                arrayOf(mHomeTabIcon, mFindTabIcon, mPublishTabIcon, mMessageTabIcon, mMineTabIcon)
        mHomeTabIcon.setOnClickListener(this)
        mFindTabIcon.setOnClickListener(this)
        mMessageTabIcon.setOnClickListener(this)
        mMineTabIcon.setOnClickListener(this)
        mPublishTabIcon.setOnClickListener(this)
        mHomeTabSelect = findViewById(R.id.tab_home)
        mHomeTabSelect.setOnClickListener(this)
        mFindTabSelect = findViewById(R.id.tab_find)
        mFindTabSelect.setOnClickListener(this)
        mMessageTabSelect = findViewById(R.id.tab_message)
        mMessageTabSelect.setOnClickListener(this)
        mMessageNew = findViewById(R.id.message_new)
        mMeTabSelect = findViewById(R.id.tab_me)
        mMeTabSelect.setOnClickListener(this)
        mHomeTabSelect.pauseAnimation()
        mFindTabSelect.pauseAnimation()
        mMessageTabSelect.pauseAnimation()
        mMeTabSelect.pauseAnimation()

        mHomeElderTabSelect = findViewById(R.id.tab_home_elder)
        mHomeElderTabSelect.setOnClickListener(this)
        mFindElderTabSelect = findViewById(R.id.tab_find_elder)
        mFindElderTabSelect.setOnClickListener(this)
        mMessageElderTabSelect = findViewById(R.id.tab_message_elder)
        mMessageElderTabSelect.setOnClickListener(this)
        mMeElderTabSelect = findViewById(R.id.tab_me_elder)
        mMeElderTabSelect.setOnClickListener(this)
        mHomeElderTabSelect.pauseAnimation()
        mFindElderTabSelect.pauseAnimation()
        mMessageElderTabSelect.pauseAnimation()
        mMeElderTabSelect.pauseAnimation()
        mMessageRemain = findViewById(R.id.message_remain)
        mTabPublish = findViewById(R.id.tab_publish)
        mTabPublish.setOnClickListener(this)
        mFragmentManager = supportFragmentManager
        mFragments = ArrayList<Fragment>()
        // Fragment order fixes the indices used by selectTab and mSelectTabs: 0 home, 1 discover,
        // 2 message, 3 mine.
        val home = JSONObject().apply {
            put("name", "home")
        }
        mHomeFragment = EvvivoCommonFragment.create(home)
        mFragments.add(mHomeFragment)
        val find_data = JSONObject().apply {
            put("name", "discover")
        }
        mFindFragment = EvvivoCommonFragment.create(find_data)
        mFragments.add(mFindFragment)
        mMessageFragment = MessageFragment()
        mFragments.add(mMessageFragment)
        mMineFragment = MineFragment()
        mFragments.add(mMineFragment)

        // All fragments are added and hidden up front so switching tabs only shows and hides them,
        // without recreating them.
        val fragmentTransaction = mFragmentManager.beginTransaction()
        val size = mFragments.size
        for (item in 0 until size) {
            fragmentTransaction?.add(R.id.container, mFragments[item])
            fragmentTransaction?.hide(mFragments[item])
        }
        fragmentTransaction?.commitAllowingStateLoss()

        // 消息未读数红点的右边距随长辈模式调整
        val params = mMessageNew.layoutParams as ViewGroup.MarginLayoutParams
        // elder_mode 0 uses the regular icons and animations with a 14 dp badge margin. Any other
        // value uses the elder set with a 2 dp margin.
        if (KeyValueStore.getIntOrDefault("elder_mode", 0) == 0) {
            mHomeTabNormal.setImageResource(R.drawable.main_tab_home_normal)
            mFindTabNormal.setImageResource(R.drawable.main_tab_find_normal)
            mMessageTabNormal.setImageResource(R.drawable.main_tab_msg_normal)
            mMineTabNormal.setImageResource(R.drawable.main_tab_me_normal)
            mSelectTabs = arrayOf(mHomeTabSelect, mFindTabSelect, mMessageTabSelect, mMeTabSelect)
            params.marginEnd = DensityUtils.dp2px(14f)
        } else {
            mHomeTabNormal.setImageResource(R.drawable.main_tab_home_normal_elder)
            mFindTabNormal.setImageResource(R.drawable.main_tab_find_normal_elder)
            mMessageTabNormal.setImageResource(R.drawable.main_tab_msg_normal_elder)
            mMineTabNormal.setImageResource(R.drawable.main_tab_me_normal_elder)
            mSelectTabs = arrayOf(
                    mHomeElderTabSelect,
                    mFindElderTabSelect,
                    mMessageElderTabSelect,
                    mMeElderTabSelect
            )
            params.marginEnd = DensityUtils.dp2px(2f)
        }
        mMessageNew.layoutParams = params
        // Must come after mSelectTabs is assigned, since switchTabView and selectTab iterate over
        // it.
        selectHomeTab()
        // Starts the permission step, which then leads on to the startup dialog.
        requestNotificationPermission()
    }

    fun hasWxJumpRoute(): Boolean {
        val route = KeyValueStore.getString("wx_jump_route")
        return StringUtils.isNotEmpty(route)
    }

    override fun onClick(v: View) {
        when (v.id) {
            2131296992 -> {
                val data = JSONObject()
                val work = JSONObject()
                try {
                    data.put("name", "publish")
                    data.put("param", work)
                    RouteDispatcher.sendPageWithJson("evvivo", data)
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }
            // Each tab plays the animation from the set that matches elder_mode, then selectTab
            // switches the fragment.
            R.id.rl_tab_find -> {
                EventUtils.trackEventJson("tab_button_click", onTabButtonClickEvent("discover"))
                if (KeyValueStore.getIntOrDefault("elder_mode", 0) == 0) {
                    switchTabView(mFindTabNormal, mFindTabSelect)
                } else {
                    switchTabView(mFindTabNormal, mFindElderTabSelect)
                }
                selectTab(1)
            }
            R.id.rl_tab_home -> {
                EventUtils.trackEventJson("tab_button_click", onTabButtonClickEvent("home"))
                selectHomeTab()
            }
            R.id.rl_tab_message -> {
                EventUtils.trackEventJson("tab_button_click", onTabButtonClickEvent("message"))
                if (KeyValueStore.getIntOrDefault("elder_mode", 0) == 0) {
                    switchTabView(mMessageTabNormal, mMessageTabSelect)
                } else {
                    switchTabView(mMessageTabNormal, mMessageElderTabSelect)
                }
                selectTab(2)
            }
            R.id.rl_tab_mine -> {
                EventUtils.trackEventJson("tab_button_click", onTabButtonClickEvent("mine"))
                if (KeyValueStore.getIntOrDefault("elder_mode", 0) == 0) {
                    switchTabView(mMineTabNormal, mMeTabSelect)
                } else {
                    switchTabView(mMineTabNormal, mMeElderTabSelect)
                }
                selectTab(3)
            }
            R.id.tab_find_icon -> {
                val tabbarEvent = JSONObject()
                tabbarEvent.put("option", "tabbar_click")
                val tabData = JSONObject()
                tabData.put("index", 1)
                // Built before selectTab runs, so "selected" reports whether the tab was already
                // current when it was tapped.
                tabData.put("selected", mSelectedIndex == 1)
                tabbarEvent.put("data", tabData)
                EventBus.getDefault().post(JsonResponse(tabbarEvent))
                selectTab(1)
            }
            R.id.tab_home_icon -> {
                val tabbarEvent = JSONObject()
                tabbarEvent.put("option", "tabbar_click")
                val tabData = JSONObject()
                tabData.put("index", 0)
                tabData.put("selected", mSelectedIndex == 0)
                tabbarEvent.put("data", tabData)
                val trackMap: MutableMap<String, String> = HashMap()
                trackMap["tab_name"] = "home"
                trackMap["url"] = "2"
                EventUtils.trackEventMap("tab_button_click", trackMap)
                EventBus.getDefault().post(JsonResponse(tabbarEvent))
                selectHomeTab()
            }
            R.id.tab_message_icon -> {
                val tabbarEvent = JSONObject()
                tabbarEvent.put("option", "tabbar_click")
                val tabData = JSONObject()
                tabData.put("index", 3)
                // Reports bar index 3 in the event, while selection is checked against fragment
                // index 2.
                tabData.put("selected", mSelectedIndex == 2)
                tabbarEvent.put("data", tabData)
                EventBus.getDefault().post(JsonResponse(tabbarEvent))
                selectTab(2)
            }
            R.id.tab_mine_icon -> {
                val tabbarEvent = JSONObject()
                tabbarEvent.put("option", "tabbar_click")
                val tabData = JSONObject()
                tabData.put("index", 4)
                tabData.put("selected", mSelectedIndex == 3)
                tabbarEvent.put("data", tabData)
                EventBus.getDefault().post(JsonResponse(tabbarEvent))
                selectTab(3)
            }
            R.id.tab_publish -> {
                // Publish opens a separate page through RouteDispatcher and leaves the selected
                // tab and fragments unchanged.
                EventUtils.trackEventJson("tab_button_click", onTabButtonClickEvent("create"))
                val data = JSONObject()
                val work = JSONObject()
                try {
                    data.put("name", "publish")
                    data.put("param", work)
                    RouteDispatcher.sendPageWithJson("evvivo", data)
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }
            R.id.tab_publish_icon -> {
                val tabbarEvent = JSONObject()
                tabbarEvent.put("option", "tabbar_click")
                val tabData = JSONObject()
                tabData.put("index", 2)
                // Publish has no fragment, so it is never reported as selected.
                tabData.put("selected", false)
                tabbarEvent.put("data", tabData)
                EventBus.getDefault().post(JsonResponse(tabbarEvent))
            }

        }
    }

    fun onTabButtonClickEvent(tabName: String): JSONObject {
        // put only throws for invalid keys or values, so this normally returns {"tab_name":
        // tabName}.
        val trackParams = JSONObject();
        try {
            trackParams.put("tab_name",tabName);
        } catch (e: JSONException) {
            e.printStackTrace();
        }
        return trackParams;
    }

    fun switchTabView(normal: ImageView, select: LottieAnimationView) {
        // Stops and rewinds every animated tab so only the chosen one plays from the start.
        for (selectTab in mSelectTabs) {
            selectTab.visibility = View.INVISIBLE
            selectTab.cancelAnimation()
            selectTab.progress = 0f
        }
        for (normalTab in mNormalTabs) {
            // Hides just the static icon being replaced by the animation; every other static icon
            // is shown.
            normalTab.visibility = if (normalTab === normal) View.INVISIBLE else View.VISIBLE

        }
        select.visibility = View.VISIBLE
        select.playAnimation()
    }

    /**
     * 显示对应fragment,处理回调
     */
    fun selectTab(index: Int) {
        // Tapping the current tab does nothing; this also keeps the animation swap from re-showing
        // the fragment.
        if (mSelectedIndex == index) {
            return
        }
        mSelectedIndex = index
        for (i in mSelectTabs.indices) {
            // Marks only the animated view at the same index as selected, so mSelectTabs must stay
            // in fragment order.
            mSelectTabs[i].isSelected = index == i
        }
        val transaction = mFragmentManager.beginTransaction()
        for (i in mFragments.indices) {
            if (i == index) {
                transaction?.show(mFragments[i])
                // userVisibleHint is set alongside show and hide so fragments can tell which one
                // is on screen.
                mFragments[i].userVisibleHint = true
                if (mFragments[i] is EvvivoCommonFragment) {
                    val name = (mFragments[i] as EvvivoCommonFragment).pageName
                    if (name == "home") {
                        // Home and discover pages are backed by EvvivoCommonFragment and are told
                        // apart by pageName, so EvvivoManager's top page follows the visible tab.
                        EvvivoManager.replaceTopPage(EvvivoManager.EvvivoPage("home"))
                    }
                }
                if (mFragments[i] is EvvivoCommonFragment) {
                    val name = (mFragments[i] as EvvivoCommonFragment).pageName
                    if (name == "discover") {
                        EvvivoManager.replaceTopPage(EvvivoManager.EvvivoPage("discover"))
                    }
                }
                if (mFragments[i] is MessageFragment) {
                    // The message fragment is capped at STARTED while hidden and lifted to RESUMED
                    // when shown, so its resume and pause callbacks follow tab visibility.
                    transaction?.setMaxLifecycle(mMessageFragment, Lifecycle.State.RESUMED)
                }
            } else {
                transaction?.hide(mFragments[i])
                mFragments[i].userVisibleHint = false
                if (mFragments[i] is MessageFragment) {
                    transaction?.setMaxLifecycle(mMessageFragment, Lifecycle.State.STARTED)
                }
            }
        }
        // commitAllowingStateLoss lets event-driven tab switches run even after state has been
        // saved.
        transaction?.commitAllowingStateLoss()
    }

    override fun onResume() {
        super.onResume()
        // Polling runs only for a logged-in user. Any older timer is cancelled first, so returning
        // to the screen never leaves two polls running.
        if (AccountManager.isLoggedIn) {
            if (mHandler == null) {
                mHandler = Handler(Looper.getMainLooper())
            }
            val messageTimerTask = ListenerTimerTask(
                    mHandler!!
            ) { mMessageFragment.getNewMessage() }

            //定时拉取最新消息
            mMessageTimer?.cancel()
            mMessageTimer = Timer()
            // First poll is 10 s after resume, then every 30 s, calling the message fragment's
            // getNewMessage. onStop cancels it.
            mMessageTimer?.schedule(messageTimerTask, 10000, 30 * 1000.toLong())
        }
        // Reached only when handlePushIntent left the flag set, meaning it returned early. The
        // flag is cleared after the push is routed.
        if (mIsPushStart) {
            PushRouter.handleNotificationClick(customContent, this)
            mIsPushStart = false
        }
        // Pending H5 and WeChat routes are checked on every resume and cleared after use, so each
        // fires once.
        handleH5JumpRoute()
        handleWxJumpRoute()
    }

    override fun onBackPressed() {
        // Back never leaves directly; only the confirm button of the quit dialog calls finish.
        CommonDialog.showMessage(this, getString(R.string.dialog_quit_message), "再看看", "退出",
                object : CommonDialog.ButtonListener {
                    override fun onCancel() {}
                    override fun onConfirm() {
                        finish()
                    }
                })
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        parseIntentFlags(intent)
        // Flags are parsed first so handlePushIntent and onResume see the new intent's values.
        handlePushIntent(intent)
    }

    override fun onStop() {
        super.onStop()
        // Stops message polling while the activity is not visible; onResume schedules a fresh
        // timer.
        mMessageTimer?.cancel()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results are forwarded only to the home fragment; the other tabs do not receive them
        // here.
        mHomeFragment.onActivityResult(requestCode, resultCode, data)
    }

    override fun finish() {
        super.finish()
        // Cancelled both here and in onDestroy. Timer.cancel has no effect on a timer that is
        // already cancelled.
        mTaskTimer?.cancel()
    }

    override fun onDestroy() {
        super.onDestroy()
        mTaskTimer?.cancel()
    }

    fun showElderModeDialog() {
        // The flag is saved before launching so the chooser is never offered twice, even if it is
        // dismissed.
        KeyValueStore.put("has_showed_elder_mode", true)
        val intent = Intent(context, ChooseElderModeDialog::class.java)
        intent.putExtra("mode", 0)
        context.startActivity(intent)
    }

    override fun recreate() {
        super.recreate()
        // Reapplies the same elder_mode icon choice as initViews. In elder mode the regular home
        // animation is also hidden and rewound.
        val mode = KeyValueStore.getIntOrDefault("elder_mode", 0);
        if (mode == 0) {
            mHomeTabNormal.setImageResource(R.drawable.main_tab_home_normal)
            mFindTabNormal.setImageResource(R.drawable.main_tab_find_normal)
            mMessageTabNormal.setImageResource(R.drawable.main_tab_msg_normal)
            mMineTabNormal.setImageResource(R.drawable.main_tab_me_normal)
            mSelectTabs = arrayOf(mHomeTabSelect, mFindTabSelect, mMessageTabSelect, mMeTabSelect)
        } else {
            mHomeTabNormal.setImageResource(R.drawable.main_tab_home_normal_elder)
            mFindTabNormal.setImageResource(R.drawable.main_tab_find_normal_elder)
            mMessageTabNormal.setImageResource(R.drawable.main_tab_msg_normal_elder)
            mMineTabNormal.setImageResource(R.drawable.main_tab_me_normal_elder)
            mSelectTabs = arrayOf(
                    mHomeElderTabSelect,
                    mFindElderTabSelect,
                    mMessageElderTabSelect,
                    mMeElderTabSelect
            )
            mHomeTabSelect.visibility = View.INVISIBLE
            mHomeTabSelect.cancelAnimation()
            mHomeTabSelect.progress = 0f
        }
        selectHomeTab()
    }

    fun selectHomeTab() {
        // Uses the animation set matching elder_mode, then shows fragment 0. Because of
        // selectTab's early return, the fragment only switches if home is not already selected.
        var mode = KeyValueStore.getIntOrDefault("elder_mode", 0);
        if (mode == 0) {
            switchTabView(mHomeTabNormal, mHomeTabSelect)
        } else {
            switchTabView(mHomeTabNormal, mHomeElderTabSelect)
        }
        selectTab(0)
    }

    companion object
}

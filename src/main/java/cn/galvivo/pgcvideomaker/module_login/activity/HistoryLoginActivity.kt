/*
 * Shows the accounts that previously signed in on this device and turns a tap on one into a WeChat
 * login or a phone-number login, gated by the agreement checkbox. initData asks the presenter for
 * history, and responseLoginHistory fills the list and wires the item taps. When the checkbox is
 * unticked, a tap opens LoginPolicyDialog, and PhoneConfirmCallback continues the login on agree.
 * A successful login runs ImLoginHelper.checkLogin, and both IM outcomes end in handlePostLogin.
 * handlePostLogin dismisses the shared loading dialog, announces the login, and finishes this
 * screen or resets the stack to MainActivity.
 */
package cn.galvivo.pgcvideomaker.module_login.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.CheckBox
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import api.ApiClient

import cn.galvivo.basics.bean.LoginEvent
import cn.galvivo.basics.bean.RefuseLoginEvent
import cn.galvivo.basics.mvp.MvpBaseActivity
import cn.galvivo.pgcvideomaker.module_login.adapter.HistoryLoginAdapter
import cn.galvivo.pgcvideomaker.module_login.bean.HistoryUserBean
import cn.galvivo.pgcvideomaker.module_login.bean.LoginHistoryBean
import cn.galvivo.pgcvideomaker.module_login.contract.HistoryLoginContract
import cn.galvivo.pgcvideomaker.module_login.dialog.ColorvUserDialog
import cn.galvivo.pgcvideomaker.module_login.dialog.LoginPolicyDialog
import cn.galvivo.pgcvideomaker.module_login.handler.ImLoginHelper
import cn.galvivo.pgcvideomaker.module_login.handler.QQLogin
import cn.galvivo.pgcvideomaker.module_login.handler.WeiXinLoginHelper
import cn.galvivo.pgcvideomaker.module_login.presenter.HistoryLoginPresenter
import cn.galvivo.ui.ColorvTitleBar
import cn.galvivo.ui.MyLinearLayoutManager
import com.blankj.utilcode.util.SpanUtils
import cn.galvivo.utils.ActivityManagerUtils

import com.alibaba.android.arouter.facade.annotation.Route
import com.tencent.tauth.Tencent

import app.dialog.BaseDialog
import app.dialog.CommonDialog
import app.dialog.DialogHelper
import app.torlalin.SettingsManager
import app.route.RouteDispatcher
import app.ui.dialog.TextStyleIds
import app.util.DensityUtils
import app.util.KeyValueStore
import app.util.Logger
import app.util.StringUtils
import util.ToastUtils2
import app.network.RxBinder
import style.Style

import login.LoginCanceledEvent
import event.MainIndexEvent

import res.R

import login.ImLoginView
import login.LoginApi
import login.LoginCallback

import agreement.PrivacyUrls

import app.login.view.HistoryLoginView

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

import account.AccountManager
import prefs.LoginPrefs

/**
 * The companion start method picks between this screen and AliComLoginActivity, depending on the
 * login_history setting.
 */
@Route(path = "/login/history_login_activity")
class HistoryLoginActivity : MvpBaseActivity<HistoryLoginContract.Presenter>(), HistoryLoginView,
    View.OnClickListener, LoginCallback, ImLoginView {
    /**
     * Assigned in initViews; PhoneConfirmCallback reads it, so it stays null until the views are
     * set up.
     */
    private var context: Context? = null
    lateinit var rcvContent: RecyclerView
    var cbAgreement: CheckBox? = null
    /**
     * Read from the "from_offline" extra; when true, leaving this screen keeps only MainActivity
     * and switches it to index 0.
     */
    var fromOffline = false
    /**
     * Null until the first history item tap. Each tap replaces it; startWeChatLogin shows it, and
     * loginFail and handlePostLogin dismiss it.
     */
    var simpleDialog: BaseDialog? = null

    override fun beforeOnCreate() {
        super.beforeOnCreate()
        // Example: with elder_mode 1 and a fontScale of 1.3, the scale is forced to 1.0. With
        // elder_mode 0, or a scale of 1.0 or less, the configuration is left alone.
        val configuration = baseContext.resources.configuration
        //适老化模式下，文字缩放不能超过1.0
        if (KeyValueStore.getIntOrDefault(
                "elder_mode",
                0
            ) == 1 && configuration.fontScale > 1.0f
        ) {
            configuration.fontScale = 1.0f
            baseContext.resources.updateConfiguration(
                configuration,
                baseContext.resources.displayMetrics
            )
        }
    }

    /**
     * A failed IM login does not block the account login; it takes the same exit path as success.
     */
    override fun imLoginFail(needRetry: Boolean, errorMsg: String?) {
        handlePostLogin()
    }

    override fun imLoginSuccess() {
        handlePostLogin()
    }

    override fun bindWx(openId: String?, unionId: String?, userInfo: String?) {

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_other_login -> {
                AliComLoginActivity.launch(this)
            }

            R.id.btn_left -> {
                // Both branches are followed by LoginCanceledEvent below, so listeners learn the
                // login was abandoned either way.
                if (fromOffline) {
                    ActivityManagerUtils.INS.finishAllBut("MainActivity")
                    EventBus.getDefault().post(MainIndexEvent(0))
                } else {
                    navigateToMainIfNeeded()
                    EventBus.getDefault().post(RefuseLoginEvent(""))
                    finish()
                }
                EventBus.getDefault().post(LoginCanceledEvent(JSONObject()))
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_history_login
    }

    /**
     * rcvContent is lateinit and is only set in initViews, so initViews must run before the
     * history request can answer.
     */
    override fun initData(savedInstanceState: Bundle?) {
        initViews()
        initData()
    }

    fun initData() {
        val intent = getIntent()
        fromOffline = intent?.getBooleanExtra("from_offline", false) ?: false
        // The answer comes back through responseLoginHistory.
        getPresenter().loadLoginHistory()
    }

    /**
     * WeChat rows pass "" and phone rows pass the stored phone. After the user agrees,
     * PhoneConfirmCallback's phone-number check decides which login follows.
     */
    fun showPhoneLoginDialog(phoneNumber: String?) {
        val dialog = LoginPolicyDialog(this, TextStyleIds.bodyStyle)
        dialog.setListener(
            PhoneConfirmCallback(
                phoneNumber,
                this
            )
        )
        DensityUtils.showDialog(dialog)
    }

    /**
     * Holds a reference to the activity so the policy dialog can resume the login. A valid phone
     * opens phone login pre-filled with it, and anything else starts WeChat login.
     */
    class PhoneConfirmCallback(
        val phone: String?,
        val activity: HistoryLoginActivity
    ) : LoginPolicyDialog.PolicyListener {
        override fun onAgree() {
            if (StringUtils.isPhoneNumber(phone)) {
                // If context has not been set yet, nothing is opened.
                activity.context?.let { PhoneNumberLoginActivity.startWithPhone(it, phone) }
            } else {
                activity.startWeChatLogin()
            }
        }

        override fun onCancel() {
            // Cancelling only shows a toast; the loading dialog created by the tap was never
            // shown, so nothing needs dismissing.
            ToastUtils2.showShort(activity.getString(R.string.loginCancelled))
        }
    }

    fun initViews() {
        context = this
        val titleBar = findViewById<ColorvTitleBar>(R.id.atb_title_bar)
        titleBar.setTitleBold(false)
        titleBar.setLeftBtn(ContextCompat.getDrawable(this, R.drawable.backicon2), "")
        titleBar.leftBtn.setOnClickListener(this)
        findViewById<TextView>(R.id.tv_other_login).setOnClickListener(this)
        cbAgreement = findViewById(R.id.cb_agreement)
        rcvContent = findViewById<RecyclerView>(R.id.rcv_content)
        val tvContract = findViewById<TextView>(R.id.tv_contract)
        tvContract.text = getContractText()
        // Without LinkMovementMethod the ClickableSpans get no taps. The transparent highlight
        // hides the tap background.
        tvContract.movementMethod = LinkMovementMethod.getInstance()
        tvContract.highlightColor = Color.TRANSPARENT
    }

    /**
     * Opens the privacy policy through the "url_open" route, passing the address under the "url"
     * key, and draws it blue without an underline.
     */
    class PrivacyLinkSpan : ClickableSpan() {
        override fun onClick(widget: View) {
            val map = HashMap<String, String>()
            map["url"] = PrivacyUrls.getPrivacyPolicyUrl()
            RouteDispatcher.sendPageWithMap("url_open", map)
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = Color.parseColor("#5588be")
            ds.isUnderlineText = false
        }
    }

    /**
     * Same route and styling as PrivacyLinkSpan, but it opens the user agreement address.
     */
    class HelpLinkSpan : ClickableSpan() {
        override fun onClick(widget: View) {
            val map = HashMap<String, String>()
            map["url"] = PrivacyUrls.getUserAgreementUrl()
            RouteDispatcher.sendPageWithMap("url_open", map)
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = Color.parseColor("#5588be")
            ds.isUnderlineText = false
        }
    }

    fun getContractText(): SpannableStringBuilder {
        val privacySpan = PrivacyLinkSpan()
        val helpSpan = HelpLinkSpan()
        // Tapping the grey prefix text flips the checkbox, so the sentence acts as part of the
        // checkbox. Inside apply, cbAgreement is non-null, so the ?: true fallback never applies.
        val clickableSpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                cbAgreement?.apply {
                    isChecked = !(cbAgreement?.isChecked ?: true)
                }
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = Color.parseColor("#999999")
                ds.isUnderlineText = false
            }
        }

        // Each setClickSpan styles the text appended just before it. The result is prefix
        // (toggle), then policy (link), then a plain "和", then agreement (link).
        return SpanUtils()
            .append(getText(R.string.agreementPrefix))
            .setClickSpan(clickableSpan)
            .append(getString(R.string.privacyPolicy))
            .setClickSpan(privacySpan)
            .append("和")
            .append(getString(R.string.userAgreement))
            .setClickSpan(helpSpan)
            .create()
    }

    // 任务栈中没有首页时打开首页
    fun navigateToMainIfNeeded() {
        // Matches by toString, which normally starts with the class name. The loop checks every
        // activity without breaking early.
        var hasMain = false
        for (activity in ActivityManagerUtils.INS.allActivities) {
            if (activity.toString().contains("cn.galvivo.pgcvideomaker.MainActivity")) {
                hasMain = true
            }
        }
        if (!hasMain) {
            RouteDispatcher.buildPostcard("/main/main_index", "").navigation()
        }
    }

    /**
     * The error dialog is shown before the loading dialog is dismissed. An empty message shows no
     * dialog at all.
     */
    override fun loginFail(msg: String) {
        Logger.logWithTag("HistoryLoginActivity", "loginFail")

        showLoginFailDialog(msg)

        DensityUtils.dismissDialog(simpleDialog)
    }

    override fun loginSuccess() {
        Logger.logWithTag("HistoryLoginActivity", "loginSuccess")

        // checkLogin reports back through imLoginSuccess or imLoginFail, and both lead to
        // handlePostLogin.
        ImLoginHelper(this, this).checkLogin()
    }

    fun handlePostLogin() {
        DensityUtils.dismissDialog(simpleDialog)

        // 发送登录事件
        EventBus.getDefault().post(LoginEvent("login"))

        navigateToMainIfNeeded()

        postLoginTaskNotice()

        //如果和上一次不是同一个用户则跳转到首页
        if (LoginPrefs.getLastUserId() != 0 && AccountManager.userId != LoginPrefs.getLastUserId()) {
            ActivityManagerUtils.INS.finishAllBut("MainActivity")
            EventBus.getDefault().post(MainIndexEvent(0))
        } else {
            finish()
        }
    }

    /**
     * The request is bound to this activity through RxBinder. Only a state of 200 with route page
     * "sync_colorv_account" opens ColorvUserDialog, with the id defaulting to 0. Errors are only
     * logged.
     */
    @SuppressLint("CheckResult")
    fun postLoginTaskNotice() {
        RxBinder.bind(
            ApiClient.ApiServiceFactory.create(LoginApi::class.java).postLoginTaskNotice(),
            this
        )
            .subscribe({
                Logger.logWithTag("HistoryLoginActivity", "postLoginTaskNotice success, it = $it")
                if (it != null && it.state == 200) {
                    val page = it.data?.route?.page
                    if (page == "sync_colorv_account") {
                        val id = it.data?.route?.data?.colorv_account_id ?: 0
                        ColorvUserDialog.start(this@HistoryLoginActivity, id)
                    }
                }
            }, {
                Logger.logWithTag("HistoryLoginActivity", "postLoginTaskNotice error, it = $it")
            })
    }


    override fun responseLoginHistory(state: Int, msg: String?, loginHistoryBean: LoginHistoryBean?) {
        Logger.logWithTag(
            "HistoryLoginActivity",
            "responseLoginHistory, state = " + state + ", msg = " + msg + ", loginHistoryBean = " + loginHistoryBean
        )

        // A non-200 state or a null bean shows msg as a toast and leaves the list empty.
        if (state == 200 && loginHistoryBean != null) {
            val adapter = HistoryLoginAdapter(loginHistoryBean.history)
            val layoutManager = MyLinearLayoutManager(this, RecyclerView.VERTICAL, false)
            rcvContent.setLayoutManager(layoutManager)
            rcvContent.setAdapter(adapter)
            adapter.addChildClickViewIds(R.id.cl_item)

            //监听
            adapter.setOnItemChildClickListener { adapter, view, position ->
                val historyUserBean = adapter.data[position] as HistoryUserBean
                // A new loading dialog is built on every tap, even when only the policy dialog
                // follows; it is shown only once WeChat login starts.
                simpleDialog = DialogHelper.createDialog(
                    this@HistoryLoginActivity,
                    getString(R.string.loadingText)
                )
                simpleDialog?.setCancellable(true)
                if (view.id == R.id.cl_item) {
                    // A missing checkbox counts as not agreed.
                    val isCheckAgreement = cbAgreement?.isChecked == true
                    // Platforms other than weixin and phone get no login, only the unused loading
                    // dialog.
                    if (historyUserBean.platform == WEI_XIN) {
                        if (isCheckAgreement) {
                            startWeChatLogin()
                        } else {
                            showPhoneLoginDialog("")
                        }
                    } else if (historyUserBean.platform == PHONE) {
                        if (isCheckAgreement) {
                            PhoneNumberLoginActivity.startWithPhone(this, historyUserBean.phone)
                        } else {
                            showPhoneLoginDialog(historyUserBean.phone)
                        }
                    }
                }
            }
        } else {
            ToastUtils2.showShort(msg)
        }
    }

    fun startWeChatLogin() {
        // This relies on simpleDialog having been created by an item tap, including when it is
        // reached from PhoneConfirmCallback.
        DensityUtils.showDialog(simpleDialog)
        WeiXinLoginHelper.getInstance().login(this, this)
    }

    fun needBindPhone(needBind: Boolean) {
        Logger.logWithTag("HistoryLoginActivity", "needBindPhone")
    }

    override fun getPresenter(): HistoryLoginContract.Presenter {
        // Each call builds a new presenter instance.
        return HistoryLoginPresenter(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes the result to the Tencent SDK with QQLogin's listener so a QQ authorization can
        // complete.
        Tencent.onActivityResultData(
            requestCode,
            resultCode,
            data,
            QQLogin.getInstance().listener
        )
    }

    override fun onBackPressed() {
        // super runs first and finishes the screen. Unlike the title bar button, RefuseLoginEvent
        // is posted before the check for main.
        super.onBackPressed()
        if (fromOffline) {
            ActivityManagerUtils.INS.finishAllBut("MainActivity")
            EventBus.getDefault().post(MainIndexEvent(0))
        } else {
            EventBus.getDefault().post(RefuseLoginEvent(""))
            navigateToMainIfNeeded()
        }
        EventBus.getDefault().post(LoginCanceledEvent(JSONObject()))
    }

    override fun onDestroy() {
        super.onDestroy()
        // useEventBus returns true, so the subscription is removed here when the activity is
        // destroyed.
        EventBus.getDefault().unregister(this)
    }

    override fun useEventBus(): Boolean {
        return true
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginEvent(event: LoginEvent) {
        Logger.logWithTag("HistoryLoginActivity", "onLoginEvent, event = $event")
        // Only the "login" message closes this screen; other LoginEvent messages are ignored.
        if ("login" == event.msg) {
            navigateToMainIfNeeded()
            finish()
        }
    }

    override fun setStatusBar() {
        super.setStatusBar()
        //白色状态栏+黑色文字
        val attr = window.decorView.systemUiVisibility
        // OR keeps the existing flags and adds dark status-bar icons, so they stay readable on the
        // white background set next.
        window.decorView.systemUiVisibility = attr.or(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
        window.statusBarColor = Color.parseColor("#FFFFFFFF")
    }

    fun showLoginFailDialog(msg: String?) {
        if (TextUtils.isEmpty(msg)) {
            return
        }
        // A titled notice with a single "知道了" button; its dismiss listener does nothing.
        CommonDialog.showWithDismissListener(this,
            Style.Builder()
                .setLabel("提示").setHint(msg).setGravity(0)
                .setSubtitle("知道了").setSelected(false)
                .build(),
            {
            })
    }

    companion object {
        /**
         * PHONE and WEI_XIN are compared with HistoryUserBean.platform to choose the login path.
         */
        const val PHONE: String = "phone"
        const val WEI_XIN: String = "weixin"
        fun start(context: Context) {
            // A login_history value of 1 opens this screen; any other value goes to
            // AliComLoginActivity.
            if (SettingsManager.getSettings().login_history == 1) {
                context.startActivity(Intent(context, HistoryLoginActivity::class.java))
            } else {
                AliComLoginActivity.launch(context)
            }
        }
    }
}

/*
 * Runs a login screen where the user signs in either with a phone number and SMS code or through
 * WeChat, and both paths need the agreement checkbox or a confirmation in LoginPolicyDialog. Two
 * text watchers keep the phoneValid and codeValid flags and the button colours in step with the
 * inputs, and those flags decide whether the code and login taps do anything. The presenter
 * reports back through responseVerifyCode, responseToken and responsePhoneLogin. A successful
 * server login then starts the IM login, and both IM callbacks end in handleLoginSuccess. The
 * shared loadingDialog is shown before each login request and dismissed on each failure path or at
 * the end.
 */
package cn.galvivo.pgcvideomaker.module_login.activity

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import agreement.PrivacyUrls
import api.ApiClient
import app.dialog.BaseDialog
import app.dialog.CommonDialog
import app.dialog.DialogHelper
import app.network.RxBinder
import app.route.RouteDispatcher
import org.greenrobot.eventbus.EventBus
import app.ui.dialog.TextStyleIds
import app.util.DensityUtils
import app.util.Logger
import app.util.PhoneFormatter
import app.util.StringUtils
import util.ToastUtils2
import app.util.ViewHelper
import account.AccountManager
import app.AppContext
import login.ImLoginView
import login.LoginApi
import login.LoginCallback
import cn.galvivo.basics.bean.LoginEvent
import cn.galvivo.basics.mvp.MvpBaseActivity
import cn.galvivo.pgcvideomaker.module_login.bean.AuthConnectBean
import cn.galvivo.pgcvideomaker.module_login.bean.PhoneTokenBean
import cn.galvivo.pgcvideomaker.module_login.bean.PhoneVerifyCodeBean
import cn.galvivo.pgcvideomaker.module_login.contract.PhoneNumberLoginContract
import cn.galvivo.pgcvideomaker.module_login.dialog.ColorvUserDialog
import cn.galvivo.pgcvideomaker.module_login.dialog.LoginPolicyDialog
import cn.galvivo.pgcvideomaker.module_login.handler.ImLoginHelper
import cn.galvivo.pgcvideomaker.module_login.handler.LoginServerHandler
import cn.galvivo.pgcvideomaker.module_login.handler.WeiXinLoginHelper
import cn.galvivo.pgcvideomaker.module_login.presenter.PhoneNumberLoginPresenter
import cn.galvivo.ui.ColorvTitleBar
import com.blankj.utilcode.util.SpanUtils
import cn.galvivo.utils.ActivityManagerUtils
import event.MainIndexEvent
import java.util.Timer
import java.util.TimerTask
import app.ui.dialog.DrawableRes2
import app.ui.dialog.IdRes
import app.res.ids.LayoutIds
import loginres.ResourceValues
import res.StringRes
import app.login.view.PhoneNumberLoginView
import prefs.LoginPrefs
import style.Style

/**
 * Acts as its own click listener, as the presenter's view, as the LoginCallback handed to the
 * WeChat helper, and as the ImLoginView handed to ImLoginHelper.
 */
class PhoneNumberLoginActivity : MvpBaseActivity<PhoneNumberLoginContract.Presenter>(),
    View.OnClickListener, PhoneNumberLoginView, LoginCallback, ImLoginView {
    private var checkBox: CheckBox? = null
    /**
     * Bound to the iv_clear view: a click empties the phone field, and the phone watcher shows it
     * only while that field has text.
     */
    private var loginButton: ImageView? = null
    private var phoneInput: EditText? = null
    /**
     * Records what the last layout pass decided about the keyboard, so the translation changes
     * only when that state flips.
     */
    private var keyboardShown = false
    private var contentLayout: LinearLayout? = null
    /**
     * Measured on the first keyboard appearance while still 0, then reused for every later one.
     */
    private var keyboardOffset = 0
    private var loginTextView: TextView? = null
    private var errorText: TextView? = null
    private var getCodeButton: TextView? = null
    private var verifyCodeInput: TextView? = null
    /**
     * The phone captured when a token arrives; it is sent to verifyMobile and saved with the user
     * on a successful phone login.
     */
    private var submittedPhone = ""
    /**
     * Set to this in initData and read inside the policy dialog listener, where this would refer
     * to the listener object.
     */
    private var context: Context? = null

    /**
     * True only while the formatted phone text is exactly 13 characters long.
     */
    private var phoneValid = false
    /**
     * True only when the code field holds 4 characters and phoneValid was true at that edit.
     */
    private var codeValid = false
    private var countdownSeconds = 0
    /**
     * Cancelled before a new countdown starts, by stopCountdown and in onDestroy.
     */
    private var countdownTimer: Timer? = null
    private var loadingDialog: BaseDialog? = null
    /**
     * Taken from the "phone_number" extra; a missing intent, a missing extra or a null extra all
     * give an empty string.
     */
    private var initialPhone = ""

    /**
     * Holds this so the WeChat login started from the policy dialog reports to the activity.
     */
    private var loginListener: LoginCallback? = null

    override fun getLayoutId(): Int {
        return LayoutIds.activity_phone_number_login
    }

    override fun initData(b: Bundle?) {
        context = this
        loginListener = this
        val intent = intent
        initialPhone = intent?.getStringExtra("phone_number") ?: ""
        phoneInput = findViewById(IdRes.et_phone)
        checkBox = findViewById(IdRes.cb_agree)
        val agreementText = findViewById<TextView>(IdRes.tv_contract)
        loginButton = findViewById(IdRes.iv_clear)
        loginButton?.setOnClickListener(this)

        contentLayout = findViewById(IdRes.ll_content)

        loginTextView = findViewById(IdRes.tv_login)
        loginTextView?.setOnClickListener(this)

        errorText = findViewById(IdRes.tv_error)

        getCodeButton = findViewById(IdRes.tv_get_code)
        getCodeButton?.setOnClickListener(this)

        verifyCodeInput = findViewById(IdRes.et_code)

        val titleBar = findViewById<ColorvTitleBar>(IdRes.title_bar)
        titleBar.getLeftBtn().setOnClickListener(this)
        findViewById<ImageView>(IdRes.iv_wechat).setOnClickListener(this)

        // The LinkMovementMethod lets the ClickableSpans receive taps, and the transparent
        // highlight hides the press colour on the text.
        agreementText.text = createAgreementText()
        agreementText.movementMethod = LinkMovementMethod.getInstance()
        agreementText.highlightColor = Color.TRANSPARENT

        setupLayoutListener()
        // Runs after every view above is bound, because it may fill the phone field and request a
        // code straight away.
        setupTextWatchers()

        loadingDialog = DialogHelper.createDialog(
            this,
            getString(StringRes.loading)
        )
        loadingDialog?.setCancellable(true)
    }

    // Opens the main page unless it is already in the activity stack
    private fun goToMain() {
        // Matches any activity whose toString contains the MainActivity class name; the route is
        // opened only if none matches.
        var isMainOpen = false
        val activities = ActivityManagerUtils.INS.allActivities
        for (activity in activities!!) {
            if (activity.toString().contains("cn.galvivo.pgcvideomaker.MainActivity")) {
                isMainOpen = true
            }
        }

        if (!isMainOpen) {
            RouteDispatcher.buildPostcard("/main/main_index", "").navigation()
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            IdRes.iv_wechat -> {
                // WeChat login starts at once only when the agreement is checked; otherwise the
                // policy dialog opens with useCode false, and agreeing there starts the same
                // login.
                if (checkBox?.isChecked == true) {
                    DensityUtils.showDialog(this.loadingDialog)
                    WeiXinLoginHelper.getInstance().login(this, this)
                } else {
                    showConfirmDialog(false)
                }
            }

            IdRes.iv_clear -> {
                phoneInput?.setText("")
            }

            IdRes.btn_left -> {
                goToMain()
                finish()
            }

            IdRes.tv_get_code -> {
                ViewHelper.disableClickFor(v, 3000)
                // isSelected is true from startCountdown until stopCountdown, so no new code
                // request is sent while a countdown runs.
                if (getCodeButton?.isSelected == false && phoneValid) {
                    verifyCodeInput?.requestFocus()
                    getPresenter().loginByPassword(phone, "login", "sms")
                }
            }

            IdRes.tv_login -> {
                // Taps are ignored until a 4-character code has been typed while the phone was
                // valid.
                if (!codeValid) return
                if (checkBox?.isChecked == true) {
                    DensityUtils.showDialog(loadingDialog)
                    // Sends the space-stripped phone and code.
                    getPresenter().loginByCode(phone, verifyCode, "login")
                } else {
                    showConfirmDialog(true)
                }
            }

            else -> {
            }
        }
    }

    private val verifyCode: String
        get() {
            // Strips spaces the same way as phone, so a typed "12 34" is sent as "1234".
            return verifyCodeInput?.editableText.toString().replace(" ", "")
        }

    private val phone: String
        get() {
            // Strips the spaces that formatting adds, so a value such as "138 0013 8000" is sent
            // as "13800138000".
            return phoneInput?.editableText.toString().replace(" ", "")
        }

    private fun setupLayoutListener() {
        val contentView = window.decorView.findViewById<View>(android.R.id.content)
        val activity = this
        // Global layout callbacks fire on each layout pass, which includes the resize when the
        // soft keyboard opens or closes.
        contentView.viewTreeObserver.addOnGlobalLayoutListener { handleLayoutChange(contentView, activity) }
    }

    private fun setupTextWatchers() {
        // The prefill happens before the watcher below is added, so the watcher does not run for
        // it; this block sets the flag, colour and clear button itself.
        if (StringUtils.isNotEmpty(initialPhone)) {
            phoneInput?.setText(PhoneFormatter.getFormatPhoneNum(initialPhone))
            phoneValid = true
            getCodeButton?.setTextColor(
                ContextCompat.getColor(
                    AppContext.getAppContext(),
                    ResourceValues.get_code_enabled
                )
            )
            loginButton?.visibility = View.VISIBLE
            verifyCodeInput?.requestFocus()
            // Requests a code for the prefilled number at once, without the getCodeButton selected
            // check used by the tap handler.
            getPresenter().loginByPassword(initialPhone, "login", "sms")
        }

        phoneInput?.addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(
                    charSequence: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
                }

                override fun afterTextChanged(editable: Editable) {
                    val text = editable.toString()
                    // Unformatted input is replaced with its formatted form and the handler
                    // returns; setText calls afterTextChanged again, and the checks below run on
                    // that second pass.
                    if (!PhoneFormatter.isFormatted(text)) {
                        phoneInput?.setText(PhoneFormatter.getFormatPhoneNum(text))
                        return
                    } else {
                        try {
                            // Keeps the cursor at the end after reformatting; any exception from
                            // setSelection is only printed.
                            phoneInput?.setSelection(text.length)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    if (editable.length == 13) {
                        phoneValid = true
                        errorText?.visibility = View.GONE
                        getCodeButton?.setTextColor(
                            ContextCompat.getColor(
                                AppContext.getAppContext(),
                                ResourceValues.get_code_enabled
                            )
                        )
                    } else {
                        phoneValid = false
                        // An invalid phone also clears codeValid and greys the login button;
                        // codeValid becomes true again only when the code field changes.
                        codeValid = false
                        getCodeButton?.setTextColor(
                            ContextCompat.getColor(
                                AppContext.getAppContext(),
                                ResourceValues.get_code_disabled
                            )
                        )
                        loginTextView?.setTextColor(
                            ContextCompat.getColor(
                                AppContext.getAppContext(),
                                ResourceValues.login_text_disabled
                            )
                        )
                        loginTextView?.background = ContextCompat.getDrawable(
                            AppContext.getAppContext(),
                            DrawableRes2.bg_login_disabled
                        )
                    }
                    // An empty field hides both the clear button and any error message.
                    if (editable.isNotEmpty()) {
                        loginButton?.visibility = View.VISIBLE
                    } else {
                        loginButton?.visibility = View.GONE
                        errorText?.visibility = View.GONE
                    }
                }
            }
        )

        verifyCodeInput?.addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(
                    charSequence: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
                }

                override fun afterTextChanged(editable: Editable) {
                    editable.toString()
                    // The phone is checked only at the moment the code changes; later phone edits
                    // go through the phone watcher above.
                    if (editable.length == 4 && phoneValid) {
                        codeValid = true
                        loginTextView?.setTextColor(
                            ContextCompat.getColor(
                                AppContext.getAppContext(),
                                ResourceValues.login_text_enabled
                            )
                        )
                        loginTextView?.background = ContextCompat.getDrawable(
                            AppContext.getAppContext(),
                            DrawableRes2.bg_login_enabled
                        )
                    } else {
                        codeValid = false
                        loginTextView?.setTextColor(
                            ContextCompat.getColor(
                                AppContext.getAppContext(),
                                ResourceValues.login_text_disabled
                            )
                        )
                        loginTextView?.background = ContextCompat.getDrawable(
                            AppContext.getAppContext(),
                            DrawableRes2.bg_login_disabled
                        )
                    }
                }
            }
        )
    }

    /**
     * On success the loading dialog stays up through the IM login and is dismissed in
     * handleLoginSuccess; on failure it is dismissed here.
     */
    override fun responsePhoneLogin(isSuccess: Boolean, bean: AuthConnectBean?, message: String?) {
        Logger.logWithTag(
            "PhoneNumberLoginActivity",
            "responseToken, isSuccess = $isSuccess, data = $bean"
        )
        if (isSuccess) {
            LoginServerHandler.savePhoneLoginUser(bean, submittedPhone)
            ImLoginHelper(this, this).checkLogin()
        } else {
            if (message.isNullOrEmpty()) {
                ToastUtils2.showShort("登录失败，请重试")
            } else {
                ToastUtils2.showShort(message)
            }
            DensityUtils.dismissDialog(loadingDialog)
        }
    }

    override fun responseVerifyCode(
        isSuccess: Boolean,
        code: Int,
        message: String?,
        phoneVerifyCodeBean: PhoneVerifyCodeBean?
    ) {
        // A failed request only shows a toast, and the countdown does not start, so the user can
        // request again.
        if (!isSuccess) {
            ToastUtils2.showShortWithContext(this, "获取验证码失败，请检查重试！")
            return
        }
        when (code) {
            // 401 shows the message inline under the phone field, 403 shows it in a dialog, and
            // 500 or any other code shows a toast; only 200 starts the countdown.
            401 -> {
                errorText?.visibility = View.VISIBLE
                if (!TextUtils.isEmpty(message)) {
                    errorText?.text = message
                }
            }

            403 -> {
                showErrorDialog(message)
            }

            500 -> {
                if (StringUtils.isNotEmpty(message)) {
                    ToastUtils2.showShortWithContext(this, message)
                }
            }

            200 -> {
                // The check is on message, while the toast text comes from
                // phoneVerifyCodeBean.msg.
                if (StringUtils.isNotEmpty(message)) {
                    ToastUtils2.showShortWithContext(this, phoneVerifyCodeBean?.msg)
                }
                startCountdown()
            }

            else -> {
                if (StringUtils.isNotEmpty(message)) {
                    ToastUtils2.showShortWithContext(this, message)
                }
            }
        }
    }

    override fun responseToken(state: Int, msg: String, data: PhoneTokenBean?) {
        Logger.logWithTag(
            "PhoneNumberLoginActivity",
            "responseToken, state = $state, msg = $msg"
        )
        // On state 200 with a token, the phone currently in the field is recorded in
        // submittedPhone before verifyMobile, so the later save uses that same number.
        if (state == 200) {
            val token = data?.token
            if (token != null) {
                submittedPhone = phone
                getPresenter().verifyMobile(submittedPhone, token)
            }
        } else {
            // Any state other than 200 ends the attempt: the dialog is dismissed and msg is shown.
            DensityUtils.dismissDialog(loadingDialog)
            ToastUtils2.showShort(msg)
        }
    }

    // Shifts the content up while the soft keyboard is shown
    private fun handleLayoutChange(contentView: View, activity: PhoneNumberLoginActivity) {
        val r = Rect()
        contentView.getWindowVisibleDisplayFrame(r)
        // The height of the content view minus the visible frame height; for example 2000 - 1200 =
        // 800 counts as keyboard open, because the test is above 300.
        val heightDiff = contentView.height - (r.bottom - r.top)
        if (keyboardShown) {
            // Using 300 px in both directions, together with keyboardShown, means each open or
            // close is acted on once.
            if (heightDiff < 300) {
                keyboardShown = false
                activity.contentLayout?.translationY = 0f
            }
        } else {
            if (heightDiff > 300) {
                keyboardShown = true
                if (keyboardOffset == 0) {
                    val loc = IntArray(2)
                    loginTextView?.getLocationInWindow(loc)
                    val contentLoc = IntArray(2)
                    activity.contentLayout?.getLocationInWindow(contentLoc)
                    // Distance from the content layout's top to the login text's top plus
                    // dp2px(50f); with the login text at y = 900, the content at y = 200 and dp2px
                    // returning 150, the offset is 850.
                    keyboardOffset = loc[1] - contentLoc[1] + DensityUtils.dp2px(50f)
                }
                // Applies the cached offset as translationY; closing the keyboard resets it to 0.
                activity.contentLayout?.translationY = keyboardOffset.toFloat()
            }
        }
    }

    private fun createAgreementText(): SpannableStringBuilder? {
        val policySpan = PrivacyPolicySpan()
        val agreementSpan = UserAgreementSpan()
        // Span for the leading sentence: tapping it flips the checkbox, and it is drawn grey with
        // no underline.
        val clickableSpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                if (checkBox != null) {
                    checkBox!!.setChecked(!(checkBox?.isChecked() ?: true))
                }
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = Color.parseColor("#999999")
                ds.isUnderlineText = false
            }
        }

        // SpanUtils applies each setClickSpan to the segment appended just before it, so the "和"
        // between the two links has no span.
        return SpanUtils()
            .append(this.getText(StringRes.phone_login_page_privacy_policy_content))
            .setClickSpan(clickableSpan)
            .append(this.getString(StringRes.privacy_policy))
            .setClickSpan(policySpan)
            .append("和")
            .append(this.getString(StringRes.user_agreement))
            .setClickSpan(agreementSpan)
            .create()
    }

    private fun startCountdown() {
        countdownTimer?.cancel()
        // The first tick runs with no delay and lowers 61 to 60, so "60s" shows at once, and the
        // 60th tick reaches 0 about a minute later.
        countdownSeconds = 61
        getCodeButton?.isSelected = true
        val timer = Timer()
        countdownTimer = timer
        timer.schedule(object : TimerTask() {
            override fun run() {
                // The Timer runs on its own thread, so each tick is posted through
                // AppContext.getMainHandler() before it changes the counter and the view.
                AppContext.getMainHandler().post {
                    countdownSeconds--
                    getCodeButton?.text = "${countdownSeconds}s"
                    // Stops at 0 or below.
                    if (countdownSeconds == 0 || countdownSeconds < 0) {
                        stopCountdown()
                    }
                }
            }
        }, 0, 1000)
    }

    /**
     * Clearing isSelected is what lets the get-code tap send a request again.
     */
    private fun stopCountdown() {
        countdownTimer?.cancel()
        countdownTimer = null
        getCodeButton?.text = "重新获取"
        getCodeButton?.isSelected = false
    }

    override fun onBackPressed() {
        // super runs first, then goToMain opens the main page if it is not in the stack.
        super.onBackPressed()
        goToMain()
    }

    fun needBindPhone(enable: Boolean) {
        // Only logs; enable is not used.
        Logger.logWithTag("PhoneNumberLoginActivity", "needBindPhone")
    }

    override fun bindWx(mWxOpenid: String?, mWxUnionid: String?, token: String?) {
    }

    /**
     * 三方登录到服务器成功
     */
    override fun loginSuccess() {
        //登陆IM
        val imLoginHelper = ImLoginHelper(this, this)
        // The same IM step that responsePhoneLogin runs after a successful phone login.
        imLoginHelper.checkLogin()
    }

    /**
     * 三方登录到服务器失败
     */
    override fun loginFail(message: String?) {
        // showErrorDialog ignores empty messages, so in that case only the dialog dismissal is
        // visible.
        showErrorDialog(message)
        DensityUtils.dismissDialog(loadingDialog)
    }

    override fun imLoginSuccess() {
        handleLoginSuccess()
    }

    override fun imLoginFail(isAlert: Boolean, message: String?) {
        // IM failure takes the same path as success; isAlert and message are not read.
        handleLoginSuccess()
    }

    private fun handleLoginSuccess() {
        // The order here: dismiss, post LoginEvent, make sure main is open, request the task
        // notice, then close screens.
        DensityUtils.dismissDialog(loadingDialog)
        EventBus.getDefault().post(LoginEvent("login"))
        //回到主页面
        goToMain()
        //获取登录后的tasks_notice，弹窗提示用户同步号内用户
        postLoginTaskNotice()
        //切换用户刷新首页
        if (LoginPrefs.getLastUserId() == 0 || AccountManager.userId == LoginPrefs.getLastUserId()) {
            finish()
        } else {
            ActivityManagerUtils.INS.finishAllBut("MainActivity")
            EventBus.getDefault().post(MainIndexEvent(0))
        }
    }

    /**
     * Agreeing runs the action that was blocked, but the checkbox itself stays unchecked, so the
     * next attempt asks again.
     */
    private fun showConfirmDialog(useCode: Boolean) {
        val policyDialog = LoginPolicyDialog(this, TextStyleIds.bodyStyle)
        policyDialog.setListener(object : LoginPolicyDialog.PolicyListener {
            override fun onAgree() {
                DensityUtils.showDialog(loadingDialog)
                if (useCode) {
                    getPresenter().loginByCode(phone, verifyCode, "login")
                } else {
                    WeiXinLoginHelper.getInstance().login(context, loginListener)
                }
            }

            override fun onCancel() {
                ToastUtils2.showShort(getString(StringRes.please_agree_policy))
            }
        })
        DensityUtils.showDialog(policyDialog)
    }

    private fun postLoginTaskNotice() {
        val api = ApiClient.create(LoginApi::class.java)
        // Binds the request to this activity through RxBinder; errors are only logged.
        RxBinder.bind(api.postLoginTaskNotice(), this)
            .subscribe(
                { it ->
                    Logger.logWithTag(
                        "PhoneNumberLoginActivity",
                        "postLoginTaskNotice success, it = $it"
                    )
                    if (it != null && it.state == 200) {
                        val page = it.data?.route?.page
                        // Only a state 200 reply whose route page is "sync_colorv_account" opens
                        // ColorvUserDialog, with account id 0 when the id is missing.
                        if (page == "sync_colorv_account") {
                            val accountId = it.data?.route?.data?.colorv_account_id ?: 0
                            ColorvUserDialog.start(this, accountId)
                        }
                    }
                }
            ) {
                Logger.logWithTag(
                    "PhoneNumberLoginActivity",
                    "postLoginTaskNotice error, it = $it"
                )
            }
    }

    private fun showErrorDialog(message: String?) {
        // Null or empty messages show nothing.
        if (TextUtils.isEmpty(message)) return
        val dialogStyle =
            Style.Builder()
                .setLabel("提示")
                .setHint(message)
                .setGravity(0)
                .setSubtitle("知道了")
                .setSelected(false)
                .build()
        // The dismiss listener does nothing.
        CommonDialog.showWithDismissListener(this, dialogStyle) { dialogInterface: DialogInterface? -> }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the timer so no tick is posted after the activity is gone.
        countdownTimer?.cancel()
        countdownTimer = null
    }

    override fun setStatusBar() {
        super.setStatusBar()
        val decor = window.decorView
        // ORs the flag into the current flags so the ones already set are kept.
        decor.systemUiVisibility = decor.systemUiVisibility or 0x00002000
        window.statusBarColor = Color.parseColor("#FFF5F5F5")
    }

    override fun initPresenter(): PhoneNumberLoginContract.Presenter {
        return PhoneNumberLoginPresenter(this)
    }

    /**
     * Opens the privacy policy URL through the "url_open" route, drawn blue with no underline.
     */
    internal class PrivacyPolicySpan : ClickableSpan() {
        override fun onClick(widget: View) {
            val params = HashMap<String, String>()
            params["url"] = PrivacyUrls.getPrivacyPolicyUrl()
            RouteDispatcher.sendPageWithMap("url_open", params)
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = Color.parseColor("#5588be")
            ds.isUnderlineText = false
        }
    }

    /**
     * Same as PrivacyPolicySpan, but opens the user agreement URL.
     */
    internal class UserAgreementSpan : ClickableSpan() {
        override fun onClick(widget: View) {
            val params = HashMap<String, String>()
            params["url"] = PrivacyUrls.getUserAgreementUrl()
            RouteDispatcher.sendPageWithMap("url_open", params)
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = Color.parseColor("#5588be")
            ds.isUnderlineText = false
        }
    }

    companion object {
        fun start(context: Context) {
            // An empty phone means no prefill and no automatic code request.
            startWithPhone(context, "")
        }

        fun startWithPhone(context: Context, phoneNumber: String?) {
            val intent = Intent(context, PhoneNumberLoginActivity::class.java)
            // A non-empty number is prefilled and triggers a code request as soon as the screen
            // initialises.
            intent.putExtra("phone_number", phoneNumber)
            context.startActivity(intent)
        }
    }
}

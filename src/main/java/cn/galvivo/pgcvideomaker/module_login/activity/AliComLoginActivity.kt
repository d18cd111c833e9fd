/*
 * Drives login through the PhoneNumberAuthHelper SDK, with WeiXinLoginHelper login offered from an
 * extra button on the SDK's page. initData builds that page and listens for token results. A token
 * goes to the presenter's requestMobileVerify, whose answer feeds requestPhoneLogin. Successful
 * phone and WeiXin logins both continue through ImLoginHelper.checkLogin, and whether that
 * succeeds or fails, onLoginFinished completes the login. Failures on the phone path fall back to
 * PhoneNumberLoginActivity.
 */
package cn.galvivo.pgcvideomaker.module_login.activity

import agreement.PrivacyUrls
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import api.ApiClient
import org.greenrobot.eventbus.EventBus
import cn.galvivo.basics.bean.LoginEvent
import cn.galvivo.basics.mvp.MvpBaseActivity
import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.pgcvideomaker.module_login.bean.AuthConnectBean
import cn.galvivo.pgcvideomaker.module_login.bean.LoginTaskNoticeBean
import cn.galvivo.pgcvideomaker.module_login.bean.MobileVerifyBean
import cn.galvivo.pgcvideomaker.module_login.contract.AliComLoginContract
import cn.galvivo.pgcvideomaker.module_login.dialog.ColorvUserDialog
import cn.galvivo.pgcvideomaker.module_login.dialog.LoginPolicyDialog
import cn.galvivo.pgcvideomaker.module_login.handler.ImLoginHelper
import cn.galvivo.pgcvideomaker.module_login.handler.LoginServerHandler
import cn.galvivo.pgcvideomaker.module_login.handler.WeiXinLoginHelper
import cn.galvivo.pgcvideomaker.module_login.presenter.AliComLoginPresenter
import cn.galvivo.utilcode.util.ActivityTracker
import cn.galvivo.utils.ActivityManagerUtils
import com.alibaba.android.arouter.facade.annotation.Route
import com.mobile.auth.gatewayauth.AuthRegisterXmlConfig
import com.mobile.auth.gatewayauth.AuthUIConfig
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper
import com.mobile.auth.gatewayauth.TokenResultListener
import com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate
import app.ui.dialog.TextStyleIds
import event.MainIndexEvent
import login.ImLoginView
import login.LoginApi
import login.LoginCallback
import app.ui.dialog.DrawableRes2
import app.ui.dialog.IdRes
import app.res.ids.LayoutIds
import res.StringRes
import app.login.view.LoginContractView
import org.json.JSONObject
import prefs.LoginPrefs
import app.route.RouteDispatcher
import app.network.RxBinder
import account.AccountManager
import app.util.DensityUtils
import app.util.Logger
import util.ToastUtils2

/**
 * With this ARouter path, other modules can open the screen by path as well as through launch.
 */
@Route(path = "/login/ali_com_login_activity")
class AliComLoginActivity : MvpBaseActivity<AliComLoginContract.Presenter>(), LoginContractView,
    View.OnClickListener, LoginCallback, ImLoginView {
    /**
     * Set once in initData; every later use goes through ?., so if getInstance returns null those
     * calls do nothing.
     */
    private var authHelper: PhoneNumberAuthHelper? = null
    private var context: Context? = null
    /**
     * Mirrors the auth page's privacy checkbox and is updated by the click listener set at the end
     * of initData; while false, the WeiXin button shows the agreement dialog instead of logging
     * in.
     */
    private var given = false
    /**
     * Filled by responseMobileVerify so that responsePhoneLogin can save it with the user; it
     * stays empty if verification never succeeds.
     */
    private var mobile = ""
    override fun getLayoutId(): Int {
        return LayoutIds.activity_ali_com_login
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    override fun initData(bundle: Bundle?) {
        context = this
        // Token results arrive as JSON strings and each branch keys off the code field; a missing
        // code becomes "0", which matches no branch in onTokenSuccess.
        val instance =
            PhoneNumberAuthHelper.getInstance(this as Context, object : TokenResultListener {
                override fun onTokenSuccess(result: String) {
                    Logger.logWithTag("AliComLoginActivity", "onTokenSuccess, s = $result")
                    val json = JSONObject(result)
                    val code = json.optString("code", "0")
                    // 600001 closes this activity, 600024 asks the helper for a login token with
                    // 3000 as its timeout, and 600000 passes the token to the presenter to start
                    // the verify step.
                    if ("600001" == code) {
                        if (!isFinishing && !isDestroyed) {
                            finish()
                        }
                    } else if ("600024" == code) {
                        authHelper?.getLoginToken(context, 3000)
                    } else if ("600000" == code) {
                        getPresenter().requestMobileVerify(json.optString("token", ""), "android")
                    }
                }

                override fun onTokenFailed(result: String) {
                    Logger.logWithTag("AliComLoginActivity", "onTokenFailed, s = $result")
                    val json = JSONObject(result)
                    json.optString("msg", "0")
                    val code = json.optString("code", "0")
                    // For every failure code, the activity finishes and the auth page is quit;
                    // 700001 and any unlisted code first open PhoneNumberLoginActivity, while
                    // 700000 only makes sure the main screen exists.
                    if ("700001" == code) {
                        context?.let { PhoneNumberLoginActivity.start(it) }
                    } else if ("700000" == code) {
                        navigateToMainIfNeeded()
                    } else {
                        PhoneNumberLoginActivity.start(context as AliComLoginActivity)
                    }
                    if (!isFinishing && !isDestroyed) {
                        finish()
                    }
                    authHelper?.quitLoginPage()
                }
            })
        authHelper = instance
        instance?.setAuthSDKInfo("YOUR_AUTH_SDK_INFO")
        authHelper?.checkEnvAvailable(2)
        // The vertical offsets place the number (181), the privacy line (249), the login button
        // (330) and the switch link (394) in that top-to-bottom order.
        authHelper?.setAuthUIConfig(
            AuthUIConfig.Builder().setLightColor(true)
                .setNavText("")
                .setNavColor(16777215)
                .setSloganHidden(true)
                .setNavReturnImgDrawable(ContextCompat.getDrawable(this, DrawableRes2.nav_back))
                .setNumberColor(-14145496)
                .setNumFieldOffsetY(181)
                .setNumberSizeDp(40)
                .setPrivacyOffsetY(249)
                .setAppPrivacyOne("《用户协议》", PrivacyUrls.getUserAgreementUrl())
                .setAppPrivacyTwo("《隐私协议》", PrivacyUrls.getPrivacyPolicyUrl())
                .setVendorPrivacyPrefix("《")
                .setVendorPrivacySuffix("》")
                .setAppPrivacyColor(-8355712, -14145496)
                .setPrivacyTextSize(12)
                .setLogBtnText("\u2f00键登录")
                .setLogBtnTextColor(-1)
                .setLogBtnTextSizeDp(18)
                .setLogBtnHeight(48)
                .setLogBtnMarginLeftAndRight(16)
                .setLogBtnBackgroundDrawable(
                    ContextCompat.getDrawable(
                        this,
                        DrawableRes2.login_button_bg
                    )
                )
                .setLogBtnOffsetY(330)
                .setSwitchAccText("短信登录")
                .setSwitchAccTextSizeDp(18)
                .setSwitchAccTextColor(-14145496)
                .setSwitchOffsetY(394).setUncheckedImgDrawable(getDrawable(DrawableRes2.checkbox_unchecked))
                .setCheckedImgDrawable(getDrawable(DrawableRes2.checkbox_checked))
                .create()
        )
        // The extra layout's WeiXin button logs in directly only when given is true; otherwise the
        // agreement dialog decides.
        authHelper?.addAuthRegisterXmlConfig(
            AuthRegisterXmlConfig.Builder()
                .setLayout(
                    LayoutIds.auth_page_extra,
                    object : AbstractPnsViewDelegate() {
                        override fun onViewCreated(view: View) {
                            val weixinButton = findViewById(IdRes.weixin_login)
                            weixinButton.setOnClickListener { if (given) loginWithWeiXin() else showAgreementDialog() }
                        }
                    })
                .build()
        )
        authHelper?.setUIClickListener { code, _, jsonString ->
            // 700003 reports the state of the privacy checkbox on the auth page
            if ("700003" == code) {
                given = JSONObject(jsonString).optBoolean("isChecked", false)
            }
        }
    }

    override fun onClick(view: View?) {}
    fun needBindPhone(isNeedBind: Boolean) {
        Logger.logWithTag("AliComLoginActivity", "needBindPhone")
    }

    /**
     * A 200 with a bean sends the verified mobile and token straight to requestPhoneLogin, while a
     * 200 with a null bean does nothing more and leaves the auth page open. Any other code shows
     * the message, opens PhoneNumberLoginActivity and quits the auth page.
     */
    override fun responseMobileVerify(code: Int, message: String?, mobileVerifyBean: MobileVerifyBean?) {
        if (code == 200) {
            Logger.logWithTag(
                "AliComLoginActivity",
                "responseVerifyCode, data = $mobileVerifyBean"
            )
            if (mobileVerifyBean != null) {
                mobile = mobileVerifyBean.mobile
                getPresenter().requestPhoneLogin(mobileVerifyBean.mobile, mobileVerifyBean.token)
            }
        } else {
            ToastUtils2.showShort(message)
            PhoneNumberLoginActivity.start(this)
            authHelper?.quitLoginPage()
        }
    }

    /**
     * On success, the user is saved with the mobile captured during verification, then IM login
     * starts, and its callbacks both end in onLoginFinished.
     */
    override fun responsePhoneLogin(code: Int, message: String?, authConnectBean: AuthConnectBean?) {
        if (code == 200) {
            Logger.logWithTag("AliComLoginActivity", "responsePhoneLogin, data = $authConnectBean")
            LoginServerHandler.savePhoneLoginUser(authConnectBean, mobile)
            ImLoginHelper(this, this).checkLogin()
        } else {
            ToastUtils2.showShort(message)
            PhoneNumberLoginActivity.start(this)
            authHelper?.quitLoginPage()
        }
    }

    /**
     * The dialog is built on the top tracked activity, which need not be this one, and nothing
     * happens if that activity is no longer alive. Agreeing logs in at once, while cancelling only
     * shows a toast, so given stays unchanged.
     */
    fun showAgreementDialog() {
        val activity = ActivityTracker.getTopActivity()
        if (!ActivityTracker.isActivityAlive(activity)) {
            return
        }
        val bottomLoginPolicyDialog: LoginPolicyDialog =
            LoginPolicyDialog(activity, TextStyleIds.bodyStyle)
        bottomLoginPolicyDialog.setListener(object : LoginPolicyDialog.PolicyListener {
            override fun onAgree() {
                loginWithWeiXin()
            }

            override fun onCancel() {
                ToastUtils2.showShort(getString(StringRes.policy_not_agreed))
            }
        })
        DensityUtils.showDialog(bottomLoginPolicyDialog)
    }

    fun loginWithWeiXin() {
        Logger.logWithTag("AliComLoginActivity", "weiXinLogin")
        // This activity is passed twice and implements LoginCallback, whose loginSuccess and
        // loginFail are below.
        WeiXinLoginHelper.getInstance().login(this, this)
    }

    override fun initPresenter(): AliComLoginContract.Presenter {
        return AliComLoginPresenter(this)
    }

    override fun bindWx(code: String?, openId: String?, unionId: String?) {
    }

    override fun loginSuccess() {
        ImLoginHelper(this, this).checkLogin()
    }

    override fun loginFail(message: String?) {
        ToastUtils2.showShort(message)
    }

    /**
     * Only a state-200 response whose route page is sync_colorv_account opens ColorvUserDialog.
     * The account id comes from the route data, or is 0 when that data is null, and errors are
     * only logged.
     */
    fun postLoginTaskNotice() {
        val request = RxBinder.bind(
            ApiClient.create(LoginApi::class.java).postLoginTaskNotice(), this
        )
        request.subscribe({ response: BaseResponse<LoginTaskNoticeBean>? ->
            Logger.logWithTag("AliComLoginActivity", "postLoginTaskNotice success, it = $response")
            var i = 0
            if (response != null && response.state == 200 && "sync_colorv_account" == response.data?.route?.page) {
                val routeData = response.data?.route?.data
                if (routeData != null) {
                    i = routeData.colorv_account_id
                }
                ColorvUserDialog.start(this, i)
            }
        }, { error: Throwable? -> Logger.logWithTag("AliComLoginActivity", "postLoginTaskNotice error, it = $error") })
    }

    /**
     * This runs after both IM success and IM failure, so login counts as finished either way. When
     * a non-zero last user id differs from the current user, every activity but MainActivity is
     * finished and MainIndexEvent(0) is posted; a stored 0 skips this.
     */
    fun onLoginFinished() {
        EventBus.getDefault().post(LoginEvent("login"))
        navigateToMainIfNeeded()
        postLoginTaskNotice()
        authHelper?.quitLoginPage()
        if (LoginPrefs.getLastUserId() != 0 && AccountManager.userId != LoginPrefs.getLastUserId()) {
            ActivityManagerUtils.INS.finishAllBut("MainActivity")
            EventBus.getDefault().post(MainIndexEvent(0))
        }
    }

    override fun imLoginSuccess() {
        onLoginFinished()
    }

    override fun imLoginFail(flag: Boolean, message: String?) {
        onLoginFinished()
    }

    /**
     * A main screen counts as running when any tracked activity's string form contains the
     * MainActivity class name; with no match, including an empty list, it routes to
     * /main/main_index.
     */
    fun navigateToMainIfNeeded() {
        var isMainActivityExist = false
        val allActivities: List<Activity?> = ActivityManagerUtils.INS.getAllActivities()
        for (activity in allActivities) {
            if (activity.toString().contains("cn.galvivo.pgcvideomaker.MainActivity")) isMainActivityExist =
                true
        }
        if (!isMainActivityExist) {
            RouteDispatcher.buildPostcard("/main/main_index", "").navigation()
        }
    }

    companion object {
        fun launch(context: Context) {
            val intent = Intent(context, AliComLoginActivity::class.java)
            context.startActivity(intent)
        }
    }
}

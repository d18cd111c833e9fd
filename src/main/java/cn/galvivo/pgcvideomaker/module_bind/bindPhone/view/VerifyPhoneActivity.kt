/*
 * Confirms the account's current phone number with an SMS code. The number is filled in only by
 * the bindList callback, which also requests a code by clicking the get-code button unless
 * onlyVerifyPhone was passed. A successful code response starts a per-second countdown whose ticks
 * run on the main thread, and the button's selected state marks the countdown as running so repeat
 * requests are blocked. Confirm is enabled only while the trimmed input passes
 * StringUtils.isVerifyCode. A 200 reply from verifyOldPhone posts a BindEvent and closes the
 * screen.
 */
package cn.galvivo.pgcvideomaker.module_bind.bindPhone.view

import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView

import androidx.core.content.ContextCompat

import cn.galvivo.basics.mvp.MvpBaseActivity
import cn.galvivo.pgcvideomaker.module_bind.bindPhone.contract.BindContract
import cn.galvivo.pgcvideomaker.module_bind.bindPhone.presenter.BindPresenter
import cn.galvivo.pgcvideomaker.module_login.bean.PhoneVerifyCodeBean
import cn.galvivo.ui.CustomTextView
import cn.galvivo.ui.edittext.EditTextWithDel

import com.alibaba.android.arouter.facade.annotation.Route

import java.util.Timer
import java.util.TimerTask

import org.json.JSONObject

import app.bind.ui.BindView
import res.ColorIds
import res.DrawableIds
import app.res.styles.LayoutIds2 as LayoutIds
import app.res.styles.ResIds
import app.res.styles.ResStrings
import app.util.ClickUtils
import app.util.DensityUtils
import app.util.StringUtils
import util.ToastUtils2
import app.util.Logger
import org.greenrobot.eventbus.EventBus
import app.auth.code.AuthCodeHelper
import event.BindEvent
import app.AppContext

import unnamed.BindList
import unnamed.VerifyBean

@Route(path = "/bindPhone/view/verify_Phone")
class VerifyPhoneActivity : MvpBaseActivity<BindContract.Presenter>(), BindView, View.OnClickListener  {
    override fun initPresenter(): BindContract.Presenter {
        return BindPresenter(this)
    }

    private var rebind = false
    override fun getLayoutId(): Int = LayoutIds.activity_verify_phone
    private var countdownTimer: Timer? = null
    /**
     * Set to 61 and decremented before each display, so the first label shows 60s and the
     * countdown ends when it reaches 0.
     */
    private var countdownSeconds = 0

    private var openId: String? = null
    private var uninedId: String? = null
    private var channel: String? = null
    private var onlyVerifyPhone = false
    private var platform: String? = null
    /**
     * Stays empty until bindList runs, so a code request or confirm before that sends an empty
     * number.
     */
    private var phone = ""


    private lateinit var ivBack: ImageView
    private lateinit var get_verify: CustomTextView
    private lateinit var confirm: CustomTextView
    private lateinit var topInfoView: CustomTextView
    private lateinit var edit_text_verify: EditTextWithDel

    override fun initData(bundle: Bundle?) {
        openId = intent.getStringExtra(OPENID)
        uninedId = intent.getStringExtra(UNINED)
        channel = intent.getStringExtra(CHANNEL)
        rebind = intent.getBooleanExtra(REBIND, false)
        onlyVerifyPhone = intent.getBooleanExtra(ONLYVERIFYPHONE, false)
        platform = intent.getStringExtra(PLATFORM)

        initViews()
    }

    /**
     * Resolves the string through the application context rather than this activity.
     */
    fun getToString(rid: Int): String = AppContext.getAppContext().resources.getText(rid).toString()

    fun initViews() {
        ivBack = findViewById(ResIds.ivBack)
        confirm = findViewById(ResIds.confirm)
        topInfoView = findViewById(ResIds.top_info)
        get_verify = findViewById(ResIds.get_verify)
        edit_text_verify = findViewById(ResIds.edit_text_verify)

        ClickUtils.setOnClickListeners(this@VerifyPhoneActivity, this@VerifyPhoneActivity, ivBack, confirm, get_verify)

        edit_text_verify.addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(s: Editable) {
                edit_text_verify.setDrawable(s.length)
                // Confirm's selected state tracks whether the typed code is valid. Clickable
                // mirrors it, so taps are ignored while the code is invalid, and the colour and
                // background switch to match.
                confirm.isSelected = checkPhoneAndVerify(getVerifyCode())
                confirm.isClickable = confirm.isSelected
                if (confirm.isSelected) {
                    confirm.setTextColor(ContextCompat.getColor(AppContext.getAppContext(), ColorIds.white))
                    confirm.background = ContextCompat.getDrawable(AppContext.getAppContext(), DrawableIds.bg_button_red_d)
                } else {
                    confirm.setTextColor(ContextCompat.getColor(AppContext.getAppContext(), ColorIds.auth_clogin_btn))
                    confirm.background = ContextCompat.getDrawable(AppContext.getAppContext(), DrawableIds.bg_button_grey)
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }
        })
        // Starts disabled, because afterTextChanged has not run yet for the empty field.
        confirm.isClickable = false
    }


    private var firstStart = true
    override fun onStart() {
        super.onStart()
        // The account's phone comes from its binding info
        if (firstStart) {
            firstStart = false
            getPresenter().resetState()
        }
    }

    // Request a code automatically once the phone is known, unless only verification was asked for
    override fun bindList(success: Boolean, errorCode: Int, list: BindList?) {
        // A null list leaves the number empty instead of failing.
        phone = list?.phone.orEmpty()
        if (!onlyVerifyPhone) {
            // performClick goes through onClick, so the isSelected guard still prevents a second
            // request while a countdown runs.
            get_verify.performClick()
        }
    }

    fun startCountdown() {
        countdownSeconds = 61
        get_verify.isSelected = true
        // Cancelling any earlier timer first stops two timers from decrementing the same counter
        // twice per second.
        countdownTimer?.cancel()
        countdownTimer = Timer()
        countdownTimer!!.schedule(object : TimerTask() {

            override fun run() {
                // TimerTask runs on the timer's own thread, so the counter and label updates are
                // posted to the main handler.
                AppContext.getMainHandler().post {
                    countdownSeconds--
                    get_verify.text = getToString(ResStrings.getverify) + "(" + countdownSeconds + "s)"
                    if (countdownSeconds == 0) {
                        stopCountdown()
                    }
                }
            }
        }, 0, 1000)
    }

    /**
     * Can be called with no timer running; it still restores the plain label and clears the
     * selected flag.
     */
    fun stopCountdown() {
        if (countdownTimer != null) {
            countdownTimer!!.cancel()
            countdownTimer = null
        }
        get_verify.text = getToString(ResStrings.getverify)
        get_verify.isSelected = false
    }

    override fun responseVerifyCode(success: Boolean, code: Int, responseCode: PhoneVerifyCodeBean?) {
        Logger.logWithTag(tag, "onGetverify,success=$success")
        // Only response code 200 counts as success; the success flag is logged and not checked.
        if (code !== 200) {
            ToastUtils2.showShort("获取验证码失败")
        } else {
            startCountdown()
            DensityUtils.showSoftInput(edit_text_verify)
        }
    }

    override fun responseVerifyCodeTrue(success: Boolean, code: Int, responseCode: VerifyBean?, codeMsg: String) {
        if (code !== 200) {
            ToastUtils2.showShort(codeMsg)
        } else {
            // The posted payload is {"data":{"success":true},"option":"check_phone"}, which
            // EventBus subscribers receive before this screen finishes.
            verified = true
            token = responseCode?.token.toString()
            val result = JSONObject()
            val data = JSONObject()
            data.put("success", verified)
            result.put("data", data)
            result.put("option", "check_phone")
            Logger.logDebug("mytest complete  $result")
            EventBus.getDefault().post(BindEvent(result))
            finish()
        }
    }

    override fun onError(err: String) {
        ToastUtils2.showShort(err)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            ResIds.ivBack -> {
                finish()
            }
            ResIds.confirm -> {
                // Sends the stored number with the raw field text and the "verify" type. The
                // outcome arrives in responseVerifyCodeTrue or onError.
                getPresenter().verifyOldPhone(phone, edit_text_verify.text.toString(), "verify")
            }
            ResIds.get_verify -> {
                // A selected button means a countdown is still running, so the request is skipped.
                if (!get_verify.isSelected) {
                    getPresenter().verifyCode(phone, "verify", "sms")
                }
            }
        }
    }

    fun getVerifyCode(): String {
        val str = edit_text_verify.text.toString()
        // Trims every character up to and including the space character, so tabs and newlines
        // around the code are removed as well.
        return str.trim { it <= ' ' }
    }

    /**
     * Keys for the intent extras read in initData.
     */
    companion object {
        const val OPENID = "openid"
        const val UNINED = "unined"
        const val CHANNEL = "channel"
        const val REBIND = "rebind"
        const val ONLYVERIFYPHONE = "onlyverifyphone"
        const val PLATFORM = "platform"
        const val PLACE = "verifyphonenum"
        const val PHONECHANNEL = "phone"
    }

    fun checkPhoneAndVerify(verifyNum: String): Boolean {
        Logger.logWithTag(tag, "checkPhoneAndVerify,verifyNum=$verifyNum");
        return  StringUtils.isVerifyCode(verifyNum)
    }

    var verified = false
    val tag = "VerifyPhoneActivity"
    /**
     * Stopping the countdown here cancels the timer, so no further ticks are scheduled after the
     * activity is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        stopCountdown()
        AuthCodeHelper.stopVerificationCode()
    }

    private var token =""
    override fun setStatusBar() {
        super.setStatusBar()
        val window = window
        val decorView = window.decorView
        var decorViewVisible = decorView.systemUiVisibility
        // The light-status-bar flag gives the status bar dark icons, so they stay visible on the
        // white bar set below.
        decorViewVisible = decorViewVisible or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        decorView.systemUiVisibility = decorViewVisible
        window.statusBarColor = Color.parseColor("#FFFFFFFF")
    }
}

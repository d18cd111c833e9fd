/*
 * Drives the phone-binding screen with BindPresenter. Taps send a valid phone to the presenter,
 * and its answers come back through the BindView callbacks: checkPhoneUsable decides whether a
 * code is sent, responseVerifyCode reports the send, and responseVerifyCodeTrue finishes the
 * binding. The fields are looked up in initData, which must run before any tap or callback reads
 * them.
 */
package cn.galvivo.pgcvideomaker.module_bind.bindPhone.view

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.EditText

import cn.galvivo.basics.mvp.MvpBaseActivity
import cn.galvivo.pgcvideomaker.R
import cn.galvivo.pgcvideomaker.module_bind.bindPhone.contract.BindContract
import cn.galvivo.pgcvideomaker.module_bind.bindPhone.presenter.BindPresenter
import cn.galvivo.pgcvideomaker.module_login.bean.PhoneVerifyCodeBean

import com.alibaba.android.arouter.facade.annotation.Route

import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

import app.bind.ui.BindView
import app.util.StringUtils
import event.BindEvent
import util.ToastUtils2

import unnamed.CheckPhoneUsable
import unnamed.VerifyBean

/**
 * 绑定手机号: the phone is checked as free, an SMS code is sent to it, and the code binds it to
 * the account. The caller gets RESULT_OK, listeners a BindEvent with the option "bind_phone".
 */
@Route(path = "/bindPhone/view/bind_Phone")
class BindActivity : MvpBaseActivity<BindContract.Presenter>(), BindView, View.OnClickListener {

    private lateinit var etPhone: EditText
    private lateinit var etCode: EditText

    override fun getLayoutId(): Int = R.layout.activity_bind_phone

    override fun initPresenter(): BindContract.Presenter = BindPresenter(this)

    override fun initData(savedInstanceState: Bundle?) {
        etPhone = findViewById(R.id.et_bind_phone)
        etCode = findViewById(R.id.et_bind_code)
        findViewById<View>(R.id.iv_bind_back).setOnClickListener(this)
        findViewById<View>(R.id.tv_bind_get_code).setOnClickListener(this)
        findViewById<View>(R.id.tv_bind_confirm).setOnClickListener(this)
    }

    /**
     * Read fresh from the field each time, with spaces removed: 138 0013 8000 gives 13800138000.
     */
    private val phone: String
        get() = etPhone.text.toString().replace(" ", "")

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_bind_back -> finish()
            R.id.tv_bind_get_code -> {
                // Only a number that passes isPhoneNumber goes to the presenter; otherwise a toast
                // is shown and nothing is requested.
                if (StringUtils.isPhoneNumber(phone)) {
                    getPresenter().requestCode(phone, "")
                } else {
                    ToastUtils2.showShort(getString(R.string.login_bind_phone_invalid))
                }
            }
            R.id.tv_bind_confirm -> {
                // A bad number or an empty code makes this tap do nothing, with no message; the
                // code is trimmed before it is sent.
                if (StringUtils.isPhoneNumber(phone) && etCode.text.isNotEmpty()) {
                    getPresenter().verifyOldPhone(phone, etCode.text.toString().trim(), "bind")
                }
            }
        }
    }

    // A phone held by another account is not sent a code: the server's message says why.
    override fun checkPhoneUsable(success: Boolean, errorCode: Int, checkPhoneUsable: CheckPhoneUsable?) {
        if (checkPhoneUsable?.switch_account == true) {
            ToastUtils2.showShort(checkPhoneUsable.msg)
        } else {
            // phone is read again here, so an edit made while the check ran changes the number
            // that gets the code.
            getPresenter().verifyCode(phone, "bind", "sms")
        }
    }

    override fun responseVerifyCode(success: Boolean, errorCode: Int, body: PhoneVerifyCodeBean?) {
        // Success is judged by errorCode 200 alone; the success flag and the body are not read.
        if (errorCode == 200) {
            ToastUtils2.showShort(getString(R.string.login_bind_code_sent))
            etCode.requestFocus()
        } else {
            ToastUtils2.showShort("获取验证码失败")
        }
    }

    override fun responseVerifyCodeTrue(success: Boolean, errorCode: Int, verifyBean: VerifyBean?, msg: String) {
        // Any code but 200 leaves the screen open and shows the server's message.
        if (errorCode != 200) {
            ToastUtils2.showShort(msg)
            return
        }
        // Builds {"data":{"success":true},"option":"bind_phone"} as the event payload.
        val data = JSONObject()
        data.put("success", true)
        val result = JSONObject()
        result.put("data", data)
        result.put("option", "bind_phone")
        EventBus.getDefault().post(BindEvent(result))
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun onError(errorMsg: String) {
        ToastUtils2.showShort(errorMsg)
    }
}

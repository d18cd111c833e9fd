/*
 * Callback contract through which the binding presenter reports each request's result to its
 * screen. Every method except onError has an empty default body, so an implementer overrides only
 * the results it cares about. Most callbacks pair a success flag and an error code with a nullable
 * payload.
 */
package app.bind.ui

import cn.galvivo.pgcvideomaker.module_bind.bindPhone.bean.BindWXResponse
import cn.galvivo.pgcvideomaker.module_bind.bindPhone.bean.MergeUserData
import cn.galvivo.pgcvideomaker.module_bind.bindPhone.contract.BindContract
import cn.galvivo.pgcvideomaker.module_login.bean.AuthConnectBean
import cn.galvivo.pgcvideomaker.module_login.bean.PhoneVerifyCodeBean

import app.base.view.LifecycleView

import unnamed.BindList
import unnamed.CheckPhoneUsable
import unnamed.CheckWeixinUsableBean
import unnamed.VerifyBean

interface BindView : LifecycleView<BindContract.Presenter> {
    fun checkPhoneUsable(success: Boolean, errorCode: Int, checkPhoneUsable: CheckPhoneUsable?) {}

    fun responseVerifyCode(success: Boolean, errorCode: Int, body: PhoneVerifyCodeBean?) {}

    fun responseVerifyCodeTrue(success: Boolean, errorCode: Int, verifyBean: VerifyBean?, msg: String) {}

    fun bindPhone(success: Boolean, errorCode: Int, bindWXResponse: BindWXResponse?, nickName: String?) {}

    fun bindList(success: Boolean, errorCode: Int, list: BindList?) {}

    fun updateUserInfo(msg: String, isBind: Boolean, response: AuthConnectBean?) {}

    /**
     * Has no default body, so every implementation must handle failures reported only as a
     * message.
     */
    fun onError(errorMsg: String)

    /**
     * Passes the unionId on along with the usability result.
     */
    fun checkWeixinUsable(success: Boolean, errorCode: Int, cwub: CheckWeixinUsableBean?, unionId: String?) {}

    fun mergeUser(success: Boolean, errorCode: Int, mergeUserData: MergeUserData?) {}
}

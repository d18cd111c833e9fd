/*
 * View callbacks for phone-number login, receiving the login outcome, the verification-code
 * request and the token request, each in its own shape.
 */
package app.login.view

import app.base.view.LifecycleView
import cn.galvivo.pgcvideomaker.module_login.bean.AuthConnectBean
import cn.galvivo.pgcvideomaker.module_login.bean.PhoneTokenBean
import cn.galvivo.pgcvideomaker.module_login.bean.PhoneVerifyCodeBean
import cn.galvivo.pgcvideomaker.module_login.contract.PhoneNumberLoginContract

interface PhoneNumberLoginView : LifecycleView<PhoneNumberLoginContract.Presenter> {

    /**
     * msg defaults to null, so a call may pass only the flag and the result.
     */
    fun responsePhoneLogin(success: Boolean, phoneLoginResult: AuthConnectBean?, msg: String? = null)

    fun responseVerifyCode(success: Boolean, errorCode: Int, msg: String?, result: PhoneVerifyCodeBean?)

    /**
     * Unlike the other callbacks, msg is non-null here.
     */
    fun responseToken(errorCode: Int, msg: String, result: PhoneTokenBean?)
}

/*
 * View callbacks for mobile verification and phone login. Each reports an error code, an optional
 * message and a nullable result; LifecycleView fixes the presenter type.
 */
package app.login.view

import app.base.view.LifecycleView
import cn.galvivo.pgcvideomaker.module_login.bean.AuthConnectBean
import cn.galvivo.pgcvideomaker.module_login.bean.MobileVerifyBean
import cn.galvivo.pgcvideomaker.module_login.contract.AliComLoginContract

interface LoginContractView : LifecycleView<AliComLoginContract.Presenter> {
    /**
     * result is null on failure; callers check errorCode.
     */
    fun responseMobileVerify(errorCode: Int, msg: String?, result: MobileVerifyBean?)

    /**
     * Has the same errorCode, msg and result shape as responseMobileVerify, carrying an
     * AuthConnectBean.
     */
    fun responsePhoneLogin(errorCode: Int, msg: String?, loginResult: AuthConnectBean?)

}

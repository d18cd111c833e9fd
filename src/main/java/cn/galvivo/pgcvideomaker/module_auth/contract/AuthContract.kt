package cn.galvivo.pgcvideomaker.module_auth.contract

import app.auth.ui.AuthView
import cn.galvivo.basics.mvp.BasePresenter

interface AuthContract {

    /**
     * The view is passed through to BasePresenter, and subclasses must supply submit.
     */
    abstract class Presenter(view: AuthView) : BasePresenter<AuthView>(view) {
        abstract fun submit(phone: String, pwd: String, code: String)
    }
}

package cn.galvivo.pgcvideomaker.module_auth.contract

import app.auth.ui.AuthView
import cn.galvivo.basics.mvp.BasePresenter

interface AuthContract {

    /**
     * The view is passed through to BasePresenter, and subclasses must supply submitAuth.
     */
    abstract class Presenter(view: AuthView) : BasePresenter<AuthView>(view) {
        abstract fun submitAuth(name: String?, idCard: String?, phone: String?)
    }
}

package cn.galvivo.pgcvideomaker.module_login.contract

import cn.galvivo.basics.mvp.BasePresenter
import views.LoginHistoryView

class HistoryLoginContract {
    /**
     * Loading the login history reports its result through LoginHistoryView.
     */
    abstract class Presenter(view: LoginHistoryView) : BasePresenter<LoginHistoryView>(view) {
        abstract fun loadLoginHistory()
    }
}

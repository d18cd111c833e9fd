package cn.galvivo.pgcvideomaker.module_login.contract

import cn.galvivo.basics.mvp.BasePresenter
import app.login.view.HistoryLoginView

class HistoryLoginContract {
    /**
     * Loading the login history reports its result through HistoryLoginView.
     */
    abstract class Presenter(view: HistoryLoginView) : BasePresenter<HistoryLoginView>(view) {
        abstract fun loadLoginHistory()
    }
}

/*
 * Declares the MineView presenter contract; subclasses must implement refreshData.
 */
package cn.galvivo.pgcvideomaker.module_login.contract

import cn.galvivo.basics.mvp.BasePresenter
import mineview.MineView

interface MineContract {

    abstract class Presenter(view: MineView) : BasePresenter<MineView>(view) {

        abstract fun refreshData()
    }
}

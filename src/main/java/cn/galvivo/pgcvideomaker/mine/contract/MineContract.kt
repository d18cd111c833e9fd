/*
 * Declares the mine-screen presenter contract: any presenter bound to a MineView must implement
 * getMineInFo.
 */
package cn.galvivo.pgcvideomaker.mine.contract

import cn.galvivo.basics.mvp.BasePresenter
import mineview.MineView

class MineContract {
    abstract class Presenter(view: MineView) : BasePresenter<MineView>(view) {
        abstract fun getMineInFo()
    }
}

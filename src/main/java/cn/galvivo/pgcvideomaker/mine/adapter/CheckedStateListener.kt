/*
 * Sets a checkbox from a push setting once the view has been laid out, then removes itself so it
 * runs only once.
 */
package cn.galvivo.pgcvideomaker.mine.adapter

import android.view.ViewTreeObserver
import cn.galvivo.pgcvideomaker.bean.PushBean
import cn.galvivo.pgcvideomaker.upgrade.ui.CheckBoxView

class CheckedStateListener(
    val view:CheckBoxView,
    val bean:PushBean,
):ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        // Only a value of exactly 1 checks the box; any other value unchecks it.
        view.setChecked(bean.`val`==1)
        view.viewTreeObserver.removeOnGlobalLayoutListener(this);
    }
}

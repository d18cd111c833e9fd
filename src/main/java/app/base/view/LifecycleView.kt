package app.base.view

import android.content.Context
import androidx.lifecycle.Lifecycle
import cn.galvivo.basics.mvp.BasePresenter

interface LifecycleView<T : BasePresenter<*>> {
    /**
     * getContext may return null, so callers must check it before use.
     */
    fun getContext(): Context?
    fun getLifecycle(): Lifecycle
    fun getPresenter(): T
}

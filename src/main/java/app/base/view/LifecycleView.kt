package app.base.view

import android.content.Context
import androidx.lifecycle.Lifecycle
import mvp.Presenter

interface LifecycleView<T : Presenter> {
    /**
     * The MVP bases return the activity itself, or the context the fragment was attached to.
     */
    fun getContext(): Context
    val lifecycle: Lifecycle
    fun getPresenter(): T
}

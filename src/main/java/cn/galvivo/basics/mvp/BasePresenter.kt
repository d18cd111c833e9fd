/*
 * Base presenter that, when built with a view, takes the view's context and lifecycle, observes
 * that lifecycle and builds an AutoDispose scope that ends at ON_DESTROY.
 */
package cn.galvivo.basics.mvp

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.uber.autodispose.lifecycle.LifecycleScopeProvider
import app.base.view.LifecycleView
import mvp.Presenter

abstract class BasePresenter<V : LifecycleView<*>>() : Presenter, LifecycleObserver {
    lateinit var view: V

    lateinit var context: Context

    lateinit var scopeProvider: LifecycleScopeProvider<Lifecycle.Event>
    val presenterName: String = this.javaClass.simpleName

    /**
     * The no-argument constructor leaves view, context and scopeProvider uninitialised, so reading
     * any of them afterwards throws.
     */
    constructor(view: V) : this() {
        this.view = view
        context = view.getContext()
        val lifecycle = view.lifecycle
        lifecycle.addObserver(this)
        this.scopeProvider = AndroidLifecycleScopeProvider.from(lifecycle, Lifecycle.Event.ON_DESTROY)
    }
}

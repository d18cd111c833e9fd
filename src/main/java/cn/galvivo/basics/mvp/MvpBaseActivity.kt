/*
 * Template activity for MVP screens: onCreate runs beforeOnCreate, the BaseActivity setup,
 * setStatusBar and the layout, then creates the presenter from initPresenter before initData. When
 * a presenter is supplied, initData can already use getPresenter.
 */
package cn.galvivo.basics.mvp

import android.content.Context
import android.os.Bundle
import androidx.annotation.LayoutRes
import androidx.lifecycle.Lifecycle
import cn.galvivo.basics.BaseActivity
import app.base.view.LifecycleView

/**
 * abstract
 * MvpBaseActivity
 *
 */
abstract class MvpBaseActivity<P : BasePresenter<*>> : BaseActivity(), LifecycleView<P> {
    @LayoutRes
    abstract fun getLayoutId(): Int

    abstract fun initData(savedInstanceState: Bundle?)

    /**
     * Simple class name; BaseActivity's analytics keep using its own private name, which is the
     * qualified class name unless setPageName changes it.
     */
    val pageName: String
        get() = this::class.java.simpleName

    /**
     * 若无presenter返回 null即可，否则返回实例
     */
    open fun initPresenter(): P? {
        return null
    }

    // 在mvp框架中，将presenter视为对方法进行解耦的提供者，并提供了变量接口
    private var mPresenter: P? = null

    override fun getPresenter(): P {
        // Throws for subclasses whose initPresenter returns null, and for calls made before
        // onCreate has stored the presenter.
        if (mPresenter == null) {
            throw IllegalStateException("please override initPresenter()")
        }
        return mPresenter!!
    }
    open fun beforeOnCreate() {}

    public override fun onCreate(savedInstanceState: Bundle?) {
        beforeOnCreate()
        super.onCreate(savedInstanceState)
        setStatusBar()
        setContentView(getLayoutId())
        val presenter = initPresenter()
        if (presenter != null) {
            this.mPresenter = presenter
        }
        initData(savedInstanceState)
    }

    override fun getContext(): Context {
        return this
    }

    /**
     * 设置状态栏
     */
    open fun setStatusBar() {}

    open val isRecycled: Boolean get() = isFinishing || isDestroyed
}

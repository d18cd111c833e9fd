/*
 * Template fragment for MVP screens: it keeps the context from onAttach, inflates getLayoutId and
 * creates the presenter in onCreateView, then passes the root view to initViews in onViewCreated.
 * getContext and getPresenter both depend on that order.
 */
package cn.galvivo.basics.mvp

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.lifecycle.Lifecycle
import cn.galvivo.basics.BaseFragment
import app.base.view.LifecycleView

/**
 * abstract
 * Fragment基类
 *
 */
abstract class MvpBaseFragment<P : BasePresenter<*>> : BaseFragment(), LifecycleView<P> {
    @LayoutRes
    abstract fun getLayoutId(savedInstanceState: Bundle?): Int

    /**
     * 初始化View
     */
    abstract fun initViews(rootView: View, savedInstanceState: Bundle?)

    lateinit var mContext: Context
    /**
     * Throws UninitializedPropertyAccessException before the first onAttach; after detaching it
     * still returns the last attached context.
     */
    override fun getContext(): Context {
        return mContext
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.mContext = context
    }

    /**
     * 若无presenter返回 null即可，否则返回实例
     */
    open fun initPresenter(): P? {
        return null
    }


    // 在mvp框架中，将presenter视为对方法进行解耦的提供者，并提供了变量接口
    private lateinit var mPresenter: P

    /**
     * Throws UninitializedPropertyAccessException when initPresenter returned null or when
     * onCreateView has not yet run.
     */
    override fun getPresenter(): P {
        return mPresenter
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View? = inflater.inflate(getLayoutId(savedInstanceState), container, false)
        // Runs on every onCreateView, so a view recreated from the back stack gets a new presenter
        // in place of the old one.
        val presenter: P? = initPresenter()
        if (presenter != null) {
            this.mPresenter = presenter
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews(view, savedInstanceState)
    }
}

/*
 * Template fragment that keeps the context from onAttach, inflates getLayoutId without attaching
 * it to the container, and passes the root view to initViews once it is created.
 */
package cn.galvivo.basics.mvc

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.lifecycle.Lifecycle
import cn.galvivo.basics.BaseFragment

open abstract class SimpleBaseFragment : BaseFragment() {
    lateinit var mContext: Context

    /**
     * Returns a non-null context, but throws UninitializedPropertyAccessException if called before
     * the first onAttach; after detaching it still returns the last attached context.
     */
    override fun getContext(): Context {
        return mContext
    }

    @LayoutRes
    abstract fun getLayoutId(savedInstanceState: Bundle?):Int

    /**
     * 初始化View
     */
    abstract fun initViews(rootView: View, savedInstanceState: Bundle?)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.mContext = context
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(getLayoutId(savedInstanceState), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews(view, savedInstanceState)
    }
}

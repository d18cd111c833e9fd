package cn.galvivo.evvivo_component.base

import com.tencent.mtt.hippy.adapter.exception.HippyExceptionHandlerAdapter
import com.tencent.mtt.hippy.common.HippyJsException
import app.util.Logger

/**
 * Logs every Evvivo exception under the fragment tag. Nothing is rethrown, and isCrash is ignored.
 */
class FragmentExceptionHandler : HippyExceptionHandlerAdapter {
    //处理js传给到native层的异常
    override fun handleBackgroundTracing(details: String) {
        Logger.logEmpty(BaseEvvivoFragment.TAG, details)
    }

    override fun handleJsException(exception: HippyJsException) {
        Logger.logEmpty(BaseEvvivoFragment.TAG, exception.message + exception.stack)
    }

    override fun handleNativeException(exception: Exception, isCrash: Boolean) {
        Logger.logEmpty(BaseEvvivoFragment.TAG, exception.message)
    }
}

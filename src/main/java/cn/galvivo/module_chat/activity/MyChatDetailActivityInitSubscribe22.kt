package cn.galvivo.module_chat.activity

import util.ToastUtils2

// Shows the emitted message as a short toast.
internal object MyChatDetailActivityInitSubscribe22 : Function1<String, Unit> {
    /**
     * Runs with each string the subscription emits; an empty string still shows a toast.
     */
    override fun invoke(it: String) {
        ToastUtils2.showShort(it)
    }
}

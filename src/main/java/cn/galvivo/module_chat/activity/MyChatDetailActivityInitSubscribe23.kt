/*
 * A stateless singleton callback, so every subscriber that passes it shares one instance.
 */
package cn.galvivo.module_chat.activity

import util.ToastUtils2

// 以短提示显示收到的消息。
internal object MyChatDetailActivityInitSubscribe23 : Function1<String, Unit> {
    override fun invoke(it: String) {
        ToastUtils2.showShort(it)
    }
}

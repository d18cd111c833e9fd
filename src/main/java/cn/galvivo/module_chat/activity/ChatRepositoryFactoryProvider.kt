/*
 * Supplies the chat ViewModel factory as a no-argument function; each call builds a new
 * ChatDetailRepository and wraps it in a ChatRepositoryFactory.
 */
package cn.galvivo.module_chat.activity

import androidx.lifecycle.ViewModelProvider

import cn.galvivo.module_chat.reposity.ChatDetailRepository
import cn.galvivo.module_chat.reposity.ChatRepositoryFactory

internal object ChatRepositoryFactoryProvider : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        val repository = ChatDetailRepository()
        return ChatRepositoryFactory(repository)
    }
}

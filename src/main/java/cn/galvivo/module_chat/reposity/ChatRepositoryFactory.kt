/*
 * Builds a view model from the repository it holds, choosing the view model class by the
 * repository's runtime type, not by the class that was asked for.
 */
package cn.galvivo.module_chat.reposity

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import cn.galvivo.module_chat.viewmodel.ChatDetailViewModel
import cn.galvivo.module_chat.viewmodel.FriendListViewModel
import cn.galvivo.module_chat.viewmodel.GroupMemberViewModel

class ChatRepositoryFactory(@JvmField val repository: ChatRepository) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // If the requested class doesn't match the repository, the unchecked cast to T fails, and
        // any other repository type throws IllegalArgumentException.
        return when (repository) {
            is FriendListRepository -> FriendListViewModel(repository)
            is ChatDetailRepository -> ChatDetailViewModel(repository)
            is GroupMemberRepository -> GroupMemberViewModel(repository)
            else -> throw IllegalArgumentException("error")
        } as T
    }
}

/*
 * Wraps the chat API's group member calls as suspend functions, so callers must invoke them from a
 * coroutine. Each call creates the service through the factory and returns the result unchanged.
 * Passing an instance to ChatRepositoryFactory yields a GroupMemberViewModel.
 */
package cn.galvivo.module_chat.reposity

import cn.galvivo.module_chat.bean.MuteMember
import cn.galvivo.module_chat.bean.RemoveMember
import api.ApiClient
import app.chat.api.ChatApiService

class GroupMemberRepository:ChatRepository {

    suspend fun getGroupMember(userId: String)= ApiClient.ApiServiceFactory.create(
        ChatApiService::class.java).getAtAllMembers(userId)

    suspend fun removeMember(bean: RemoveMember)= ApiClient.ApiServiceFactory.create(
        ChatApiService::class.java).kickMembers(bean)

    suspend fun muteMember(bean: MuteMember)= ApiClient.ApiServiceFactory.create(
        ChatApiService::class.java).muteUsers(bean)

    suspend fun searchMutedMembers(groupId: String,keyword:String)= ApiClient.ApiServiceFactory.create(
        ChatApiService::class.java).getAllSimpleMembers(groupId,keyword)

    suspend fun unmuteMember(bean: MuteMember)= ApiClient.ApiServiceFactory.create(
        ChatApiService::class.java).unmuteUsers(bean)
}

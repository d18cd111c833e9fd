package cn.galvivo.module_chat.reposity

import cn.galvivo.module_chat.bean.MuteMember
import cn.galvivo.module_chat.bean.RemoveMember
import api.ApiClient
import service.ChatApiService

/**
 * Each call builds a fresh service; these suspend functions must run inside a coroutine.
 */
class GroupMemberRepository:ChatRepository {

    suspend fun getGroupMember(userId: String)= ApiClient.ApiServiceFactory.create(
        ChatApiService::class.java).getGroupMember(userId)

    suspend fun removeMember(bean: RemoveMember)= ApiClient.ApiServiceFactory.create(
        ChatApiService::class.java).removeMember(bean)

    suspend fun muteMember(bean: MuteMember)= ApiClient.ApiServiceFactory.create(
        ChatApiService::class.java).muteMember(bean)

    suspend fun searchMutedMembers(groupId: String,keyword:String)= ApiClient.ApiServiceFactory.create(
        ChatApiService::class.java).searchMutedMembers(groupId,keyword)

    suspend fun unmuteMember(bean: MuteMember)= ApiClient.ApiServiceFactory.create(
        ChatApiService::class.java).unmuteMember(bean)
}
